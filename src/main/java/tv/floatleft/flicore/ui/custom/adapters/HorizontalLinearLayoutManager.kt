package tv.floatleft.flicore.ui.custom.adapters

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Scrollable horizontal linear layout manager.
 */
open class HorizontalLinearLayoutManager(context : Context) : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
