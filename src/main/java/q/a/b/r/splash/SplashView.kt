/*
 * Shows a configured image, GIF or video over the app, then fades out and empties itself. The init
 * block picks the media path from the theme config. Images and GIFs start the fade timer at once,
 * while video sets the delay to zero and fades when the player idles, ends or fails. The player is
 * built in setupVideo and released either when the fade ends or when the view detaches, whichever
 * comes first.
 */
package q.a.b.r.splash

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.widget.ImageView
import android.widget.RelativeLayout
import app.R
import app.base.AppResources
import app.config.getAuthConfig
import app.config.getThemeConfig
import app.ads.util.ui.handler.delay.DelayedRunner
import app.ads.util.loadSrc
import app.logging.logPrint
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import java.io.File

/**
 * Custom view to display the splash screen over the top of the app and fade it out when either
 * the video ends or a timer runs out.
 */
class SplashView constructor(
    ctx: Context
) : RelativeLayout(ctx) {

    companion object {
        const val TAG = "SplashView"
    }

    private val ctx: Context = ctx
    val activity = ctx as Activity
    private var displayDuration: Long = getThemeConfig().splashView.delayInterval

    /**
     * Created in init when it does not exist yet.
     */
    private val resourcesPath: String = context.filesDir.absolutePath + "/resources"
    private var player: SimpleExoPlayer? = null

    enum class SplashMediaType {
        Image, Video, Gif
    }

    enum class ShowFrequency {
        OncePerDay, OnEveryLaunch
    }

    init {
        if (!File(resourcesPath).exists()) {
            File(resourcesPath).mkdirs()
        }

        inflate(ctx, AppResources.Layout.splash_overlay, this)
        val image = findViewById<ImageView>(AppResources.ViewIds.splash_image)
        // Without a splash image view in the inflated layout, nothing is shown, no player is built
        // and no fade is scheduled.
        if (image != null) {
            when (getThemeConfig().splashView.resourceFormat) {
                SplashMediaType.Video -> {
                    // we also trigger a fade when the video ends or reaches an error.
                    // the duration is set to zero, so that it will complete when the video does
                    displayDuration = 0L
                    findViewById<PlayerView>(AppResources.ViewIds.splash_player)?.visibility =
                        VISIBLE
                    setupVideo()
                }
                SplashMediaType.Image -> {
                    image.visibility = VISIBLE
                    // A null resource URL leaves the image empty, but the fade still runs after
                    // displayDuration.
                    getThemeConfig().splashView.resourceUrl?.let { image.loadSrc(it) }
                    fadeOut()
                }
                SplashMediaType.Gif -> {
                    image.visibility = VISIBLE
                    getThemeConfig().splashView.resourceUrl?.let { image.loadSrc(it) }
                    fadeOut()
                }
            }
        }
    }

    /**
     * Posts the fade after displayDuration through DelayedRunner. The alpha animation lasts 1000
     * ms, then the view drops its children and releases any player. Every call schedules its own
     * run, and player is nulled after release, so later runs or detachment skip releasing it
     * again.
     */
    private fun fadeOut() {
        DelayedRunner(Handler(), displayDuration) {
            animate()
                .setDuration(1000L)
                .alpha(0f)
                .withEndAction {
                    removeAllViewsInLayout()
                    player?.release()
                    player = null
                }
                .start()
        }
    }

    private fun setupVideo() {
        player = SimpleExoPlayer.Builder(context).build()
        val playerView =
            findViewById<PlayerView>(AppResources.ViewIds.splash_player)
        playerView.player = player
        // Hides the playback controls so the splash shows no transport UI.
        findViewById<PlayerView>(R.id.splash_player).hideController()

        val dataSourceFactory = DefaultDataSourceFactory(ctx, Util
            .getUserAgent(ctx, getAuthConfig().appName))
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(getThemeConfig().splashView.resourceUrl))

        player?.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // ExoPlayer also reports STATE_IDLE for a stopped or failed player, so a normal
                // end and a failure both start the fade here.
                if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
                    fadeOut()
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                error.message?.let { it.logPrint("${TAG}: ERROR:") }
                fadeOut()
            }
        })

        // The listener is attached before prepare, so the first state changes are not missed.
        // Playback starts as soon as the source is ready.
        player?.prepare(videoSource)
        player?.setPlayWhenReady(true)
    }

    /**
     * Covers leaving the window before the fade ends. Nulling player keeps the fade end action
     * from releasing it a second time.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        player?.release()
        player = null
    }
}
