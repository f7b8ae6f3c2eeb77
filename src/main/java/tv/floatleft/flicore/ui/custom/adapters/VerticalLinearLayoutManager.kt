package tv.floatleft.flicore.ui.custom.adapters

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Scrollable vertical linear layout manager.
 */
open class VerticalLinearLayoutManager(context : Context) : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
