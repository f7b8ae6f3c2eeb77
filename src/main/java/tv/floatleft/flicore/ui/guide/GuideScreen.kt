/*
 * Shows a live guide screen built from one shelf. When the screen shows, it builds a
 * GuidePresenter from the two repositories, shows the shelf it was given and starts two requests
 * through autoUnsubscribe. One request asks for a playable stream and the other watches for guide
 * updates. A stream with a URL goes to play, which builds a fresh ExoPlayer, gives it to the view
 * and applies the captions setting. Hiding the screen releases the player.
 */
package tv.floatleft.flicore.ui.guide

import android.content.Context
import android.net.Uri
import app.data.guide.GuidePresenter
import app.data.guide.GuideSource
import app.guide.player.GuideView
import app.ui.base.ScreenBase
import app.ui.dialogs.autoUnsubscribe
import app.ui.dialogs.baseActivity
import app.ui.dialogs.contentRepository
import app.ui.dialogs.resumePositionRepository
import app.video.model.Shelf
import app.video.model.VideoInfo
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

/**
 * The live guide: plays the guide's live stream and lists its schedule below the player.
 * GuideView's overlay methods are called by what they show: showLoadingIndicator shows "no live
 * stream", hideOverlays "no guide", onPlaybackStarted the network error with a retry and
 * showPlayerControls the video error.
 */
class GuideScreen(private val guide: Shelf) : ScreenBase<GuideView>() {

    private var guideSource: GuideSource? = null
    private var player: SimpleExoPlayer? = null
    private var trackSelector: DefaultTrackSelector? = null

    override fun createView(context: Context?) = GuideView(context!!)

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)
        val resume = resumePositionRepository
        val content = contentRepository
        // GuidePresenter needs both repositories. If either is missing, guideSource is not set
        // here, and loadGuide returns without requesting anything.
        if (resume != null && content != null) {
            guideSource = GuidePresenter(resume, content)
        }
        view.applyGuideContent(guide)
        loadGuide()
    }

    override fun onUnsubscribe(context: Context?) {
        super.onUnsubscribe(context)
        // trackSelector is kept, but updateCaptionsState returns early because player is now null.
        player?.release()
        player = null
    }

    private fun loadGuide() {
        val source = guideSource ?: return
        autoUnsubscribe {
            // An error takes precedence. After that, a missing info or a blank URL means there is
            // nothing to play.
            source.requestGuideList { error, info ->
                when {
                    error != null -> view?.onPlaybackStarted()
                    info == null || info.url.isBlank() -> view?.showLoadingIndicator()
                    else -> play(info)
                }
            }
        }
        autoUnsubscribe {
            source.observeGuideUpdates(guide) { error, result ->
                if (error != null || result == null || result.content.isEmpty()) {
                    view?.hideOverlays()
                } else {
                    view?.applyGuideContent(result)
                    view?.showGuideOverlay(result)
                    view?.setStartIndex(result.index2)
                }
            }
        }
    }

    private fun play(info: VideoInfo) {
        // The old player is released first so that only one plays. trackSelector is replaced
        // together with player, so updateCaptionsState always acts on the pair built here.
        player?.release()
        val selector = DefaultTrackSelector(activity)
        val exoPlayer = SimpleExoPlayer.Builder(activity).setTrackSelector(selector).build()
        trackSelector = selector
        player = exoPlayer
        // The shelf carries the stream info before the view receives it with the player.
        guide.videoInfo = info
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_ENDED) view?.onVideoEnded()
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                view?.showPlayerControls()
            }
        })
        exoPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(info.url)))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
        view.loadVideoSource(exoPlayer, guide)
        // Each play builds a new selector, so the view's caption choice is applied to it again.
        updateCaptionsState(view.closedCaptionsEnabled)
    }

    fun close() {
        navigator.goBack()
    }

    /**
     * Turns the player's text renderers on or off.
     */
    fun updateCaptionsState(enabled: Boolean) {
        val exoPlayer = player ?: return
        val selector = trackSelector ?: return
        val parameters = selector.buildUponParameters()
        // Only text renderers are changed. For example, with renderers video, audio, text, only
        // index 2 is disabled when enabled is false.
        for (i in 0 until exoPlayer.rendererCount) {
            if (exoPlayer.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                parameters.setRendererDisabled(i, !enabled)
            }
        }
        selector.setParameters(parameters)
    }

    fun hideNavigationMenu() {
        baseActivity?.hideNavigationMenu()
    }

    fun showNavigationMenu() {
        baseActivity?.showNavigationMenu()
    }

    /**
     * Retry runs both requests again.
     */
    fun onNetworkErrorRetry() {
        loadGuide()
    }
}
