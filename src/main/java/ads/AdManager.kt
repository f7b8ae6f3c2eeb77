/*
 * A single object forwards every ad call (setup, playback, pause and resume, listener wiring,
 * release) to one swappable adAdapter. adAdapter must be assigned before any forwarding function
 * runs. The listener setters store their argument on the adapter itself, so the adapter has to be
 * set before them. The nested interfaces split callbacks into three channels: AdListener for load
 * state, TrackingObserver for per-ad tracking events, and AdViewListener for inserting and
 * removing the ad view.
 */
package ads

import android.content.Context
import android.view.ViewGroup
import app.config.getAdsConfig
import app.player.control.PlayerControl
import app.player.control.PlayerDelegate
import app.ui.base.BaseActivity
import app.video.model.ContentItem2
import app.video.model.CuePoint2
import tv.floatleft.flicore.config.FLIConfigModel

object AdManager {

    enum class AdType {
        Preroll, Midroll
    }

    /**
     * Reading this before assignment throws UninitializedPropertyAccessException; replacing it
     * later leaves listeners set through this object on the old adapter.
     */
    lateinit var adAdapter: AdAdapter

    /**
     * Only removeAdView and addAdView have no default body; every other callback is optional.
     */
    interface AdViewListener {
        fun removeAdView(view: ViewGroup?)

        fun pauseContent() {
        }

        fun onAdStopped() {
        }

        fun resumeContent() {
        }

        fun addAdView(view: ViewGroup?)

        fun onPlayContent(content: ContentItem2) {
        }

        fun onAdStarted() {
        }

        fun onAdEnded() {
        }

        fun onCloseRequested() {
        }
    }

    interface AdAdapter {
        var adListener: AdListener?
        var trackingObserver: TrackingObserver?
        var viewListener: AdViewListener?
        var delegate: PlayerDelegate?

        fun onAdReady() {
        }

        fun initialize(context: Context, config: FLIConfigModel.Ads) {
        }

        fun attach(context: Context) {
        }

        fun resume(cuePoint: CuePoint2?)
        fun pause(cuePoint: CuePoint2?)

        fun startAd(adType: AdType, cuePoint: CuePoint2) {
        }

        fun playAd(
            cuePoint: CuePoint2,
            player: PlayerControl?,
            activity: BaseActivity?,
            content: ContentItem2,
            position: Long
        ) {
        }

        fun endAd() {
        }
    }


    /**
     * Passes the ads section of the app config; the interface's default initialize ignores it
     * unless an adapter overrides it.
     */
    fun initialize(context: Context) {
        adAdapter.initialize(context, getAdsConfig())
    }

    fun pause(cuePoint: CuePoint2?) {
        adAdapter.pause(cuePoint)
    }

    fun play(
        cuePoint: CuePoint2,
        player: PlayerControl?,
        activity: BaseActivity?,
        content: ContentItem2,
        position: Long
    ) {
        adAdapter.playAd(cuePoint, player, activity, content, position)
    }

    fun startAd(adType: AdType, cuePoint: CuePoint2) {
        adAdapter.startAd(adType, cuePoint)
    }

    fun resume(cuePoint: CuePoint2?) {
        adAdapter.resume(cuePoint)
    }

    /**
     * Each setter overwrites the adapter's single slot, so a second listener replaces the first.
     */
    fun setAdListener(listener: AdListener) {
        adAdapter.adListener = listener
    }

    /**
     * Despite its name this keeps only one observer, replacing any earlier one.
     */
    fun addTrackingObserver(observer: TrackingObserver) {
        adAdapter.trackingObserver = observer
    }

    fun setViewListener(listener: AdViewListener) {
        adAdapter.viewListener = listener
    }

    /**
     * Release is just endAd, so its effect depends entirely on the adapter.
     */
    fun release() = adAdapter.endAd()

    interface AdListener {
        // Mutable so one listener can be told which break type it is serving.
        var adType: AdType
        fun onAdLoaded(cuePoint: CuePoint2)
        fun onAdLoading()
        fun onAdsUnavailable()
        fun onAdRequested()
    }

    interface TrackingObserver {
        fun onAdBreakFinished()

        fun onPodStart()

        fun onAdComplete(impression: String)

        fun onAdClicked(impression: String)

        fun onPodComplete()

        fun onAdStart(impression: String)

        fun onAdError(impression: String)

        fun onAdPaused(impression: String)

        fun onAdProgress(msg: Int, impression: String)
    }

}
