package tv.floatleft.flicore.ui.custom.adapters

import android.content.Context

/**
 * Horizontal linear layout manager for live rows.
 */
open class LiveLayoutManager(context : Context) : HorizontalLinearLayoutManager(context)
