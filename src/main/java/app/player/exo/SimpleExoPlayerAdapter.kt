/*
 * Wraps an ExoPlayer `SimpleExoPlayer` behind `PlayerControl` and turns its callbacks into
 * `PlayerDelegate` calls. `initializePlayerForContent` must run first, because it sets the
 * lateinit media session, content and media source that `resume` and the IDLE reload path read. It
 * builds a local or remote HLS, DASH or progressive source, adds DRM when a session is set and
 * merges in sidecar captions, then prepares the player. Player state changes drive a `Handler`
 * loop that reports position on each tick and may pause for a still-watching dialog. Every
 * notification goes to `delegate` first, then to `fallbackDelegate`.
 */
package app.player.exo

import android.annotation.SuppressLint
import android.content.Context
import android.media.session.MediaSession
import android.net.Uri
import android.os.Handler
import android.util.Log
import app.analytics.FliAnalytics
import app.analytics.PlayerTracker
import app.analytics.event.PlaybackEvent
import app.common.DeviceInfo
import app.view.delegate.DelegateHolder
import app.view.delegate.weakLazy
import app.ads.util.toMillis
import app.config.authConfig as InstallInfo
import app.config.getVideoConfig
import app.offline.download.OfflineDownloader
import app.player.control.PlayerControl
import app.player.control.PlayerDelegate
import app.player.control.SessionState
import app.ui.base.BaseActivity
import app.ui.overlay.buildStillWatchingDialog
import app.video.model.ContentItem2
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import java.io.File
import java.util.Locale
import kotlin.properties.Delegates

/**
 * Holds one player, one track selector and one media session at a time, and replaces the session
 * on each `initializePlayerForContent`.
 */
class SimpleExoPlayerAdapter(
  private val context: Context,
  private val playbackEngine: PlayerTracker?) : PlayerControl {

  /**
   * Used here only to log the PlayerLoaded event after each content initialization.
   */
  private val analytics = FliAnalytics.configAdapter
  private val delegateHolder: DelegateHolder<PlayerDelegate> = weakLazy()
  /**
   * Reads and writes go through `delegateHolder`, while `fallbackDelegate` below is a plain field
   * exposed as `playbackDelegate`.
   */
  override var delegate: PlayerDelegate? by delegateHolder
  private var fallbackDelegate: PlayerDelegate? = null

  /**
   * Period of the position loop in milliseconds, read through `updateInterval`.
   */
  private var positionIntervalMs = 1000L

  /**
   * Refreshed on every position tick, and also when the player is ready but not playing.
   */
  override var position: Long = 0
  /**
   * Last nonzero volume, put back by `mute(false)`.
   */
  private var savedVolume: Float = 0F
  /**
   * Set by `onSeekProcessed` and cleared by the next `updatePosition`, so each processed seek
   * yields one `onSeekProcessed` callback on the next tick.
   */
  private var prepared = false
  /**
   * True from `releasePlayer` until `preparePlayer`; `pause` and `onSeekProcessed` skip player
   * work while it is set.
   */
  private var released = false
  private var started = false
  private var playWhenReady = false
  private var paused = false

  private var startPositionMs = 0L
  /**
   * Saved in `releasePlayer` and used as the window for the initial seek in
   * `initializePlayerForContent`.
   */
  private var windowIndex = 0
  private lateinit var mediaSession: MediaSession
  private lateinit var mediaSource: MediaSource
  private lateinit var currentContent: ContentItem2

  // Renderer 2 carries the text track; it is switched on and off with the captions flag
  private val closedCaptionsProperty = Delegates.observable(false) { _, _, new ->
    trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(2, !new).build())
  }
  override var closedCaptionsEnabled by closedCaptionsProperty

  // "http.agent" in the config means the system's own user agent
  private val userAgent = getVideoConfig().forcedUserAgent?.let {
      if (it == "http.agent") System.getProperty(it) else it
    } ?: Util.getUserAgent(context, InstallInfo.appName)

  private val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
  /**
   * Both factories read `userAgent`, so they must stay declared below it; property initializers
   * run top to bottom.
   */
  private val dataSourceFactory = createDataSourceFactory()
  private val httpDataSourceFactory = createHttpDataSourceFactory()
  /**
   * True only on a LAN connection with no mobile data.
   */
  private val isLegacyDevice = DeviceInfo.isUsingLan(context) && !DeviceInfo.isUsingMobileData(context)
  private val adaptiveTrackFactory = if (isLegacyDevice) AdaptiveTrackSelection.Factory() else AdaptiveTrackSelection.Factory() // 2.14 has no Factory(BandwidthMeter): the player's meter serves both
  private var trackSelector = DefaultTrackSelector(context, adaptiveTrackFactory)

  /**
   * `createPlayer` reads `trackSelector`, so this line must stay below the selector's declaration.
   */
  private var exoPlayer = createPlayer()
  var player: SimpleExoPlayer
      get() = exoPlayer
      set(value) {exoPlayer = value}

  private val playerListener = PlayerListener()
  /**
   * The no-argument `Handler` binds to the looper of the constructing thread, so position ticks
   * run on that thread.
   */
  private val handler = Handler()
  private val positionUpdater = Runnable { updatePosition() }
  /**
   * Delivers media source load events to `playerListener`.
   */
  private val listenerHandler: Handler = Handler()

  private val downloadStore = OfflineDownloader(context)
  /**
   * Built once and reused for every still-watching prompt.
   */
  private var adsHelper = buildStillWatchingDialog(context)

  override var playbackDelegate: PlayerDelegate?
      get() = fallbackDelegate
      set(value) { fallbackDelegate = value }

  override fun setEventListener(delegate: PlayerDelegate?) {
    this.delegate = delegate
  }

  override fun setAdDelegate(delegate: PlayerDelegate?) {
    playbackDelegate = delegate
  }

  override val updateInterval: Long get() = positionIntervalMs

  /**
   * Re-prepares the same source without resetting position or state, so playback continues from
   * where it was.
   */
  override fun resume() {
    player.prepare(mediaSource, false, false)
    player.setPlayWhenReady(true)
  }

  /**
   * The tracker is paused even after release, but the player is touched only while not released.
   */
  override fun pause() {
    playbackEngine?.pause()
    if (!released) {
      player.setPlayWhenReady(false)
    }
  }

  override fun play() {
    player.setPlayWhenReady(true)
  }

  /**
   * State 4 is ExoPlayer's ended state; `onStopped` carries the position only when playback had
   * not already ended, and the player is released either way.
   */
  override fun stop() {
    if (player.playbackState != 4) {
      notifySeek(player.currentPosition)
    }

    releasePlayer()
  }

  /**
   * The argument is in seconds and is converted with `toMillis` before seeking.
   */
  override fun seekTo(seconds: Long) {
    player.seekTo(seconds.toMillis())
  }

  override fun setUpdateInterval(intervalMs: Long) {
    // A negative interval falls back to 1000 ms, the initial value.
    positionIntervalMs = if (intervalMs >= 0L) intervalMs else 1000L
  }

  /**
   * At volume 0.8, `mute(true)` saves 0.8 and sets 0, and `mute(false)` restores 0.8; a later call
   * while at 0 leaves the saved 0.8 unchanged.
   */
  override fun mute(mute: Boolean) {
    if (player.volume > 0.0F) {
      savedVolume = player.volume
    }

    if (mute) {
      player.setVolume(0.0F)
    } else {
        player.setVolume(savedVolume)
    }
  }

  override fun initializePlayerForContent(
    content: ContentItem2,
    startPositionMs: Long,
    playWhenReady: Boolean) {
    // Releases any session from an earlier call before creating a new one.
    if (::mediaSession.isInitialized) {
      mediaSession.release()
    }
    mediaSession = MediaSession(context, context.packageName)
    mediaSession.isActive = true
    currentContent = content

    // The tracker gets its own new bandwidth meter, not the adapter's field.
    playbackEngine?.let {
      val appContext: Context = (this as SimpleExoPlayerAdapter).context
      val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
      it.attach(appContext, content, player, bandwidthMeter)
      it.start()
    }

    // Prefers audio and text in the device locale's three-letter language code, and keeps captions
    // on renderer 2 in line with the current flag.
    trackSelector.setParameters(trackSelector.buildUponParameters()
      .setPreferredAudioLanguage(Locale.getDefault().isO3Language)
      .setPreferredTextLanguage(Locale.getDefault().isO3Language)
      .setSelectUndeterminedTextLanguage(true)
      .setRendererDisabled(2, !closedCaptionsEnabled)
      .build())
    player.setPlayWhenReady(playWhenReady)
    player.addListener(playerListener)
    // The source is built before `attachCaptions`, which may replace `mediaSource` with a merged
    // source.
    mediaSource = buildMediaSource(currentContent)!!
    mediaSource.addEventListener(listenerHandler, playerListener)
    attachCaptions(mediaSource, currentContent)
    this.startPositionMs = startPositionMs
    // The seek happens before prepare, and `preparePlayer` resets position only when starting at
    // zero. With a start of 30000 ms, the player seeks to 30000 and prepares with `resetPosition`
    // false, so the seek holds.
    if (startPositionMs > 0L) {
      player.seekTo(windowIndex, startPositionMs)
    }
    preparePlayer(isStartAtZero())
    analytics.trackEvent(PlaybackEvent.PlaybackType.PlayerLoaded)
  }

  /**
   * The playback states are ExoPlayer's 1 idle, 2 buffering, 3 ready and 4 ended.
   */
  private fun onStateChanged(playWhenReady: Boolean, playbackState: Int) {
    when (playbackState) {
      // On idle, asks the delegate for content again; when the callback returns an item, the
      // source is rebuilt and playback restarts. A null item or a missing delegate does nothing,
      // and the error argument is ignored.
      1 -> loadContent { _, content ->
        content?.let {
          mediaSource = buildMediaSource(it)!!
          mediaSource.addEventListener(listenerHandler, playerListener)
          player.prepare(mediaSource)
          player.setPlayWhenReady(true)
          preparePlayer(true)
        }
      }

      // Buffering counts as paused: it sends `onBuffering` and halts the position loop.
      2 -> {
        this.playWhenReady = false
        paused = true
        notifyPaused()
        stopPositionUpdates()
      }

      // Ready: the loop runs only while `playWhenReady` is true.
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

      // Ended: releases the player before sending `onVideoComplete`.
      4 -> {
        this.playWhenReady = false
        releasePlayer()
        notifyEnded()
      }
    }
  }

  /**
   * The delegate's callback is passed straight through; nothing happens if no delegate is set.
   */
  private fun loadContent(delegate: (Throwable?, ContentItem2?) -> Unit) {
    this.delegate?.initializeContent(currentContent, delegate)
  }

  /**
   * Each `notify` method below calls the named callback on `delegate`, then on `fallbackDelegate`.
   */
  private fun notifyPaused() {
    delegate?.onBuffering()
    fallbackDelegate?.onBuffering()
  }

  private fun notifyEnded() {
    delegate?.onVideoComplete()
    fallbackDelegate?.onVideoComplete()
  }

  private fun notifyError(message: String) {
    delegate?.onError(message)
    fallbackDelegate?.onError(message)
  }

  /**
   * Sends `onStopped`; called only from `stop`.
   */
  private fun notifySeek(position: Long) {
    delegate?.onStopped(position)
    fallbackDelegate?.onStopped(position)
  }

  /**
   * Sends `onPaused`, from the ready-but-not-playing branch.
   */
  private fun notifyProgress(position: Long) {
    delegate?.onPaused(position)
    fallbackDelegate?.onPaused(position)
  }

  private fun notifyResumed() {
    delegate?.onResumed()
    fallbackDelegate?.onResumed()
  }

  /**
   * Sends `onSeek`, from `onSeekProcessed`.
   */
  private fun notifyBufferStart(position: Long) {
    delegate?.onSeek(position)
    fallbackDelegate?.onSeek(position)
  }

  private fun notifySeekComplete(position: Long) {
    delegate?.onSeekProcessed(position)
    fallbackDelegate?.onSeekProcessed(position)
  }

  private fun notifyPlayStart(position: Long) {
    delegate?.onPlaybackStarted(position)
    fallbackDelegate?.onPlaybackStarted(position)
  }

  /**
   * One tick of the position loop; each tick schedules the next unless the still-watching dialog
   * was shown.
   */
  private fun updatePosition() {
    var showing = false

    if (getVideoConfig().stillWatching.enabled) {
      val now = System.currentTimeMillis()

      // Needs `context` to be a `BaseActivity`. With a threshold of 3600 s, the dialog shows once
      // the last interaction is more than 3,600,000 ms old.
      if (now - (context as BaseActivity).lastUserInteraction > getVideoConfig().stillWatching.showDialogAfterInactivitySeconds.toMillis()) {
        showing = true
        pause()
        val afterDelay = System.currentTimeMillis() + getVideoConfig().stillWatching.closeDialogAfterInactivitySeconds.toMillis()
        // Countdown end time in epoch seconds: now plus the close delay, divided by 1000.
        val start = afterDelay / 1000

        (context as BaseActivity).showDialog(adsHelper.withPositiveButtonAction {
          adsHelper.stopCountdown()
          play()
        }.withNegativeButtonAction {
          adsHelper.stopCountdown()
          stop()
          notifyEnded()
        }.startCountdown(start, withPresentation = false, showProgress = true) {
          (context as BaseActivity).detachDialogs()
          stop()
          notifyEnded()
        })
      }
    }

    position = player.currentPosition

    if (prepared) {
      notifySeekComplete(player.currentPosition)
    }

    prepared = false

    // While the dialog is up, the loop is not rescheduled, so position reports stop until playback
    // resumes.
    if (!showing) {
      notifyPosition(player.currentPosition)
      handler.postDelayed(positionUpdater, updateInterval)
    }
  }

  private fun notifyPosition(position: Long) {
    delegate?.onPositionChanged(position)
    fallbackDelegate?.onPositionChanged(position)
  }

  private fun createPlayer(): SimpleExoPlayer =
    SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build()

  /**
   * Clears `released` and attaches the listener each time the player is prepared.
   */
  private fun preparePlayer(resetPosition: Boolean = true) {
    exoPlayer.prepare(mediaSource, resetPosition, false)
    released = false
    exoPlayer.addListener(playerListener)
  }

  /**
   * Stops the loop and tracker, and saves the window index before `release`.
   */
  private fun releasePlayer() {
    stopPositionUpdates()
    playbackEngine?.stop()
    windowIndex = player.currentWindowIndex
    player.release()
    if (::mediaSession.isInitialized) {
      mediaSession.release()
    }
    released = true
  }

  /**
   * Wraps the HTTP factory in `DefaultDataSourceFactory`, so it can also open file URIs; local
   * sources use it.
   */
  private fun createDataSourceFactory(): DefaultDataSourceFactory =
    DefaultDataSourceFactory(context, DefaultHttpDataSourceFactory(userAgent))

  /**
   * Uses 8000 ms connect and read timeouts and allows cross-protocol redirects.
   */
  private fun createHttpDataSourceFactory(): DefaultHttpDataSourceFactory =
    DefaultHttpDataSourceFactory(userAgent, 8000, 8000, true)

  /**
   * DASH always loads chunks over HTTP and has no local branch, so a downloaded DASH item still
   * goes through this path.
   */
  private fun buildDashSource(uri: Uri): DashMediaSource =
    DashMediaSource.Factory(DefaultDashChunkSource.Factory(httpDataSourceFactory), dataSourceFactory)
      .apply {
        createDrmSessionManager()?.let { setDrmSessionManager(it) }
      }
      .createMediaSource(uri)

  /**
   * Returns null unless both the session UUID and session ID are set. The session ID is passed as
   * the license URL of the HTTP DRM callback, with multiple sessions allowed.
   */
  private fun createDrmSessionManager(): DefaultDrmSessionManager? =
    SessionState.sessionUuid?.let { uuid ->
    SessionState.sessionId?.let { sessionId ->
    HttpMediaDrmCallback(sessionId, httpDataSourceFactory).let { callback ->
      DefaultDrmSessionManager.Builder()
        .setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
        .setMultiSession(true)
        .build(callback)
      }
    }
  }

  private fun buildHlsSource(
    uri: Uri,
    localSource: Boolean): HlsMediaSource {
    // Local HLS gets chunkless preparation and no DRM; remote HLS gets DRM when a session is
    // available.
    return if (localSource)
      HlsMediaSource.Factory(dataSourceFactory)
        .setAllowChunklessPreparation(true)
        .createMediaSource(uri)
    else HlsMediaSource.Factory(httpDataSourceFactory)
      .apply {
        createDrmSessionManager()?.let { setDrmSessionManager(it) }
      }
      .createMediaSource(uri)
  }

    private fun buildProgressiveSource(
    uri: Uri,
    localSource: Boolean): ProgressiveMediaSource =
    if (localSource)
      ProgressiveMediaSource.Factory(dataSourceFactory)
          .createMediaSource(uri )
    else ProgressiveMediaSource.Factory(httpDataSourceFactory)
      .apply {
        createDrmSessionManager()?.let { setDrmSessionManager(it) }
      }
      .createMediaSource(uri)

  /**
   * Returns early unless embedded captions are enabled, the content has valid captions and the URL
   * has a last path segment. In that case it only allows text tracks with an undetermined
   * language.
   */
  private fun attachCaptions(media: MediaSource, content: ContentItem2) {
    val uri = Uri.parse(content.captionsUrl)
    val segment = uri.lastPathSegment

    if (!getVideoConfig().embeddedCaptions || !content.hasValidCaptions() || segment.isNullOrEmpty()) {
      trackSelector.setParameters(trackSelector.parameters.buildUpon().setSelectUndeterminedTextLanguage(true).build())
    } else {
      // The content's MIME type wins when set; otherwise the file extension decides, so "subs.vtt"
      // gives text/vtt and "subs.ass" gives null, which adds no captions.
      val type = content.captionsMimeType.takeUnless { it.isNullOrBlank() } ?: subtitleMimeType(segment!!)

      type?.let {
        // The caption format is always labeled "en", whatever the file holds.
        val format = Format.createTextSampleFormat(
          null,
          it,
          -1,
          "en")
        val captions = SingleSampleMediaSource.Factory(httpDataSourceFactory)
          .createMediaSource(uri, format, 0L)
        // Replaces the field with the merged source, so the source prepared afterward carries the
        // captions.
        mediaSource = MergingMediaSource(media, captions)
      }
    }
  }

  private fun subtitleMimeType(name: String): String? = when {
    name.endsWith(".vtt") -> "text/vtt"
    name.endsWith(".srt") -> "application/x-subrip"
    name.endsWith(".dfxp") -> "application/ttml+xml"
    else -> null
  }

  /**
   * A downloaded item is played locally only when its file exists and the percentage is exactly
   * 100. The downloaded format is used as stored, while the remote format is lowercased, so "HLS"
   * becomes "hls". Any other format is logged and returns null.
   */
  @SuppressLint("DefaultLocale") private fun buildMediaSource(content: ContentItem2): MediaSource? {
    val format = content.videoInfo.format!!.toLowerCase()
    val info = downloadStore.getDownloadInfo(content.id)
    // Anything but a Boolean true under "downloaded" counts as not downloaded.
    val downloaded = info["downloaded"] as? Boolean ?: false
    var isLocal = false
    var uri = Uri.parse(content.videoInfo.url)
    var mediaFormat = format

    if (downloaded) {
      // When `downloaded` is true, this expects `downloadPercent` to be an `Int` and
      // `localFilePath` to be a `String`.
      val percentage = info["downloadPercent"] as Int
      val localFile = info["localFilePath"] as String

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

  /**
   * A single instance receives player, DRM and media source events.
   */
  private inner class PlayerListener : Player.EventListener, DrmSessionEventListener, MediaSourceEventListener {
    override fun onDrmSessionManagerError(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, e: Exception) {
      Log.e(TAG, "onDrmSessionManagerError: ", e)
    }

    /**
     * Reapplies the captions flag by renderer type, since track changes may put text on a renderer
     * other than index 2.
     */
    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
      for (i in 0 until player.rendererCount) {
        // Renderer type 3 is the text renderer
        if (3 == player.getRendererType(i)) {
          trackSelector.setParameters(
            trackSelector.buildUponParameters().setRendererDisabled(i,
                !closedCaptionsEnabled).build())
        }
      }
    }

    override fun onDrmKeysLoaded(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {

    }

    override fun onDrmKeysRestored(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {

    }

    override fun onDrmKeysRemoved(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {

    }

    /**
     * Passes the loaded track's bitrate, or 0 when it is missing, to the tracker's `setVolume` as
     * a `Double`.
     */
    override fun onLoadCompleted(
      windowIndex: Int,
      mediaPeriodId: MediaSource.MediaPeriodId?,
      loadEventInfo: LoadEventInfo,
      mediaLoadData: MediaLoadData) {
      playbackEngine?.apply {
        setVolume((mediaLoadData?.trackFormat?.bitrate ?: 0).toDouble())
      }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
      onStateChanged(playWhenReady, playbackState)
    }

    /**
     * The seek is reported right away through `onSeek`, and again as processed on the next
     * position tick.
     */
    override fun onSeekProcessed() {
      prepared = true

      if (!released) {
        notifyBufferStart(player.currentPosition)
      }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
      // Errors are sent only when the activity's reporter is enabled, and those caused by BehindLiveWindowException are
      // never sent.
      if ((context as BaseActivity).errorReporter.isEnabled && error.cause !is BehindLiveWindowException) {
        // Types 0, 1 and 2 are ExoPlayer's source, renderer and unexpected error types; any other
        // type is reported as "Unknown".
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

  /**
   * The first tick comes one interval after this call, and each tick reschedules itself.
   */
  private fun startPositionUpdates() {
    handler.postDelayed(positionUpdater, updateInterval)
  }

  /**
   * Removes any pending tick, which ends the loop.
   */
  private fun stopPositionUpdates() {
    handler.removeCallbacks(positionUpdater)
  }
}
