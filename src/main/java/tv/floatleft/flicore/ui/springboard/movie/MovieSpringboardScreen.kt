/*
 * Extends the base movie springboard with a "more content" row, an add/remove action button, a
 * favorite button and a download button, all driven by the app's remote configuration. Each toggle
 * method reads its config flags and then sets icon, text, visibility and a fresh click listener on
 * the item view it is given. Each listener marks the button unclickable and hands the action back
 * to the base screen. The next toggle call makes it clickable again. Download progress reaches the
 * screen through updateDownloadProgressBar, which redraws the download button through the same
 * toggle path the listeners use.
 */
package tv.floatleft.flicore.ui.springboard.movie

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.annotation.Keep
import app.base.AppResources.StringIds
import app.base.AppResources.ViewIds
import app.base.AppResources.drawable
import app.config.getMediaItemTemplateConfig
import app.config.getNavigationConfig
import app.config.getDownloadsConfig
import app.offline.download.DisplayMode
import app.offline.download.DownloadState
import app.offline.download.OfflineDownloader
import app.ui.dialogs.authenticator
import app.ui.dialogs.baseActivity
import app.ui.mvp.base.clearBound
import app.ui.mvp.base.notifyBoundValue
import app.springboard.BaseMovieSpringboardScreen
import app.springboard.BaseMovieSpringboardScreen.MenuParamsCore
import app.ads.util.escapeValues as sanitizeName
import app.common.StringFormatUtils.getStringResourceByName
import app.callback.KeyListener
import app.video.model.ContentItem2
import app.video.model.Show
import app.video.model.ViewAllItem
import com.google.gson.Gson
import navigation.login.LoginNavigation
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.ui.iap.purchase.google.PurchaseGooglePlaySubscriptionsScreen
import tv.floatleft.flicore.ui.springboard.movie.view.MoreContentRowView
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import tv.floatleft.flicore.ui.viewall.ViewAllScreen

@Keep
class MovieSpringboardScreen(content: ContentItem2, fromScreen: String = "") : BaseMovieSpringboardScreen(content, fromScreen), KeyListener {

    /**
     * When the menu item carries core-side parameters, they are parsed with Gson into
     * MenuParamsCore and replace the base screen's value. When toCoreSide is null, the base value
     * is left untouched, so the primary constructor and this one then behave the same.
     */
    constructor(content: ContentItem2, fromScreen: String, menuParams: FLIConfigModel.MenuItem.Params) : this(content, fromScreen) {
        menuParams.toCoreSide?.let {
            menuParamsCore = Gson().fromJson(it, MenuParamsCore::class.java)
        }
    }

    /**
     * The qualified super call picks KeyListener's implementation rather than any onKeyDown
     * inherited through BaseMovieSpringboardScreen. The same applies to onKeyUp below.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = super<KeyListener>.onKeyDown(keyCode, event)

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean = super<KeyListener>.onKeyUp(keyCode, event)

    /**
     * Runs the base subscription first, then binds the more-content presenter to this screen.
     * onUnsubscribe undoes that binding with clearBound.
     */
    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)

        notifyBoundValue(this, moreContentRowPresenter)

        // With more content enabled, the layout is invalidated before the presenter is attached to
        // the row view. Otherwise the row is hidden and the description is expanded to fill its
        // space.
        if (getMediaItemTemplateConfig().moreContent.enabled) {
            baseActivity?.invalidateLayout()
            moreContentRowPresenter.attachView(view.moreContentRowView)
        } else {
            //expand movie description if no more content
            expandMovieDescription()
            view.findViewById<MoreContentRowView>(ViewIds.more_content_row_view).visibility = View.GONE
        }
    }

    override fun onUnsubscribe(context: Context?) {
        super.onUnsubscribe(context)

        // Mirrors notifyBoundValue in onSubscribe, so the presenter does not stay bound to a
        // screen that is no longer subscribed.
        clearBound(this, moreContentRowPresenter)
    }

    /**
     * Does nothing at all when addRemoveAction is disabled, so the button keeps whatever
     * visibility the layout gave it. A favorite flag of exactly true gives the remove state, while
     * false or null gives the add state. The button is always made clickable again here, which
     * re-arms it after a listener disabled it.
     */
    override fun toggleActionAddRemoveButton(selectedMediaItem: ContentItem2, viewItem: View) {
        if (getMediaItemTemplateConfig().addRemoveAction.enabled) {
            viewItem.findViewById<RelativeLayout>(ViewIds.user_action_add_remove_button).visibility = View.VISIBLE
            viewItem.findViewById<RelativeLayout>(ViewIds.user_action_add_remove_button).isClickable = true
            if (selectedMediaItem.favorite == true) {
                viewItem.findViewById<ImageView>(ViewIds.user_action_add_remove_button_icon).setImageResource(drawable.icon_remove)
                viewItem.findViewById<TextView>(ViewIds.user_action_add_remove_button_text).text = viewItem.resources?.getString(StringIds.user_action_remove_button)
                viewItem.findViewById<RelativeLayout>(ViewIds.user_action_add_remove_button).setOnClickListener(RemoveUserActionClickListener(viewItem, this@MovieSpringboardScreen, selectedMediaItem, viewItem))
            } else {
                viewItem.findViewById<ImageView>(ViewIds.user_action_add_remove_button_icon).setImageResource(drawable.icon_add)
                viewItem.findViewById<TextView>(ViewIds.user_action_add_remove_button_text).text = viewItem.resources?.getString(StringIds.user_action_add_button)
                viewItem.findViewById<RelativeLayout>(ViewIds.user_action_add_remove_button).setOnClickListener(AddUserActionClickListener(viewItem, this@MovieSpringboardScreen, selectedMediaItem, viewItem))
            }

            // Per-type overrides are looked up under the sanitized type of the screen's own
            // content, not the selected item's type. Types with no entry keep the default labels
            // set above.
            val addRemoveAction = getMediaItemTemplateConfig().addRemoveAction
            if (addRemoveAction.enabled) {
                if (addRemoveAction.types.rawMap.containsKey(content.type.sanitizeName())) {
                    // An entry whose enabled is null counts as enabled, and only an explicit false
                    // hides the button. For example, an entry with enabled=null, favorite=true and
                    // labelResources.remove="x" replaces the text with the string resource named
                    // "x". If labelResources or its add/remove field is null, the default label
                    // stays.
                    if (addRemoveAction.types.rawMap[content.type.sanitizeName()]?.enabled ?: true) {
                        if (selectedMediaItem.favorite == true) {
                            addRemoveAction.types.rawMap[content.type.sanitizeName()]?.labelResources?.remove?.let { value ->
                                viewItem.findViewById<TextView>(ViewIds.user_action_add_remove_button_text).text = getStringResourceByName(viewItem.context, value)
                            }
                        } else {
                            addRemoveAction.types.rawMap[content.type.sanitizeName()]?.labelResources?.add?.let { value ->
                                viewItem.findViewById<TextView>(ViewIds.user_action_add_remove_button_text).text = getStringResourceByName(viewItem.context, value)
                            }
                        }
                    } else {
                        viewItem.findViewById<RelativeLayout>(ViewIds.user_action_add_remove_button).visibility = View.GONE
                    }
                }
            } else {
                viewItem.findViewById<RelativeLayout>(ViewIds.user_action_add_remove_button).visibility = View.GONE
            }
        }
    }

    /**
     * Disabling the button before calling removeUserAction blocks repeated taps until
     * toggleActionAddRemoveButton runs again. At every construction site in this class, itemView
     * and viewItem are the same view.
     */
    class RemoveUserActionClickListener(val itemView: View, val screen: MovieSpringboardScreen, val item: ContentItem2, val viewItem: View) : View.OnClickListener {
        override fun onClick(view: View) {
            itemView.findViewById<RelativeLayout>(ViewIds.user_action_add_remove_button).isClickable = false
            (screen as BaseMovieSpringboardScreen).removeUserAction(item, viewItem)
        }
    }

    /**
     * Same pattern as the remove listener: the button stays unclickable until the next toggle call
     * restores it.
     */
    class AddUserActionClickListener(val itemView: View, val screen: MovieSpringboardScreen, val item: ContentItem2, val viewItem: View) : View.OnClickListener {
        override fun onClick(view: View) {
            itemView.findViewById<RelativeLayout>(ViewIds.user_action_add_remove_button).isClickable = false
            (screen as BaseMovieSpringboardScreen).addUserAction(item, viewItem)
        }
    }

    /**
     * A disabled favorite feature leaves the button untouched. disableOnTypes is matched against
     * the selected item's raw type, unlike the sanitized key used for add/remove. A null list
     * hides the button for no type.
     */
    override fun toggleFavoriteButton(selectedMediaItem: ContentItem2, viewItem: View) {
        if (getMediaItemTemplateConfig().favorite.enabled) {
            val favoritesList = getMediaItemTemplateConfig().favorite.disableOnTypes
            if ((favoritesList != null) && (favoritesList.contains(selectedMediaItem.type))) {
                viewItem.findViewById<RelativeLayout>(ViewIds.favorite_button).visibility = View.GONE
            } else {
                viewItem.findViewById<RelativeLayout>(ViewIds.favorite_button).visibility = View.VISIBLE
                viewItem.findViewById<RelativeLayout>(ViewIds.favorite_button).isClickable = true
                if (selectedMediaItem.favorite == true) {
                    viewItem.findViewById<ImageView>(ViewIds.favorite_button_icon).setImageResource(drawable.icon_favorite)
                    viewItem.findViewById<TextView>(ViewIds.favorite_button_text).text = viewItem.resources?.getString(StringIds.remove_from_favorites)
                    viewItem.findViewById<RelativeLayout>(ViewIds.favorite_button).setOnClickListener(RemoveFavoriteClickListener(viewItem, this@MovieSpringboardScreen, selectedMediaItem, viewItem))
                } else {
                    viewItem.findViewById<ImageView>(ViewIds.favorite_button_icon).setImageResource(drawable.icon_unfavorite)
                    viewItem.findViewById<TextView>(ViewIds.favorite_button_text).text = viewItem.resources?.getString(StringIds.add_to_favorites)
                    viewItem.findViewById<RelativeLayout>(ViewIds.favorite_button).setOnClickListener(AddFavoriteClickListener(viewItem, this@MovieSpringboardScreen, selectedMediaItem, viewItem))
                }
            }
        }
    }

    /**
     * Disabling favorite_button first blocks double submission while removeFavorite runs.
     * toggleFavoriteButton sets it clickable again.
     */
    class RemoveFavoriteClickListener(val itemView: View, val screen: MovieSpringboardScreen, val item: ContentItem2, val viewItem: View) : View.OnClickListener {
        override fun onClick(view: View) {
            itemView.findViewById<RelativeLayout>(ViewIds.favorite_button).isClickable = false
            (screen as BaseMovieSpringboardScreen).removeFavorite(item, viewItem)
        }
    }

    /**
     * Same guard as the remove listener, here ahead of addFavorite.
     */
    class AddFavoriteClickListener(val itemView: View, val screen: MovieSpringboardScreen, val item: ContentItem2, val viewItem: View) : View.OnClickListener {
        override fun onClick(view: View) {
            itemView.findViewById<RelativeLayout>(ViewIds.favorite_button).isClickable = false
            (screen as BaseMovieSpringboardScreen).addFavorite(item, viewItem)
        }
    }


    /**
     * ICON mode hides the switch and uses the icon plus circular progress ring. Every other
     * display mode hides the icon and ring and uses the switch. The downloadCompleted argument is
     * passed on unchanged: true draws the start state and false draws the delete state.
     */
    override fun toggleMediaDownloadButton(selectedMediaItem: ContentItem2, viewItem: View, downloadCompleted: Boolean) {
        if (getDownloadsConfig().buttonType == DisplayMode.ICON) {
            viewItem.findViewById<Switch>(ViewIds.download_media_button_switch).visibility = View.GONE
            toggleMediaDownloadIcon(selectedMediaItem, viewItem, downloadCompleted)
        } else {
            viewItem.findViewById<ImageView>(ViewIds.download_media_button_icon).visibility = View.GONE
            viewItem.findViewById<RelativeLayout>(ViewIds.contentCircularProgressBar).visibility = View.GONE
            toggleMediaDownloadSwitch(selectedMediaItem, viewItem, downloadCompleted)
        }
    }

    /**
     * Every call hides the progress ring and resets it to 0 with empty text, so a finished or
     * cancelled download leaves no stale percentage. Only the start state takes focus, which puts
     * the D-pad on the button again after a delete.
     */
    private fun toggleMediaDownloadIcon(item: ContentItem2, view: View, downloadCompleted: Boolean) {
        view.findViewById<RelativeLayout>(ViewIds.download_media_button).isClickable = true
        view.findViewById<RelativeLayout>(ViewIds.contentCircularProgressBar).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.circularProgressBarText).text = ""
        view.findViewById<ProgressBar>(ViewIds.circularProgressBar).progress = 0
        if (downloadCompleted) {
            view.findViewById<TextView>(ViewIds.download_media_button_text).text = activity?.resources?.getString(StringIds.download_media_button_start)
            view.findViewById<ImageView>(ViewIds.download_media_button_icon).visibility = View.VISIBLE
            view.findViewById<ImageView>(ViewIds.download_media_button_icon).setImageResource(drawable.download_start)
            view.findViewById<RelativeLayout>(ViewIds.download_media_button).setOnClickListener(StartDownloadClickListener(view, this@MovieSpringboardScreen, downloadCompleted, item, view))
            view.findViewById<RelativeLayout>(ViewIds.download_media_button).requestFocus()
        } else {
            view.findViewById<ImageView>(ViewIds.download_media_button_icon).setImageResource(drawable.download_done)
            view.findViewById<ImageView>(ViewIds.download_media_button_icon).visibility = View.VISIBLE
            view.findViewById<TextView>(ViewIds.download_media_button_text).text = activity?.resources?.getString(StringIds.download_media_button_delete)
            view.findViewById<RelativeLayout>(ViewIds.download_media_button).setOnClickListener(DeleteDownloadClickListener(view, this@MovieSpringboardScreen, downloadCompleted, item, view))
        }
    }

    /**
     * The switch state mirrors the icon variant: unchecked with the start label invites a
     * download, and checked with the delete label offers removal.
     */
    private fun toggleMediaDownloadSwitch(item: ContentItem2, view: View, downloadCompleted: Boolean) {
        view.findViewById<RelativeLayout>(ViewIds.download_media_button).isClickable = true
        if (downloadCompleted) {
            view.findViewById<TextView>(ViewIds.download_media_button_text).text = activity?.resources?.getString(StringIds.download_media_button_start)
            view.findViewById<Switch>(ViewIds.download_media_button_switch).isChecked = false
            view.findViewById<RelativeLayout>(ViewIds.download_media_button).setOnClickListener(StartDownloadSwitchClickListener(view, this@MovieSpringboardScreen, downloadCompleted, item, view))
            view.findViewById<RelativeLayout>(ViewIds.download_media_button).requestFocus()
        } else {
            view.findViewById<Switch>(ViewIds.download_media_button_switch).isChecked = true
            view.findViewById<TextView>(ViewIds.download_media_button_text).text = activity?.resources?.getString(StringIds.download_media_button_delete)
            view.findViewById<RelativeLayout>(ViewIds.download_media_button).setOnClickListener(DeleteDownloadSwitchClickListener(view, this@MovieSpringboardScreen, downloadCompleted, item, view))
        }
    }

    /**
     * Switches the UI into the in-progress look (ring, unexpected_time_download indicator, cancel
     * label) before eligibility is checked. If OfflineDownloader refuses, an authenticated user is
     * sent to the subscription purchase screen and anyone else to login.
     */
    class StartDownloadClickListener(val rootView: View, val screen: MovieSpringboardScreen, val downloading: Boolean, val item: ContentItem2, val viewItem: View) : View.OnClickListener {
        override fun onClick(view: View) {
            rootView.findViewById<ImageView>(ViewIds.download_media_button_icon).visibility = View.GONE
            rootView.findViewById<RelativeLayout>(ViewIds.contentCircularProgressBar).visibility = View.VISIBLE
            rootView.findViewById<ImageView>(ViewIds.unexpected_time_download).visibility = View.VISIBLE
            rootView.findViewById<TextView>(ViewIds.download_media_button_text).text = screen.activity?.resources?.getString(StringIds.download_media_button_cancel)
            val context = rootView.context
            val downloader = OfflineDownloader(context)
            if (downloader.canDownload(screen.authenticator)) {
                screen.onDownloadSelected(item, viewItem)
            } else {
                val authenticator = screen.authenticator
                if (authenticator != null && authenticator.isAuthenticated) {
                    screen.navigator.goTo(PurchaseGooglePlaySubscriptionsScreen())
                } else {
                    LoginNavigation.showLogin(null, 1, null, screen.navigator)
                }
            }
        }
    }

    /**
     * Checks the switch, shows the downloading label and replaces this listener with one that
     * calls onCancelDownload. A second tap therefore cancels instead of starting the download
     * again. Eligibility then follows the same three-way branch as the icon listener.
     */
    class StartDownloadSwitchClickListener(val rootView: View, val screen: MovieSpringboardScreen, val downloading: Boolean, val item: ContentItem2, val viewItem: View) : View.OnClickListener {
        override fun onClick(view: View) {
            rootView.findViewById<Switch>(ViewIds.download_media_button_switch).isChecked = true
            rootView.findViewById<TextView>(ViewIds.download_media_button_text).text = screen.activity?.resources?.getString(StringIds.download_media_button_downloading)
            rootView.findViewById<RelativeLayout>(ViewIds.download_media_button).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    screen.onCancelDownload(item, rootView)
                }
            })
            val context = rootView.context
            val downloader = OfflineDownloader(context)
            if (downloader.canDownload(screen.authenticator)) {
                screen.onDownloadSelected(item, viewItem)
            } else {
                val authenticator = screen.authenticator
                if (authenticator != null && authenticator.isAuthenticated) {
                    screen.navigator.goTo(PurchaseGooglePlaySubscriptionsScreen())
                } else {
                    LoginNavigation.showLogin(null, 1, null, screen.navigator)
                }
            }
        }

    }

    /**
     * Deletes the download, then immediately redraws the button in its start state (true) without
     * waiting for any result from onDeleteDownload.
     */
    class DeleteDownloadClickListener(val rootView: View, val screen: MovieSpringboardScreen, val downloading: Boolean, val item: ContentItem2, val viewItem: View) : View.OnClickListener {
        override fun onClick(view: View) {
            screen.onDeleteDownload(item, rootView)
            screen.toggleMediaDownloadButton(item, viewItem, true)
        }
    }

    /**
     * The switch counterpart of DeleteDownloadClickListener, with identical steps.
     */
    class DeleteDownloadSwitchClickListener(val rootView: View, val screen: MovieSpringboardScreen, val downloading: Boolean, val item: ContentItem2, val viewItem: View) : View.OnClickListener {
        override fun onClick(view: View) {
            screen.onDeleteDownload(item, rootView)
            screen.toggleMediaDownloadButton(item, viewItem, true)
        }
    }

    /**
     * Ignored entirely when downloads are disabled in config. Any Throwable raised while updating
     * views is swallowed, so a progress update can never crash the screen.
     */
    override fun updateDownloadProgressBar(selectedMediaItem: ContentItem2, viewItem: View, downloadStatus: DownloadState) {
        try {
            if (getDownloadsConfig().isEnabled) {
                // For example, a Progress state with percent=42 hides the unexpected-time
                // indicator, sets the ring to 42 and shows "42%".
                if (downloadStatus is DownloadState.Progress) {
                    viewItem.findViewById<ImageView>(ViewIds.unexpected_time_download).visibility = View.GONE
                    viewItem.findViewById<ProgressBar>(ViewIds.circularProgressBar).progress = downloadStatus.percent
                    val progressText = "${downloadStatus.percent}%"
                    viewItem.findViewById<TextView>(ViewIds.circularProgressBarText).text = progressText
                    // Reaching 100 calls the toggle with false. In ICON mode that hides and resets
                    // the ring and shows the done icon with the delete label.
                    if (downloadStatus.percent >= 100) {
                        toggleMediaDownloadButton(selectedMediaItem, viewItem, false)
                    }
                } else if (downloadStatus is DownloadState.Idle || downloadStatus == DownloadState.Done) {
                    toggleMediaDownloadButton(selectedMediaItem, viewItem, true)
                    if (downloadStatus is DownloadState.Done) {
                        viewItem.findViewById<ImageView>(ViewIds.download_media_button_icon).setImageResource(drawable.broken_link_icon)
                    }
                }
            }
        } catch (e: Throwable) {

        }
    }

    /**
     * A Show from the more-content row always opens a series springboard, never the player.
     */
    override fun goToSelectedMoreContentSpringboard(content: Show) {
        navigator.goTo(SeriesSpringboardScreen(content, true))
    }

    /**
     * Playback wins if the global navigation config, this screen's menu parameters or the item's
     * own selected flag asks for it. Otherwise a ViewAllItem opens the view-all screen, and any
     * other item opens a new movie springboard with the same fromScreen. That new screen is built
     * with the primary constructor, so it does not receive this screen's menu parameters.
     */
    override fun goToSelectedMoreContentSpringboard(content: ContentItem2) {
        if (getNavigationConfig().contentSelection.goToVideoPlayer || menuParamsCore.goToVideoPlayer || content.selected) {
            movieContentPresenter.playContent(content)
        } else {
            when (content) {
                is ViewAllItem -> {
                    navigator.goTo(ViewAllScreen(content))
                }
                else -> {
                    navigator.goTo(MovieSpringboardScreen(content, fromScreen))
                }
            }
        }
    }

    companion object {

        const val TAG = "MovieSpringboardScreen"

    }

}
