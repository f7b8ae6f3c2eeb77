/*
 * Shows recently played rows in a ThemedFrameLayout, with a RecentRowPresenter built from the two
 * repositories. On subscribe it calls requestContentData(context) when isContentLoaded is false.
 * When content is loaded and the subcategories refresh flag is set, it shows loading, prepares the
 * reload and hands a ContentRequestAction to autoUnsubscribe. Otherwise it redisplays the
 * categories. It then listens on the EventBus and sends menu-key events to onMenuKey.
 */
package tv.floatleft.flicore.ui.content

import android.content.Context
import android.view.KeyEvent
import androidx.annotation.Keep
import app.base.AppResources
import app.base.EventBus
import app.analytics.FliAnalytics
import app.analytics.event.AppOpenEvent
import app.config.getConfig
import app.ui.theme.ThemedFrameLayout
import app.ui.recent.RecentRowPresenter
import app.ui.dialogs.autoUnsubscribe
import app.ui.dialogs.baseActivity
import app.ui.dialogs.contentRepository
import app.ui.dialogs.resumePositionRepository
import app.video.model.IndexedContent
import app.video.model.ContentItem as VideoCategory
import rx.Subscription
import tv.floatleft.flicore.ui.home.HomeScreen

@Keep
class ContentScreen : HomeScreen() {
    /**
     * autoUnsubscribe receives the Subscription from invoke, which is null when no presenter is
     * set.
     */
    private inner class ContentRequestAction : Function0<Subscription?> {
        override fun invoke(): Subscription? {
            return homeInteractor?.loadInitialItems(categories, ContentLoadCallback())
        }

        private inner class ContentLoadCallback : Function2<Throwable?, VideoCategory?, Unit> {
            /**
             * A non-null error means failure, and the category argument is not used on either
             * path.
             */
            override fun invoke(error: Throwable?, category: VideoCategory?) {
                if (error != null) {
                    // Hides the loading indicator that onSubscribe showed before it reports the
                    // error.
                    baseActivity?.hideLoading()
                    showAndTrackServiceError()
                }
                else {
                    privateDisplayAllCategoriesContent()
                    // The app-open event is tracked only when loading succeeds.
                    FliAnalytics.track(AppOpenEvent(false))
                }
            }
        }
    }

    override fun onSubscribe(context : Context?) {
        baseActivity?.setTitle(context?.resources?.getString(AppResources.StringIds.content))
        val resumePositionController = resumePositionRepository!!
        val mediaController = contentRepository!!
        // This must be set before the ContentRequestAction runs, because invoke reads
        // homeInteractor.
        homeInteractor = RecentRowPresenter(resumePositionController, mediaController, categories)

        /* Only fetch content if it hasn't been previously fetched */
        if (!isContentLoaded) {
            requestContentData(context)
        }
        else {
            if (getConfig().theme.refresh.subcategories) {
                /* Reload the categories when the config asks for it */
                baseActivity?.showLoading()
                baseActivity?.prepareContentReload()
                autoUnsubscribe(ContentRequestAction())
            }
            else {
                privateDisplayAllCategoriesContent()
            }
        }

        view.setup()

        autoUnsubscribe { EventBus.observe(IndexedContent :: class.java).subscribe { event ->
            val code = event.index
            // Here the index is read as a key code. Only an event whose index is KEYCODE_MENU (82)
            // reaches onMenuKey, and all other events are ignored.
            if (code == KeyEvent.KEYCODE_MENU) {
                this.onMenuKey(event.content)
            }
        } }
    }

    override fun createView(context : Context?) : ThemedFrameLayout {
        // A null context throws here.
        return ThemedFrameLayout(context!!)
    }

    companion object {
        const val TAG = "ContentScreen"
    }
}
