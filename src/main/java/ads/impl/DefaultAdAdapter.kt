/*
 * VAST ad breaks are fetched through vastService, wrapper chains are followed up to a configured
 * depth, and the ad is then played on its own player and overlay view. Control runs startAd, then
 * fetchVast, then handleVast (repeated for each wrapper), then adListener.onAdLoaded, then playAd,
 * then the player delegate callbacks, then endAd. Every failure path goes through markAdFailed,
 * which ends the break so content can go on. The fields cuePoint, retryCount and playing are
 * shared across these steps and the delegate.
 */
package ads.impl

import ads.AdManager
import app.ads.util.trackingEvents
import app.ads.util.toMillis
import app.analytics.FliAnalytics
import app.analytics.PlayerTracker
import app.analytics.event.AdEvent
import app.analytics.event.PlaybackEvent
import app.analytics.tracker.AdTracker
import app.config.getAdsConfig
import app.logging.logMessage
import app.net.AppBase
import app.player.control.DelegatingPlayer
import app.player.control.PlayerControl
import app.player.control.PlayerDelegate
import app.ui.base.BaseActivity
import app.video.model.ContentItem2
import app.video.model.CuePoint2
import app.video.model.TrackingEvents2
import app.video.screen.VideoPlayerView
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers
import tv.floatleft.flicore.ads.vast.VastService
import tv.floatleft.flicore.data.domain.Vast

class DefaultAdAdapter(private val vastService: VastService) : AdManager.AdAdapter {

    override var delegate: PlayerDelegate? = null
    override var adListener: AdManager.AdListener? = null
    private var cuePoint: CuePoint2? = null
    private var content: ContentItem2? = null
    private var player: PlayerControl? = null
    private var hostContext: BaseActivity? = null
    private var overlayView: VideoPlayerView? = null
    override var trackingObserver: AdManager.TrackingObserver? = null
    private val analytics: AdTracker = FliAnalytics.sessionAdapter
    /**
     * Lazy evaluates once, so if hostContext is still null on first access, null stays cached even
     * after playAd sets it.
     */
    private val sessionLazy: PlayerTracker? by lazy { hostContext?.mainApplication?.appConfig }
    /**
     * Wrapper hops in the current chain; reset to 0 by a final answer or by any failure.
     */
    private var retryCount = 0
    override var viewListener: AdManager.AdViewListener? = null
    private var playing = false

    /**
     * Runs inside the Rx chain and merges each fetched Vast into the cue point captured at
     * subscription time.
     */
    class CuePointMapper(private val cuePoint: CuePoint2) : Func1<Vast, CuePoint2> {
        override fun call(vast: Vast) = cuePoint.applyVast(vast)
    }

    /**
     * Acts only while playing is true; playAd sets it, and onVideoComplete, onStopped and onError clear
     * it. The cuePoint argument is not used.
     */
    override fun resume(cuePoint: CuePoint2?) {
        if (playing) {
            player?.resume()
        }
    }

    override fun pause(cuePoint: CuePoint2?) {
        if (playing) {
            player?.pause()
        }
    }

    /**
     * The previous ad and tracker are cleared so data from an earlier break is not reused; adType
     * is not read.
     */
    override fun startAd(adType: AdManager.AdType, cuePoint: CuePoint2) {
        cuePoint.ad = null
        cuePoint.adTracker = null
        this.cuePoint = cuePoint
        fetchVast(cuePoint, cuePoint.vastUrl)
    }

    /**
     * Stops the player and removes the overlay only when both a cue point and an overlay exist.
     * cuePoint is cleared either way, so later delegate callbacks guarded by cuePoint skip their
     * tracking.
     */
    override fun endAd() {
        cuePoint?.let {
            overlayView?.let {
                player?.stop()
                viewListener?.removeAdView(overlayView)
            }
        }
        cuePoint = null
    }

    override fun playAd(
        cuePoint: CuePoint2,
        player: PlayerControl?,
        activity: BaseActivity?,
        content: ContentItem2,
        position: Long
    ) {
        hostContext = activity
        this.content = content
        // With a null activity or an invisible app nothing happens: no player, no view, no
        // callbacks, and playing stays false.
        activity?.let {
            if (activity.mainApplication?.isVisible == true) {
                this.player = DelegatingPlayer.create(activity, activity.mainApplication?.appConfig)
                if (getAdsConfig().enabled) {
                    this.player?.setAdDelegate(AdManager.adAdapter.delegate)
                }

                val contentItem = cuePoint.toPlaybackDetails()
                cuePoint.ad?.let {
                    (analytics.mediaItem as? ContentItem2)?.thirdParty = (cuePoint.adTracker
                        ?: throw NullPointerException("null cannot be cast to non-null type tv.floatleft.flicore.data.ThirdPartyBaseData"))
                }
                // Starts an analytics session with the ad's duration converted to milliseconds.
                FliAnalytics.configAdapter.start(
                    "",
                    "",
                    toMillis(contentItem.videoInfo.duration)
                )
                (this.player as DelegatingPlayer)
                    .initializePlayerForContent(contentItem, 0L, true)

                overlayView = VideoPlayerView(activity)?.apply {
                    disableController()
                }
                // adsPlayed also rises in markAdFailed, so it counts breaks both played and
                // failed.
                ++cuePoint.adsPlayed

                overlayView?.updateForContext(
                    (this.player as DelegatingPlayer).exoPlayer,
                    contentItem
                )
                // The overlay handed over here is the same view endAd later passes to
                // removeAdView.
                viewListener?.addAdView(overlayView)
                adListener?.onAdLoading()
                this.player?.resume()
                // Set only after playback is started, which enables pause and resume.
                playing = true
            }
        }
    }

    private fun getMaxRetries(): Int {
        // Read from config on every call, so a changed config takes effect on the next fetch.
        return getAdsConfig().maxWrapperDepth
    }

    private fun resolveAdSession(): PlayerTracker? {
        return sessionLazy
    }

    init {
        // The player reports back through this delegate, and the fields it reads are the ones
        // playAd and startAd set.
        delegate = object : PlayerDelegate {
            // Tracking for the finished ad is sent, the tracker and content's third-party data are
            // reset, and analytics is restarted for the content (duration 0 when unknown) before
            // the break is reported finished.
            override fun onVideoComplete() {
                cuePoint?.let {
                    hostContext?.unlockOrientation()
                    trackingObserver?.onAdComplete(it.id ?: "")
                    it.adTracker = TrackingEvents2()
                    content?.thirdParty = AppBase()
                    FliAnalytics.configAdapter.start(
                        "",
                        "",
                        content?.videoInfo?.msDuration ?: 0L
                    )
                    trackingObserver?.onAdBreakFinished()
                    viewListener?.onAdEnded()
                }
                playing = false
            }

            override fun onPositionChanged(position: Long) {
                FliAnalytics.configAdapter.updatePosition(position)
                cuePoint?.let {
                    resolveAdSession()?.setPosition(position)
                }
            }

            // Orientation is locked while the ad plays and released when it buffers, and only
            // during ad playback.
            override fun onResumed() {
                if (playing) {
                    hostContext?.lockOrientation()
                }
            }

            override fun onBuffering() {
                if (playing) {
                    hostContext?.unlockOrientation()
                }
            }

            override fun onPlaybackStarted(position: Long) {
                cuePoint?.let {
                    analytics.send(
                        adType = if (it.startPosition.toInt() == 0) AdManager.AdType.Preroll else AdManager.AdType.Midroll,
                        type = AdEvent.Type.Start
                    )
                }

            }

            // Unlike completion or error, this reports nothing to trackingObserver or
            // viewListener.
            override fun onStopped(value: Long) {
                FliAnalytics.configAdapter.trackEvent(PlaybackEvent.PlaybackType.Exit)
                content?.thirdParty = AppBase()
                playing = false
            }

            // Works like onVideoComplete but reports onAdError and does not call
            // viewListener.onAdEnded.
            override fun onError(message: String) {
                cuePoint?.let {
                    trackingObserver?.onAdError(it.id ?: "")
                    it.adTracker = TrackingEvents2()
                    content?.thirdParty = AppBase()
                    FliAnalytics.configAdapter.start(
                        "",
                        "",
                        content?.videoInfo?.msDuration ?: 0L
                    )
                    trackingObserver?.onAdBreakFinished()
                }
                playing = false
            }

        }
    }

    /**
     * Fires each click-tracking URL of the current ad first, then replays the stored VAST when it
     * has an ads list; any exception ends the break.
     */
    private fun processVastAds(cuePoint: CuePoint2) {
        cuePoint.ad?.let {
            it.trackingEvents?.let {
                it.clickTracking?.forEach {
                    vastService.fireTrackingEvent(it)
                }
            }
        }

        try {
            if (cuePoint.vast != null && cuePoint.vast?.ads != null) {
                cuePoint.vast?.let {
                    handleVast(cuePoint.applyVast(it))
                } ?: markAdFailed(cuePoint)
            } else {
                // Nothing left to play (a failed fetch): the break ends so content goes on.
                markAdFailed(cuePoint)
            }
        } catch (e: Exception) {
            markAdFailed(cuePoint)
        }
    }

    private fun handleVast(cuePoint: CuePoint2) {
        // Example with maxWrapperDepth 3: the first fetch runs at retryCount 0 and wrappers raise
        // it to 1, 2 and 3, which are still fetched, but a fourth wrapper makes it 4 and fetchVast
        // fails the break.
        if (cuePoint.hasWrapper()) {
            retryCount++
            fetchVast(cuePoint, cuePoint.getAdTagName())
        } else {
            retryCount = 0
            // A non-blank media URL means the ad is playable; vast is dropped and readiness is
            // reported.
            if (cuePoint.toPlaybackDetails().videoInfo.url.isNotBlank()) {
                cuePoint.vast = null
                adListener?.onAdLoaded(cuePoint)
            } else if (cuePoint.vast == null) {
                // This fails the stored cue point, not the argument, and when none is stored only
                // the log line is written.
                this.cuePoint?.let { markAdFailed(it) }
                logMessage("The VAST url returned an empty tag, check if any value was not aborted before making the call [${cuePoint.vastUrl}]", "ERROR")
            } else {
                if (cuePoint.vast?.ads != null) {
                    if (cuePoint.vast?.ads?.isNotEmpty() == true) {
                        // Goes round again through processVastAds, which calls handleVast again on
                        // the applied VAST.
                        processVastAds(cuePoint)
                    } else {
                        markAdFailed(cuePoint)
                    }
                } else {
                    markAdFailed(cuePoint)
                    viewListener?.onAdEnded()
                }
            }
        }
    }

    private fun markAdFailed(cuePoint: CuePoint2) {
        // Resets wrapper depth, counts the break as used and drops its VAST before signalling the
        // end of the break.
        retryCount = 0
        ++cuePoint.adsPlayed
        cuePoint.vast = null
        trackingObserver?.onAdBreakFinished()
        viewListener?.onAdEnded()
    }

    private fun fetchVast(cuePoint: CuePoint2, url: String) {
        if (retryCount <= getMaxRetries()) {
            // The URL is trimmed. The load and the CuePointMapper step run on the io scheduler,
            // and results arrive on the main thread, where handleVast touches listeners.
            vastService.loadVast(url.trim())?.map(CuePointMapper(cuePoint))
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())?.subscribe(
                    object : Observer<CuePoint2> {
                        // Tracks whether onNext ran, so completion without any value can be told
                        // apart.
                        private var delivered = false

                        // An empty answer (no VAST) ends the break so content goes on.
                        override fun onCompleted() {
                            if (!delivered) markAdFailed(cuePoint)
                        }

                        override fun onNext(updatedCuepoint: CuePoint2) {
                            delivered = true
                            handleVast(updatedCuepoint)
                        }

                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                            // Falls back to the cue point given to this fetch: its click tracking
                            // fires, then its stored VAST is replayed or the break ends.
                            processVastAds(cuePoint)
                        }
                    }
                )
        } else {
            // The wrapper depth is exceeded, so the break ends without another fetch.
            markAdFailed(cuePoint)
        }
    }
}
