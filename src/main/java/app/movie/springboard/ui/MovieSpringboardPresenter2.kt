/*
 * Drives a movie detail screen. bindView attaches the overlay, loads the full media item to set up
 * the download, favourite and add/remove controls, and can also load the movie's category to fill
 * a related-content row. Selecting the movie runs an auth and lock check, then fetches a saved
 * resume position and either asks whether to resume or opens the player directly. Dialogs,
 * download events and navigation go through the controller given to attach, so attach must run
 * before these paths for them to have any effect. The host activity given to the constructor shows
 * loading and dialogs.
 */
package app.movie.springboard.ui

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import app.analytics.FliAnalytics
import app.analytics.event.PlaybackEvent
import app.R
import app.base.AppResources
import app.config.getMediaItemTemplateConfig
import app.config.getDownloadsConfig
import app.offline.download.DisplayMode
import app.springboard.presenter.ContentPresenter
import app.ui.base.BaseActivity
import app.ui.mvp.base.Binder
import app.ui.mvp.base.BasePresenter
import app.ui.overlay.createDialog
import app.video.model.Card
import app.video.model.ContentItem
import app.video.model.ContentItem2
import tv.floatleft.flicore.ui.springboard.movie.view.MoreContentRowView

/**
 * Acts as both the presenter for MovieOverlay and a Binder that receives its controller through
 * attach. movie starts as the constructor item and is replaced when bindView loads a fuller one.
 */
class MovieSpringboardPresenter2(private val movieView: BaseActivity?, private var movie: ContentItem2, private val movieSpringboardInteractor: ContentPresenter) : BasePresenter<MovieOverlay, MovieSpringboardPresenter2>(movieView),
    Binder<MovieSpringboardPresenter> {

    /**
     * binding is the overlay controller, not the overlay, so every binding?.… call does
     * nothing until attach() supplies a non-null value.
     */
    override var binding: MovieSpringboardPresenter? = null

    /**
     * Picks the download control state from the stored media item. With no stored item it shows
     * the start-download state; below 100 percent it shows one of three in-progress looks chosen
     * by config; at 100 or more it shows the delete state. The favourite and add/remove buttons
     * are refreshed even when downloads are disabled or the video URL is null or empty, because
     * those two calls sit outside the check.
     */
    private fun bindDownloadButton(movie: ContentItem2, view: MovieOverlay) {
        if (getDownloadsConfig().isEnabled && movie.videoInfo.url.isNullOrEmpty().not()) {
            view.findViewById<RelativeLayout>(AppResources.ViewIds.download_media_button).visibility = View.VISIBLE
            val mediaItem = movie.getMediaItem(view.context)
            if (mediaItem == null) {
                view.toggleMediaDownloadButton(movie, view, true)
            } else {
                val progress = mediaItem.downloadPercent
                // Below 100 the download is still in progress
                if (progress < 100) {
                    // Config order matters here. The individual progress bar wins over the button
                    // type, so ICON mode is reached only when that flag is off. The last branch
                    // shows the switch look, set to checked.
                    if (getDownloadsConfig().isIndividualProgressBar) {
                        view.findViewById<Switch>(AppResources.ViewIds.download_media_button_switch).visibility = View.GONE
                        view.findViewById<ImageView>(AppResources.ViewIds.download_media_button_icon).visibility = View.GONE
                        view.findViewById<RelativeLayout>(AppResources.ViewIds.contentCircularProgressBar).visibility = View.VISIBLE
                        view.findViewById<ImageView>(AppResources.ViewIds.unexpected_time_download).visibility = View.VISIBLE
                    } else if (getDownloadsConfig().buttonType == DisplayMode.ICON) {
                        view.findViewById<ImageView>(AppResources.ViewIds.download_media_button_icon).visibility = View.VISIBLE
                        val imageView = view.findViewById<ImageView>(AppResources.ViewIds.download_media_button_icon)
                        imageView.setImageResource(AppResources.drawable.unexpected_time_icon)
                        view.findViewById<Switch>(AppResources.ViewIds.download_media_button_switch).visibility = View.GONE
                        view.findViewById<RelativeLayout>(AppResources.ViewIds.contentCircularProgressBar).visibility = View.GONE
                        view.findViewById<ImageView>(AppResources.ViewIds.unexpected_time_download).visibility = View.GONE
                    } else {
                        view.findViewById<ImageView>(AppResources.ViewIds.download_media_button_icon).visibility = View.GONE
                        view.findViewById<Switch>(AppResources.ViewIds.download_media_button_switch).visibility = View.VISIBLE
                        view.findViewById<Switch>(AppResources.ViewIds.download_media_button_switch).isChecked = true
                        view.findViewById<RelativeLayout>(AppResources.ViewIds.contentCircularProgressBar).visibility = View.GONE
                        view.findViewById<ImageView>(AppResources.ViewIds.unexpected_time_download).visibility = View.GONE
                    }
                    view.findViewById<TextView>(AppResources.ViewIds.download_media_button_text).text = view.resources?.getString(AppResources.StringIds.download_media_button_downloading)
                    // While the download is in progress, the click on the whole button is rewired
                    // to onCancelDownload for this movie.
                    view.findViewById<RelativeLayout>(AppResources.ViewIds.download_media_button).setOnClickListener {
                        view.onCancelDownload(movie, view)
                    }
                    binding?.subscribeToDownloadEvents(movie, view)
                } else {
                    view.toggleMediaDownloadButton(movie, view, false)
                    view.findViewById<TextView>(AppResources.ViewIds.download_media_button_text).text = view.resources?.getString(AppResources.StringIds.download_media_button_delete)
                }
            }
        }
        binding?.toggleFavoriteButton(movie, view)
        binding?.toggleActionAddRemoveButton(movie, view)
    }

    fun bindView(view: MovieOverlay, movie: ContentItem2) {
        attachView(view)
        // If the load returns no item, the stored movie is left unchanged. The button is bound
        // with the loaded item, or with the movie passed to bindView when none is returned.
        movieSpringboardInteractor.loadMediaItem(movie) { _, loadMediaItem ->
            loadMediaItem?.let {
                this.movie = it
            }
            bindDownloadButton(loadMediaItem ?: movie, view)
        }
        if (getMediaItemTemplateConfig().moreContent.enabled) {
            movieView?.showLoading()
            // Builds a category item from the movie's category fields, with nextItem set to the
            // movie, and passes it to loadCategory. The host's loading indicator is shown just
            // before and is cleared in the callback.
            val category = ContentItem(
                id = movie.category.id,
                title = movie.category.title,
                type = movie.category.type,
                description = movie.category.description,
                cellThumbnail = movie.category.cellThumbnail,
                playable2 = movie.category.playable2,
                content = movie.category.content,
                nextItem = movie
            )

            movieSpringboardInteractor.loadCategory(category) { error, result ->
                if (error != null) {
                    // On error, the row's showLoading is called and the more-content section is
                    // hidden, then the host's loading indicator is cleared.
                    view.findViewById<MoreContentRowView>(R.id.more_content_row_view).showLoading()
                    binding?.hideMoreContent()
                    getHostActivity()?.hideLoading()
                } else {
                    result?.let { category ->
                        // Related content without the movie currently shown
                        val list = mutableListOf<Card>()
                        category.content.forEach {
                            // Matching is by title, not id, and is checked against the movie
                            // passed to bindView. For example, cards titled A, B and C with a
                            // movie titled B leave A and C. Any other card also titled B is
                            // dropped too.
                            if (it.title != movie.title)
                                list += it
                        }
                        // With at least one remaining card, showError receives the movie's
                        // category title and then the filtered cards are displayed. An empty list
                        // hides the section, the same as on error.
                        if (list.isEmpty().not()) {
                            view.findViewById<MoreContentRowView>(R.id.more_content_row_view).showError(movie.category.title)
                            view.findViewById<MoreContentRowView>(R.id.more_content_row_view).displayMoreContentRowItems(
                                category,
                                list,
                                null
                            )
                        } else {
                            view.findViewById<MoreContentRowView>(R.id.more_content_row_view).showLoading()
                            binding?.hideMoreContent()
                        }
                        getHostActivity()?.hideLoading()
                    }
                }
            }
        }
    }

    /**
     * Returns the constructor's activity, which may be null. bindView uses it to clear the loading
     * indicator.
     */
    fun getHostActivity(): BaseActivity? {
        return movieView
    }

    override fun attach(binding: MovieSpringboardPresenter?) {
        this.binding = binding
    }

    /**
     * Asks for confirmation before deleting. Only the positive action is wired, and it forwards
     * the same content and view to the controller. Nothing is shown when the host activity is
     * null.
     */
    fun confirmDeleteDownload(content: ContentItem2, viewItem: View) {
        movieView?.showDialog(
            createDialog(movieView)
                .withTitle(movieView.resources.getString(R.string.cancel_download_dialog_title))
                .withMessage(movieView.resources.getString(R.string.cancel_download_dialog_msg))
                .withPositiveButtonAction {
                    binding?.onDeleteDownload(content, viewItem)
                }
        )
    }

    fun onContentSelected(movie: ContentItem2) {
        // The checks run in order: auth requirement, then login state, then lock. When auth is
        // required but no controller is attached, nothing happens at all. Content without the auth
        // requirement skips the lock check and goes straight to the resume lookup.
        if (movie.videoInfo.requiresAuth) {
            binding?.let {
                if (it.isAuthenticated()) {
                    if (movie.locked) {
                        binding?.showContentLockedDialog()
                    } else {
                        loadResumePosition(movie)
                    }
                } else {
                    binding?.showPaywall()
                }
            }
        } else {
            loadResumePosition(movie)
        }
    }

    /**
     * Holds the last fetched resume position, shared between the fetch callback and the later
     * dialog callback. A null result is stored as 0.
     */
    private var resumePosition: Long = 0

    private fun loadResumePosition(movie: ContentItem2) {
        movieSpringboardInteractor.fetchResumePosition(movie) { _, resumePos ->
            resumePosition = resumePos ?: 0
            // A position above 0 asks the user first. For example, a fetch of 4500 shows the
            // dialog; accepting navigates with 4500 and records Resume, while declining navigates
            // with 0 and records Restart. A 0 or null result opens the player without passing a
            // position.
            if (resumePosition > 0) {
                binding?.showResumeDialog { shouldResume ->
                    binding?.let {
                        val resumePos = if (shouldResume) resumePosition else null
                        it.navigateToPlayer(movie, resumePos ?: 0)
                    }
                    // The Resume or Restart event is tracked even when no controller is attached
                    // at that point.
                    FliAnalytics.configAdapter.trackEvent(
                        if (shouldResume) PlaybackEvent.PlaybackType.Resume else PlaybackEvent.PlaybackType.Restart
                    )
                }
            } else {
                binding?.navigateToPlayer(movie)
            }
        }
    }
}
