package app.ui.rows2

import app.video.model.Card

/**
 * ContentListAdapter that uses its default vertical item layout and unchanged binding.
 */
class VerticalListAdapter(items: List<Card>?) : ContentListAdapter(items)
