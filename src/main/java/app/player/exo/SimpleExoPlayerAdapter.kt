package app.player.exo

import android.annotation.SuppressLint
import android.content.Context
import android.media.session.MediaSession
import android.net.Uri
import android.os.Handler
import android.util.Log
import app.analytics.Analytics
import app.analytics.PlayerTracker
import app.analytics.event.PlaybackEvent
import app.common.DeviceInfo
import app.common.util.delegate.DelegateHolder
import app.common.util.delegate.LazyFactory
import app.common.util.toMillis
import app.config.InstallInfo
import app.config.getLimitConfig
import app.offline.download.OfflineDownloader
import app.player.control.PlayerControl
import app.player.control.PlayerDelegate
import app.player.control.SessionState
import app.ui.base.BaseActivity
import app.ui.player.dialog.countdown.buildStillWatchingDialog
import app.video.model.ContentItem2
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import f.f.a.b.a2.u
import f.f.a.b.a2.y
import f.f.a.b.b2.r0
import f.f.a.b.c0
import f.f.a.b.f1
import f.f.a.b.i0
import f.f.a.b.o1.a0
import f.f.a.b.o1.p
import f.f.a.b.o1.x
import f.f.a.b.u0
import f.f.a.b.w1.a1
import f.f.a.b.w1.c1
import f.f.a.b.w1.g1.j_2
import f.f.a.b.w1.j0
import f.f.a.b.w1.l0
import f.f.a.b.w1.p0
import f.f.a.b.w1.q_2
import f.f.a.b.y1.i_2
import java.io.File
import java.util.Locale
import kotlin.properties.Delegates

class SimpleExoPlayerAdapter(
  private val context: Context,
  private val playbackEngine: PlayerTracker?) : PlayerControl {

  private val analytics = Analytics.playbackTracker()
  private val delegateHolder: DelegateHolder<PlayerDelegate> = LazyFactory.create()
  override var delegate: PlayerDelegate? by delegateHolder
  private var fallbackDelegate: PlayerDelegate? = null

  private var positionIntervalMs = 1000L

  override var position: Long = 0
  private var savedVolume: Float = 0F
  private var prepared = false
  private var released = false
  private var started = false
  private var playWhenReady = false
  private var paused = false

  private var startPositionMs = 0L
  private var windowIndex = 0
  private lateinit var mediaSession: MediaSession
  private lateinit var mediaSource: j0
  private lateinit var currentContent: ContentItem2

  // Renderer 2 carries the text track; it is switched on and off with the captions flag
  private val closedCaptionsProperty = Delegates.observable(false) { _, _, new ->
    trackSelector.S(trackSelector.m().N(2, !new).a())
  }
  override var closedCaptionsEnabled by closedCaptionsProperty

  // "http.agent" in the config means the system's own user agent
  private val userAgent = getLimitConfig().userAgent?.let {
      if (it == "http.agent") System.getProperty(it) else it
    } ?: r0.k0(context, InstallInfo.appName)

  private val bandwidthMeter = u.b(context).a()
  private val dataSourceFactory = createDataSourceFactory()
  private val httpDataSourceFactory = createHttpDataSourceFactory()
  /**
   * On LAN without mobile data, the adaptive factory is built without the bandwidth meter.
   */
  private val isLegacyDevice = DeviceInfo.isUsingLan(context) && !DeviceInfo.isUsingMobileData(context)
  private val adaptiveTrackFactory = if (isLegacyDevice) f.f.a.b.y1.e_2.d_2() else f.f.a.b.y1.e_2.d_2(bandwidthMeter)
  private var trackSelector = i_2(context, adaptiveTrackFactory)

  private var exoPlayer = createPlayer()
  var player: f1
      get() = exoPlayer
      set(value) {exoPlayer = value}

  private val playerListener = PlayerListener()
  /**
   * Both handlers bind to the looper of the thread that constructs the adapter, so it must be
   * built on a thread with a looper.
   */
  private val handler = Handler()
  private val positionUpdater = Runnable { updatePosition() }
  private val listenerHandler: Handler = Handler()

  private val downloadStore = OfflineDownloader(context)
  private var adsHelper = buildStillWatchingDialog(context)

  override var playbackDelegate: PlayerDelegate?
      get() = fallbackDelegate
      set(value) { fallbackDelegate = value }

  override val duration: Long get() = positionIntervalMs

  override fun prepare() {
    player.f(mediaSource, false, false)
    player.X(true)
  }

  override fun pause() {
    playbackEngine?.pause()
    if (!released) {
      player.X(false)
    }
  }

  override fun play() {
    player.X(true)
  }

  override fun release() {
    // onStateChanged already releases and notifies in state 4, so no final position is reported
    // then.
    if (player.d() != 4) {
      notifySeek(player.currentPosition)
    }

    releasePlayer()
  }

  override fun setPlaybackSpeed(speed: Long) {
    player.s(speed.toMillis())
  }

  override fun seekTo(position: Long) {
    // A negative position falls back to 1000 ms, the initial value.
    positionIntervalMs = if (position >= 0L) position else 1000L
  }

  override fun mute(mute: Boolean) {
    // Only a non-zero volume is saved, so muting twice still restores the level. For example,
    // volume 0.6 is saved and set to 0, a second mute leaves 0.6 saved, and unmuting restores 0.6.
    if (player.volume > 0.0F) {
      savedVolume = player.volume
    }

    if (mute) {
      player.k(0.0F)
    } else {
        player.k(savedVolume)
    }
  }

  override fun initializePlayerForContent(
    content: ContentItem2,
    startPositionMs: Long,
    playWhenReady: Boolean) {
    mediaSession = MediaSession(context, context.packageName)
    mediaSession.isActive = true
    currentContent = content

    playbackEngine?.let {
      val appContext: Context = (this as SimpleExoPlayerAdapter).context
      val bandwidthMeter = u.b(context).a()
      it.initialize(appContext, content, player, bandwidthMeter)
      it.start()
    }

    trackSelector.S(trackSelector.m()
      .d(Locale.getDefault().isO3Language)
      .c(Locale.getDefault().isO3Language)
      .h(true)
      .N(2, !closedCaptionsEnabled)
      .a())
    player.X(playWhenReady)
    player.K(playerListener)
    // buildMediaSource returns null for an unknown format, so such content throws here.
    mediaSource = buildMediaSource(currentContent)!!
    mediaSource.d(listenerHandler, playerListener)
    // attachCaptions may replace the mediaSource field with a merged source, so it runs after the
    // listener is attached to the content source and before preparePlayer, which prepares whatever
    // the field holds.
    attachCaptions(mediaSource, currentContent)
    if (startPositionMs > 0L) {
      this.startPositionMs = startPositionMs
      player.q(windowIndex, startPositionMs)
    }
    // resetPosition is true only when no start position was stored. For example, a start of 30000
    // ms seeks to 30000 and prepares with false, so the seek is kept.
    preparePlayer(isStartAtZero())
    analytics.trackEvent(PlaybackEvent.Player.Loaded)
  }

  private fun onStateChanged(playWhenReady: Boolean, playbackState: Int) {
    when (playbackState) {
      // Reloads the content through the delegate and prepares a fresh source. Nothing happens if
      // the delegate is null or returns no content.
      1 -> loadContent { _, content ->
        content?.let {
          mediaSource = buildMediaSource(it)!!
          mediaSource.d(listenerHandler, playerListener)
          player.j0(mediaSource)
          player.X(true)
          preparePlayer(true)
        }
      }

      2 -> {
        this.playWhenReady = false
        paused = true
        notifyPaused()
        stopPositionUpdates()
      }

      3 -> {
        this.playWhenReady = playWhenReady

        when {
          playWhenReady -> {
            paused = false
            startPositionUpdates()
          }
          else -> stopPositionUpdates()
        }

        when {
          // The first ready-and-playing state reports the start at the stored start position.
          // Later ones report a resume. Ready-but-not-playing reports progress unless a state-2
          // pause is in effect.
          !started && this.playWhenReady -> {
            started = true
            notifyPlayStart(startPositionMs)
          }
          started && this.playWhenReady -> notifyResumed()
          !this.playWhenReady && ! paused -> {
            position = player.currentPosition
            notifyProgress(player.currentPosition)
          }
        }
      }

      // The player is released before listeners hear of the end.
      4 -> {
        this.playWhenReady = false
        releasePlayer()
        notifyEnded()
      }
    }
  }

  private fun loadContent(delegate: (Throwable?, ContentItem2?) -> Unit) {
    this.delegate?.initializeContent(currentContent, delegate)
  }

  private fun notifyPaused() {
    delegate?.onStop()
    fallbackDelegate?.onStop()
  }

  private fun notifyEnded() {
    delegate?.onStart()
    fallbackDelegate?.onStart()
  }

  private fun notifyError(message: String) {
    delegate?.onMessage(message)
    fallbackDelegate?.onMessage(message)
  }

  private fun notifySeek(position: Long) {
    delegate?.onVolume(position)
    fallbackDelegate?.onVolume(position)
  }

  private fun notifyProgress(position: Long) {
    delegate?.onPosition(position)
    fallbackDelegate?.onPosition(position)
  }

  private fun notifyResumed() {
    delegate?.onComplete()
    fallbackDelegate?.onComplete()
  }

  private fun notifyBufferStart(position: Long) {
    delegate?.onDuration(position)
    fallbackDelegate?.onDuration(position)
  }

  private fun notifySeekComplete(position: Long) {
    delegate?.onProgress(position)
    fallbackDelegate?.onProgress(position)
  }

  private fun notifyPlayStart(position: Long) {
    delegate?.onSeek(position)
    fallbackDelegate?.onSeek(position)
  }

  /**
   * An idle timeout pauses playback and shows the still-watching prompt. The context must be a
   * BaseActivity, otherwise the cast throws.
   */
  private fun updatePosition() {
    var showing = false

    if (getLimitConfig().sessionLimit.enabled) {
      val now = System.currentTimeMillis()

      if (now - (context as BaseActivity).lastInteractionTime > getLimitConfig().sessionLimit.idleTimeout.toMillis()) {
        showing = true
        pause()
        val afterDelay = System.currentTimeMillis() + getLimitConfig().sessionLimit.promptDuration.toMillis()
        // The moment the prompt expires, as wall-clock seconds, is passed to the countdown.
        val start = afterDelay / 1000

        (context as BaseActivity).showOverlay(adsHelper.withPositiveButtonAction {
          adsHelper.stopCountdown()
          play()
        }.withNegativeButtonAction {
          adsHelper.stopCountdown()
          release()
          notifyEnded()
        }.startCountdown(start, autoplay = false, showCountdown = true) {
          (context as BaseActivity).exitPlayer()
          release()
          notifyEnded()
        })
      }
    }

    position = player.currentPosition

    // prepared is set by the listener and cleared below, so the seek-complete report goes out once
    // per such event.
    if (prepared) {
      notifySeekComplete(player.currentPosition)
    }

    prepared = false

    // While the prompt is showing, the update loop is not rescheduled. It starts again when state
    // 3 arrives with playback wanted.
    if (!showing) {
      notifyPosition(player.currentPosition)
      handler.postDelayed(positionUpdater, duration)
    }
  }

  private fun notifyPosition(position: Long) {
    delegate?.onBuffering(position)
    fallbackDelegate?.onBuffering(position)
  }

  private fun createPlayer(): f1 =
    f1.b(context).g(trackSelector).a()

  /**
   * The listener is re-added and released is cleared each time a source is prepared.
   */
  private fun preparePlayer(resetPosition: Boolean = true) {
    exoPlayer.f(mediaSource, resetPosition, false)
    released = false
    exoPlayer.K(playerListener)
  }

  /**
   * The window index is read before release so that a later initializePlayerForContent seeks
   * within the same window.
   */
  private fun releasePlayer() {
    stopPositionUpdates()
    playbackEngine?.stop()
    windowIndex = player.T()
    player.release()
    released = true
  }

  private fun createDataSourceFactory(): f.f.a.b.a2.w =
    f.f.a.b.a2.w(context, y(userAgent))

  private fun createHttpDataSourceFactory(): y =
    y(userAgent, 8000, 8000, true)

  private fun buildDashSource(uri: Uri): DashMediaSource =
    DashMediaSource.Factory(j_2.a(httpDataSourceFactory), dataSourceFactory)
      .apply {
        createDrmSessionManager()?.let { c(it) }
      }
      .d(uri)

  /**
   * A DRM manager exists only when both the session UUID and the session id are set. Otherwise
   * sources are built without one.
   */
  private fun createDrmSessionManager(): p<x>? =
    SessionState.getSessionUuid()?.let { uuid ->
    SessionState.getSessionId()?.let { sessionId ->
    f.f.a.b.o1.b0(sessionId, httpDataSourceFactory).let { callback ->
      p.b()
        .g(uuid, a0.k)
        .d(true)
        .a(callback)
      }
    }
  }

  private fun buildHlsSource(
    uri: Uri,
    localSource: Boolean): HlsMediaSource {
    // Downloaded HLS is read through the local data source factory and never gets a DRM manager.
    return if (localSource)
      HlsMediaSource.Factory(dataSourceFactory)
        .g(true)
        .d(uri)
    else HlsMediaSource.Factory(httpDataSourceFactory)
      .apply {
        createDrmSessionManager()?.let { c(it) }
      }
      .d(uri)
  }

    private fun buildProgressiveSource(
    uri: Uri,
    localSource: Boolean): f.f.a.b.w1.r0 =
    if (localSource)
      f.f.a.b.w1.r0.a(dataSourceFactory)
          .d(uri )
    else f.f.a.b.w1.r0.a(httpDataSourceFactory)
      .apply {
        createDrmSessionManager()?.let { c(it) }
      }
      .d(uri)

  private fun attachCaptions(media: j0, content: ContentItem2) {
    val uri = Uri.parse(content.captionsUrl)
    val segment = uri.lastPathSegment

    // When captions are off in the config, absent from the content, or the URL has no file name,
    // no caption source is merged.
    if (!getLimitConfig().captionsEnabled || !content.hasCaptions || segment.isNullOrEmpty()) {
      trackSelector.S(trackSelector.A().a().h(true).a())
    } else {
      // An explicit MIME type wins. Otherwise it comes from the file extension, and an unknown
      // extension attaches no captions. segment is non-empty here because of the check above.
      val type = content.captionsMimeType.takeUnless { it.isNullOrBlank() } ?: subtitleMimeType(segment!!)

      type?.let {
        val format = i0.K(
          null,
          it,
          -1,
          "en")
        val captions = a1.d_2(httpDataSourceFactory)
          .a(uri, format, 0L)
        mediaSource = p0(media, captions)
      }
    }
  }

  private fun subtitleMimeType(name: String): String? = when {
    name.endsWith(".vtt") -> "text/vtt"
    name.endsWith(".srt") -> "application/x-subrip"
    name.endsWith(".dfxp") -> "application/ttml+xml"
    else -> null
  }

  @SuppressLint("DefaultLocale") private fun buildMediaSource(content: ContentItem2): j0? {
    // streamFormat must be non-null. It is lowercased so that "HLS" matches "hls".
    val format = content.media.streamFormat!!.toLowerCase()
    val info = downloadStore.getDownloadInfo(content.id)
    // The download info must hold "downloaded" as a Boolean, or the cast throws.
    val downloaded = info["downloaded"] as Boolean
    var isLocal = false
    var uri = Uri.parse(content.media.url)
    var mediaFormat = format

    if (downloaded) {
      val percentage = info["downloadPercent"] as Int
      val localFile = info["localFilePath"] as String

      // A download is played only when its file exists and it is 100% complete. Otherwise the
      // remote URL and format are used.
      if (downloaded && File(localFile).exists() && percentage == 100) {
        isLocal = true
        uri = Uri.fromFile(File(localFile))
        mediaFormat = info["formatMediaFile"] as String
      }
    }

    return when (mediaFormat) {
      "hls" -> buildHlsSource(uri, isLocal)
      "dash" -> buildDashSource(uri)
      "mp4" -> buildProgressiveSource(uri, isLocal)
      "mp3" -> buildProgressiveSource(uri, isLocal)
      "m4a" -> buildProgressiveSource(uri, isLocal)
      else -> {
        Log.e(TAG, "Unknown media format ($mediaFormat)")
        null
      }
    }
  }

  private inner class PlayerListener : u0.d_2, f.f.a.b.o1.o_2, l0 {
    override fun r(e: Exception) {
      Log.e(TAG, "onDrmSessionManagerError: ", e)
    }

    override fun N(trackGroups: c1, trackSelections: f.f.a.b.y1.o_2) {
      for (i in 0 until player.A()) {
        // Renderer type 3 is the text renderer
        if (3 == player.D0(i)) {
          trackSelector.S(
            trackSelector.m().N(i,
                !closedCaptionsEnabled).a())
        }
      }
    }

    override fun y() {

    }

    override fun m() {

    }

    override fun O() {

    }

    override fun k(
      windowIndex: Int,
      mediaPeriodId: j0.a?,
      loadEventInfo: l0.b?,
      mediaLoadData: l0.c?) {
      playbackEngine?.apply {
        setVolume(mediaLoadData?.c?.o ?: 0)
      }
    }

    override fun B(playWhenReady: Boolean, playbackState: Int) {
      onStateChanged(playWhenReady, playbackState)
    }

    override fun l() {
      prepared = true

      if (!released) {
        notifyBufferStart(player.currentPosition)
      }
    }

    override fun j(error: c0) {
      // Errors are sent only when the activity's reporter is enabled, and those caused by q_2 are
      // never sent.
      if ((context as BaseActivity).errorReporter.isEnabled && error.cause !is q_2) {
        notifyError(when(error.type) {
          0 -> "Source"
          1 -> "Renderer"
          2 -> "Unexpected"
          else -> "Unknown"
        })
      }
    }

  }

  companion object {
    private const val TAG = "SimpleExoPlayerAdapter"
  }

  private fun isStartAtZero() = startPositionMs == 0L

  private fun startPositionUpdates() {
    handler.postDelayed(positionUpdater, duration)
  }

  private fun stopPositionUpdates() {
    // This removes every pending position update, not just the next one.
    handler.removeCallbacks(positionUpdater)
  }
}
