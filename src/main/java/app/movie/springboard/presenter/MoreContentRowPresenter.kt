/*
 * Loads the selected item's category through the ContentPresenter when a view attaches, then shows
 * the returned items minus the selected one. All other row callbacks are forwarded to the bound
 * MovieSpringboardScreen. Every binding access is null-safe, so screen calls and hideLoading are
 * skipped until attach has supplied a screen. Content changes and feed selections also update the
 * attached SeriesSpringboardView directly.
 */
package app.movie.springboard.presenter

import android.content.Context
import android.view.View
import app.springboard.presenter.ContentPresenter
import app.series.springboard.SeriesSpringboardView
import app.ui.base.BaseActivity
import app.ui.dialogs.baseActivity
import app.ui.mvp.base.BasePresenter
import app.ui.mvp.base.Binder
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.Show
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen

/**
 *
 * Presenter for displaying additional content rows in movie springboard
 * Handles loading, display, and interaction with related content items
 *
 * @property movieSpringboardInteractor Interactor used to load the related content
 */
class MoreContentRowPresenter(
    ctx: Context,
    private val movieSpringboardInteractor: ContentPresenter,
    private val selectedContent: ContentItem2
) : BasePresenter<SeriesSpringboardView, MoreContentListener>(ctx), MoreContentListener,
    Binder<MovieSpringboardScreen> {

    companion object {
        const val TAG = "MoreContentRowPresenter"
    }

    /**
     * Set only by attach. Every use goes through a safe call, so calls made while this is null do
     * nothing.
     */
    override var binding: MovieSpringboardScreen? = null

    override fun attach(value: MovieSpringboardScreen?) {
        binding = value
    }

    override fun onViewAttached(view: SeriesSpringboardView) {
        super.onViewAttached(view)
        // Rebuilds the selected item's category as a ContentItem request, with nextItem pointing
        // back to the selected item and favorite2 fixed to false.
        val category =
            with(selectedContent.category) {
                ContentItem(
                    index = index,
                    id = id,
                    title = title,
                    additionalDetails = badge.toString(),
                    genre = shortLabel,
                    brand = brandLogo.toString(),
                    favorite = live,
                    content = content,
                    nextItem = selectedContent,
                    favorite2 = false
                )
            }

        // The callback gets either an error or the loaded content. On error it updates the view
        // and screen and returns early; a null content with no error changes nothing.
        movieSpringboardInteractor.loadCategory(category) { e, content ->
            if (e != null) {
                view.showLoading()
                this.binding?.expandMovieDescription()
                (this.binding?.activity as? BaseActivity)?.hideLoading()
                return@loadCategory
            }

            content?.let {
                // Leave the currently selected item out of the related content row
                val filteredContent = it.content.filter { contentItem ->
                    contentItem.title != selectedContent.title
                }

                // Matching is by title, so every item sharing the selected title is dropped. For
                // example, four items with one match leave three. A category holding only the
                // selected title ends up empty and takes the else branch, which expands the
                // description instead of filling the row.
                if (filteredContent.isNotEmpty()) {
                    view.showError(selectedContent.category.title)
                    view.displayMoreContentRowItems(
                        it,
                        filteredContent,
                        this.binding?.menuParamsCore?.moreContentLayout
                    )
                } else {
                    view.showLoading()
                    this.binding?.expandMovieDescription()
                }
                // This checks the unfiltered list, so details are shown even when filtering
                // emptied the row.
                if (it.content.firstOrNull() != null)
                    view.showContentDetails(selectedContent)
                (this.binding?.activity as? BaseActivity)?.hideLoading()
            }

        }
    }


    /**
     * Updates both the activity background, from the cell thumbnail, and the view's detail area
     * for the given item.
     */
    override fun onContentChanged(content: ContentItem2) {
        binding?.baseActivity?.loadBackgroundImage(content.cellThumbnail)
        view?.showContentDetails(content)
    }

    override fun onInitialState() {
        binding?.initialMachineState()
    }

    override fun onPlayContent(content: ContentItem2) {
        binding?.playMoreContent(content)
    }

    override fun onSpringboardRequested(content: Show) {
        binding?.goToSelectedMoreContentSpringboard(content)
    }

    override fun onDownloadMedia(content: ContentItem2, viewItem: View) {
        binding?.listenDownloadMedia(content, viewItem)
    }

    override fun onCancelDownload(content: ContentItem2, viewItem: View) {
        binding?.onCancelDownload(content, viewItem)
    }


    /**
     * Uses the same screen navigation as onSpringboardRequested, here with a ContentItem2 instead
     * of a Show.
     */
    override fun onContentSelected(content: ContentItem2) {
        binding?.goToSelectedMoreContentSpringboard(content)
    }

    /**
     * Unlike onFeedContentSelected's sibling onContentChanged, this sends the show to showSeries
     * rather than showContentDetails.
     */
    override fun onFeedContentSelected(content: Show) {
        binding?.baseActivity?.loadBackgroundImage(content.cellThumbnail)
        view?.showSeries(content)
    }

    /**
     * Passes the show flag through unchanged, so the screen decides what the button does.
     */
    override fun toggleMediaDownloadButton(content: ContentItem2, viewItem: View, show: Boolean) {
        binding?.toggleMediaDownloadButton(content, viewItem, show)
    }

}
