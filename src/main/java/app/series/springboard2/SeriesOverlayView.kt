/*
 * Inflates the series overlay, sets margins on its springboard container and fills its
 * pinned-section list from a SpringboardAdapter. The adapter gets this view as its action
 * listener, so list actions pass through the overrides below and go on to the optional listener.
 * With a null listener, every action is dropped and isAuthenticated returns false. Tapping the
 * overlay root or the close button asks the listener to dismiss the overlay.
 */
package app.series.springboard2

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import app.R
import app.config.getNavigationConfig
import app.series.springboard.adapter.SpringboardAdapter
import app.ui.actions.ContentActionListener
import app.ui.progress.PresenterView
import app.video.model.Show
import de.halfbit.pinnedsection.PinnedSectionListView

/**
 * Overlay showing the springboard of a series; content actions are passed on to the listener.
 */
class SeriesOverlayView @JvmOverloads constructor(
        context: Context?,
        series: Show,
        private val listener: ContentActionListener?
) : RelativeLayout(context), ContentActionListener, PresenterView<SeriesSpringboardPresenter2> {
    override var presenter: SeriesSpringboardPresenter2? = null
    /**
     * Declared before the init block, so the adapter already exists when init assigns it to the
     * list.
     */
    private val adapter: SpringboardAdapter = SpringboardAdapter(context, series, this)

    init {
        View.inflate(context, R.layout.series_overlay, this)

        // getDimension returns pixels as floats, and each value is truncated before adding, so
        // 56.7 and 16.9 give a bottom margin of 72.
        val bottomMargin: Int = if (getNavigationConfig().navigationMenu.isBottomMenuVisible) {
            // Leave room for the navigation menu below the overlay.
            this.context.resources.getDimension(R.dimen.nav_menu_item_height).toInt() +
                    this.context.resources.getDimension(R.dimen.screen_overlay_vert_margin).toInt()
        } else {
            0
        }
        val leftMargin: Int = this.context.resources.getDimension(R.dimen.screen_overlay_horiz_margin).toInt()
        val rightMargin: Int = this.context.resources.getDimension(R.dimen.screen_overlay_horiz_margin).toInt()
        val topMargin: Int = this.context.resources.getDimension(R.dimen.screen_overlay_vert_margin).toInt()
        var layout: FrameLayout = findViewById(R.id.springboard_container)
        // The cast holds only while the container's parent in the layout is a RelativeLayout; any
        // other parent throws ClassCastException here.
        val params: RelativeLayout.LayoutParams = layout.layoutParams as RelativeLayout.LayoutParams

        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)

        layout = findViewById(R.id.springboard_container)
        // Assigning the params back makes the container lay out again with the new margins.
        layout.layoutParams = params

        // A tap anywhere on the overlay root dismisses it, the same as the close button.
        findViewById<RelativeLayout>(R.id.overlayRoot).setOnClickListener { listener?.onDismissScreenOverlay() }

        val contentListView: PinnedSectionListView = findViewById(R.id.content_list_view)
        contentListView.adapter = adapter

        adapter.notifyDataSetChanged()

        findViewById<ImageView>(R.id.close_button).setOnClickListener { listener?.onDismissScreenOverlay() }
    }

    /**
     * Lets callers redraw the list after the data behind the adapter changes.
     */
    fun refreshAdapter() = adapter.notifyDataSetChanged()


    /**
     * Comparing with true maps a null listener to false.
     */
    override fun isAuthenticated(): Boolean = listener?.isAuthenticated() == true

    override fun onEpisodeThumbnailClicked(season: Int, episode: Int) {
        listener?.onEpisodeThumbnailClicked(season, episode)
    }

    override fun onSeasonRowItemClicked(position: Int, title: String?) {
        listener?.onSeasonRowItemClicked(position, title)
    }

    override fun onUserActionAddSelected() {
        listener?.onUserActionAddSelected()
    }

    override fun onUserActionRemoveSelected() {
        listener?.onUserActionRemoveSelected()
    }

    override fun updateAddRemoveButton(series: Show) {
        listener?.updateAddRemoveButton(series)
    }

    override fun watchTrailer() {
        listener?.watchTrailer()
    }
}
