/*
 * Shows a download progress bar driven by DownloadStatusEvent posts on the EventBus. Each event is
 * handled on the UI thread. The handler sets the bar width and the count and percent texts, then
 * shows or hides the container. It then changes the bottom margins of the navigation menu at once,
 * and of the screen container after a delay, so content clears a visible bar. The subscription
 * lives in progressSubscription, which is dropped on detach and created again on attach when
 * missing.
 */
package app.offline.download

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.ads.util.ui.handler.delay.DelayedRunner
import app.base.AppResources
import app.base.EventBus
import app.video.screen.VideoScreen
import com.wealthfront.magellan.ScreenContainer
import com.wealthfront.magellan.Navigator
import rx.Subscription
import rx.functions.Action1
import tv.floatleft.flicore.ui.navigationmenu.view.NavigationMenuListView

/**
 * rootViewContainer must hold the magellan_container and navigationMenu views, because
 * updateBottomMargin looks both up on every event.
 */
class GlobalDownloadProgressBarView(
        private val activity: Activity,
        private val rootViewContainer: View,
        private var navigator: Navigator
) : RelativeLayout(activity) {
    companion object {
        const val TAG = "GlobalDownloadProgressBarView"
    }

    /**
     * Non-null while subscribed, so onAttachedToWindow can tell whether it needs to subscribe
     * again.
     */
    private var progressSubscription: Subscription? = null

    /**
     * Bumped on each margin update; a delayed runnable compares its captured value with this field
     * to tell whether it is stale.
     */
    private var marginUpdateGeneration = 0

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (progressSubscription == null) subscribeToProgress()
    }

    override fun onDetachedFromWindow() {
        // Unsubscribing and nulling here lets a later attach subscribe again.
        progressSubscription?.unsubscribe()
        progressSubscription = null
        super.onDetachedFromWindow()
    }

    /**
     * The layout is inflated before subscribing, so the findViewById lookups in the handler have
     * views to find.
     */
    init{

        View.inflate(context, AppResources.Layout.global_download_progressbar, this)

        subscribeToProgress()
    }

    private fun subscribeToProgress() {
        progressSubscription = EventBus.observe(DownloadStatusEvent::class.java).subscribe(object :
            Action1<DownloadStatusEvent> {
            override fun call(event: DownloadStatusEvent) {
                // EventBus events may arrive off the main thread, so all view changes are posted
                // to the UI thread.
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        val progressBar = findViewById<View>(AppResources.ViewIds.global_download_progressbar)
                        // Width scales the hairline width by percent. For example, 40 percent of a
                        // 500 px hairline gives 40 * 500 / 100 = 200 px. Multiplying before the
                        // integer division keeps small percents from truncating to zero.
                        progressBar.layoutParams.width = (event.percent * findViewById<View>(AppResources.ViewIds.global_download_hairline).width) / 100
                        val progressBarText = findViewById<TextView>(AppResources.ViewIds.global_progressbar_resume_text)
                        progressBarText.text = "Download Progress (" + event.downloaded + " of " + event.total + ")"
                        val percentBarText = findViewById<TextView>(AppResources.ViewIds.global_progressbar_percent_text)
                        percentBarText.text = event.percent.toString() + "%"
                        // Hidden when nothing is queued (0 of 0) or when the download is finished.
                        // For example, 3 of 3 at 100 hides the bar, but 3 of 3 at 99 keeps it
                        // visible.
                        if ((event.downloaded == 0 && event.total == 0) || (event.downloaded == event.total && event.percent == 100)) {
                            findViewById<RelativeLayout>(AppResources.ViewIds.container_global_download_progressbar).visibility = GONE

                        } else {
                            findViewById<RelativeLayout>(AppResources.ViewIds.container_global_download_progressbar).visibility = VISIBLE
                        }
                        // Runs after the visibility is set, because the margin depends on whether
                        // the container ended up GONE.
                        updateBottomMargin()

                    }
                })
            }
        })
    }

    private fun updateBottomMargin() {
        var bottomMarginPixels = 0
        // On VideoScreen the bar is always hidden and the margin stays 0. Elsewhere a visible bar
        // reserves 100 px.
        if (navigator.currentScreen() is VideoScreen) {
            findViewById<RelativeLayout>(AppResources.ViewIds.container_global_download_progressbar)!!.visibility = GONE
        } else {
            if (findViewById<RelativeLayout>(AppResources.ViewIds.container_global_download_progressbar)!!.visibility != GONE) {
                bottomMarginPixels = 100
            }
        }

        // This fixed copy is what the delayed lambda captures and what the menu margin below uses.
        val bottomMargin = bottomMarginPixels

        // Earlier delayed updates see a newer generation and skip, so only the latest delayed
        // margin update runs.
        val generation = ++marginUpdateGeneration
        // When rootViewContainer has no handler, the delayed screen-container update is skipped.
        // The menu update below still runs.
        rootViewContainer!!.handler?.let { handler ->
            DelayedRunner.runDelayed(handler,8000.toLong()){
                if (generation != marginUpdateGeneration) return@runDelayed
                val screenContainer: ScreenContainer = rootViewContainer!!.findViewById(AppResources.ViewIds.magellan_container)
                val lp = screenContainer.layoutParams as ViewGroup.MarginLayoutParams
                lp.bottomMargin = bottomMargin
                screenContainer.layoutParams = lp
            }
        }

        // The navigation menu gets the new margin at once, unlike the screen container, which
        // waits 8000 ms.
        val navigationMenu = rootViewContainer!!.findViewById<NavigationMenuListView>(AppResources.ViewIds.navigationMenu)
        val navigationMenuLp = navigationMenu.layoutParams as ViewGroup.MarginLayoutParams
        navigationMenuLp.bottomMargin = bottomMargin
        navigationMenu.layoutParams = navigationMenuLp
    }
}
