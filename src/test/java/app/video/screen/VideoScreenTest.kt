package app.video.screen

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.R
import app.auth.elrara.SubscriptionPrefs
import app.base.MainApplication
import app.content.DataTestSupport.call
import app.core.obj
import app.core.publishConfig
import app.core.resetCore
import app.core.settle
import app.browse.BrowseTestSupport
import app.browse.BrowseTestSupport.cell
import app.browse.BrowseTestSupport.waitForTexts
import app.player.control.DelegatingPlayer
import app.player.exo.SimpleExoPlayerAdapter
import app.prefs.AppPrefs.CaptionsPrefs
import app.prefs.AppPrefs.LastStatusPrefs
import app.springboard.presenter.DetailSpringboardPresenter
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.VideoAdContainer
import app.player.presenter.PlayerPresenter
import ads.AdManager
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.spotxchange.v3.view.SpotXActivity
import com.wealthfront.magellan.support.SingleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.iap.paywall.PaywallScreen
import tv.floatleft.flicore.ui.iap.purchase.google.PurchaseGooglePlaySubscriptionsScreen
import tv.floatleft.flicore.ui.iap.signin.SignInScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import video.ads.api.startAdSdk

/**
 * The player jobs, each on the VideoScreen that the movie page's play button opens, behind a
 * licence the test's own config says is valid, with the stub server answering. No decoder runs
 * under Robolectric, so the player's events are sent through the PlayerDelegate the screen set
 * on its player, as SimpleExoPlayerAdapter sends them.
 */
@RunWith(RobolectricTestRunner::class)
class VideoScreenTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = BrowseTestSupport.prepare()
    }

    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private lateinit var controller: ActivityController<MobileActivity>
    private val navigator get() = SingleActivity.getNavigator()

    @Before
    fun shipped() = resetCore(app)

    private fun start(change: JsonObject.() -> Unit = {}) {
        publish(change)
        controller = Robolectric.buildActivity(MobileActivity::class.java).setup()
        settle()
    }

    private fun movies(): List<ContentItem2> =
        call<ContentItem> { DetailSpringboardPresenter(app.eventTracker, app.session!!).loadCategory(ContentItem(id = "movies"), it) }
            .second!!.content.map { it as ContentItem2 }

    /** The shipped config plays ads: the player jobs other than the ads' turn them off here. */
    private fun publish(change: JsonObject.() -> Unit = {}) =
        publishConfig(app) { addProperty("licenseValidation", true); obj("ads").addProperty("enabled", false); change() }

    /** Opens the movie page of [movie] and presses play there. */
    private fun play(movie: ContentItem2): VideoScreen {
        navigator.goTo(MovieSpringboardScreen(movie))
        settle()
        click(R.id.play_button)
        return navigator.currentScreen() as VideoScreen
    }

    private fun click(id: Int) { controller.get().findViewById<View>(id)!!.performClick(); settle() }

    private fun VideoScreen.player(): DelegatingPlayer =
        VideoScreen::class.java.getDeclaredField("player").let { it.isAccessible = true; it.get(this) as DelegatingPlayer }

    private fun VideoScreen.title() = getView().findViewById<TextView>(R.id.title_txt)!!.text.toString()

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun overlays(screen: VideoScreen) =
        screen.getView().let { v -> (0 until v.childCount).count { v.getChildAt(it) is VideoPlayerView } }

    @Test
    fun moviePagePlayOpensThePlayerWithTheTitle() {
        start()
        val movie = movies()[0]
        val screen = play(movie)
        assertEquals(movie.title, screen.title())
        assertEquals(View.GONE, screen.getView().findViewById<View>(R.id.live_txt)!!.visibility)
        assertSame(screen.player().exoPlayer, screen.getView().findViewById<PlayerView>(R.id.player_view)!!.player)
        screen.player().delegate!!.onPlaybackStarted(0L)
        assertTrue(screen.didBeginPlayback)
    }

    @Test
    fun positionIsSavedOnPauseAndRestoredAfterACrash() {
        start()
        // only a subscriber's titles are unlocked, and locked titles keep no resume position
        SubscriptionPrefs(app).setSubscriptionActive(true)
        val movie = movies()[0]
        val screen = play(movie)
        screen.player().position = 42_000L
        controller.pause()
        var saved = -1L
        app.eventTracker!!.fetchPosition(movie.id) { _, p -> saved = p.position }
        assertEquals(42_000L, saved)
        // BaseActivity's crash restore reads what the screen stored and resumes there, on a
        // visible activity (its resume clears the stored status, so it is read first)
        val stored = LastStatusPrefs(app).getParameters() as String
        controller.resume()
        // coming to the foreground fetched the stub server's config (ads on): this test's again
        publish()
        VideoScreen.restore(navigator, controller.get(), stored)
        settle()
        val restored = navigator.currentScreen() as VideoScreen
        assertEquals(movie.title, restored.title())
        assertEquals(42_000L, VideoScreen::class.java.getDeclaredField("position").let { it.isAccessible = true; it.getLong(restored) })
    }

    @Test
    fun captionsChoiceIsKeptForTheNextVideo() {
        start()
        val screen = play(movies()[0])
        click(R.id.exo_subtitle)
        assertTrue(CaptionsPrefs(app).getCaptionsEnabled())
        assertTrue(screen.player().closedCaptionsEnabled)
        screen.handleBack()
        settle()
        val next = play(movies()[1])
        assertEquals(app.getString(R.string.subtitle_description) + " enabled",
            next.getView().findViewById<View>(R.id.exo_subtitle)!!.contentDescription)
    }

    @Test
    fun endOfVideoGoesToThePaywallUnlessSubscribedThenNextPlays() {
        start()
        play(movies()[0]).player().delegate!!.onVideoComplete()
        settle()
        assertTrue(navigator.currentScreen() is PaywallScreen)

        SubscriptionPrefs(app).setSubscriptionActive(true)
        val screen = play(movies()[0])
        screen.player().delegate!!.onVideoComplete()
        settle()
        assertEquals(movies()[1].title, screen.title())
    }

    @Test
    fun endOfVideoOpensThePurchaseScreenOverHomeForASignedInUserWhoMustBuy() {
        start()
        StubServer.createAccount("ida@example.com", "pw9")
        navigator.goTo(SignInScreen())
        settle()
        controller.get().findViewById<EditText>(R.id.username_input)!!.setText("ida@example.com")
        controller.get().findViewById<EditText>(R.id.password_input)!!.setText("pw9")
        click(R.id.signInBtn)
        settle({ app.clientConfig!!.isAuthenticated && navigator.currentScreen() !is SignInScreen })
        play(movies()[0]).player().delegate!!.onVideoComplete()
        settle()
        assertTrue(navigator.currentScreen() is PurchaseGooglePlaySubscriptionsScreen)
        assertEquals("HomeScreen > [PurchaseGooglePlaySubscriptionsScreen]", navigator.backStackDescription)
    }

    @Test
    fun stillWatchingPromptResumesOnYesAndExitsWhenUnanswered() {
        start {
            obj("video").add("stillWatching", JsonParser.parseString(
                """{"enabled":true,"showDialogAfterInactivitySeconds":60,"closeDialogAfterInactivitySeconds":3}"""))
        }
        // the sample plays for real: the user has just touched the screen, so its own position
        // ticks find no idle minute while the page opens the player
        controller.get().onUserInteraction()
        val screen = play(movies()[0])
        val adapter = DelegatingPlayer::class.java.getDeclaredField("adapter")
            .let { it.isAccessible = true; it.get(screen.player()) as SimpleExoPlayerAdapter }
        val tick = SimpleExoPlayerAdapter::class.java.getDeclaredMethod("updatePosition").apply { isAccessible = true }
        controller.get().lastUserInteraction = 0L
        tick.invoke(adapter)
        // the prompt closes itself after 3 s: run what is due without moving the clock
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(adapter.player.playWhenReady)
        // the prompt is in the activity's dialog container; a tap on "yes" is a user interaction
        controller.get().onUserInteraction()
        controller.get().findViewById<ViewGroup>(R.id.dialog_container)!!.findViewById<View>(R.id.overlayDialogPositiveButton)!!.performClick()
        settle()
        assertTrue(adapter.player.playWhenReady)

        controller.get().lastUserInteraction = 0L
        tick.invoke(adapter)
        settle({ navigator.currentScreen() !is VideoScreen }, 6_000)
        assertFalse(navigator.currentScreen() is VideoScreen)
    }

    @Test
    fun liveErrorRetriesAfterTheIntervalThenReportsTheEnd() {
        start()
        val screen = play(movies()[0].also { it.live = true })
        screen.player().delegate!!.onError("Source")
        settle({ app.getString(R.string.live_event_ended) in texts(screen.getView()) }, 40_000)
        assertTrue(app.getString(R.string.live_event_ended) in texts(screen.getView()))
    }

    @Test
    fun audioFocusIsTakenOnResumeAndGivenBackOnClose() {
        start()
        val screen = play(movies()[0])
        controller.pause().resume()
        // each context has its own AudioManager under Robolectric: the screen asks the activity's
        val audio = shadowOf(controller.get().getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        assertNotNull(audio.lastAudioFocusRequest)
        screen.handleBack()
        assertNotNull(audio.lastAbandonedAudioFocusRequest)
    }

    private fun ads(change: JsonObject.() -> Unit = {}) = start { obj("ads").apply { addProperty("enabled", true); change() } }

    private fun pings(ad: String) = StubServer.vastPings.filter { it.endsWith("?ad=$ad") }.map { it.removePrefix("/vast/track/").substringBefore("?") }

    private val quartilePings = listOf("impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete")

    /** The running ad plays through its 10 s, as the ad player reports it. */
    private fun playAdToItsEnd() = AdManager.adAdapter.delegate!!.run {
        onPlaybackStarted(0L)
        for (position in listOf(2_500L, 5_000L, 7_500L)) onPositionChanged(position)
        onVideoComplete()
    }

    @Test
    fun titleFromAHomeCellPlaysTheConfiguredPrerollInTheOverlayWithItsPingsThenTheContent() {
        ads()
        StubServer.vastPings.clear()
        waitForTexts("Free Ride")
        cell("Free Ride").performClick()
        settle({ (navigator.currentScreen() as? VideoScreen)?.let { overlays(it) } == 1 }, 10_000)
        val screen = navigator.currentScreen() as VideoScreen
        assertEquals(1, overlays(screen))
        playAdToItsEnd()
        settle({ pings("preroll-1").containsAll(quartilePings) && overlays(screen) == 0 }, 5_000)
        for (ping in quartilePings) assertEquals(ping, 1, pings("preroll-1").count { it == ping })
        assertEquals(0, overlays(screen))
        assertTrue(screen.player().exoPlayer!!.playWhenReady)
    }

    @Test
    fun adAndPlayerAnalyticsEventsReachTheVastBridgeWhichPingsTheServer() {
        // a preroll behind a VAST wrapper
        ads { addProperty("preRollUrl", "http://127.0.0.1:8089/vast/wrapper.xml") }
        StubServer.vastPings.clear()
        val screen = play(movies()[0])
        settle({ overlays(screen) == 1 }, 5_000)
        // the ad's start event fires its start and impression URLs
        AdManager.adAdapter.delegate!!.onPlaybackStarted(0L)
        // leaving during the ad stops the ad player: its Exit playback event fires the close URL
        screen.handleBack()
        settle({ StubServer.vastPings.any { "/close" in it } }, 5_000)
        assertTrue(StubServer.vastPings.any { it.startsWith("/vast/track/start?ad=preroll-1") })
        assertTrue(StubServer.vastPings.any { it.startsWith("/vast/track/impression?ad=preroll-1") })
        assertTrue(StubServer.vastPings.any { it.startsWith("/vast/track/close?ad=preroll-1") })
    }

    @Test
    fun feedMidrollPausesTheContentAtItsCueForItsAdAndContentResumesAfter() {
        ads { addProperty("preRollUrl", "") }
        StubServer.vastPings.clear()
        // Free Ride's feed gives a cue at 20 s
        val screen = play(movies()[0])
        // the cue matches one whole second of position: ticks every 200 ms land in it however the
        // test clock steps (opening the page plays at most 15 s)
        screen.player().setUpdateInterval(200L)
        settle({ overlays(screen) == 1 }, 10_000)
        assertEquals(1, overlays(screen))
        assertFalse(screen.player().exoPlayer!!.playWhenReady)
        assertEquals(20L, screen.player().position / 1000)
        playAdToItsEnd()
        settle({ overlays(screen) == 0 && screen.player().exoPlayer!!.playWhenReady && pings("mid-1").containsAll(quartilePings) }, 5_000)
        for (ping in quartilePings) assertEquals(ping, 1, pings("mid-1").count { it == ping })
        assertTrue(screen.player().exoPlayer!!.playWhenReady)
        assertTrue(screen.player().position >= 20_000L)
    }

    @Test
    fun anUnknownVastUrlLetsTheContentPlay() {
        ads { addProperty("preRollUrl", "http://127.0.0.1:8089/vast/unknown.xml") }
        val screen = play(movies()[0])
        settle({ runCatching { screen.player().exoPlayer!!.playWhenReady }.getOrDefault(false) }, 5_000)
        assertEquals(0, overlays(screen))
        assertTrue(screen.player().exoPlayer!!.playWhenReady)
    }

    /** Plays a movie whose preroll is an ad break of the ad SDK; gives its ad activity and MP4 overlay. */
    private fun sdkPreroll(): Pair<SpotXActivity, VideoAdContainer> {
        startAdSdk(app)
        start { obj("ads").apply { addProperty("enabled", true); addProperty("channelId", "sdkdemo"); addProperty("count", 1) } }
        // ClientApp installs the ad SDK's adapter at start when the ads config names a channel;
        // this app started under the shipped config, so it is installed here as ClientApp does
        AdManager.adAdapter = PlayerPresenter()
        AdManager.initialize(app)
        // the title's preroll cue (the shipped preRollUrl) asks the SDK for its break
        play(movies()[0])
        // the break comes from the SDK's search and plays in the SDK's ad activity
        settle({ shadowOf(controller.get()).peekNextStartedActivity() != null }, 10_000)
        val host = Robolectric.buildActivity(SpotXActivity::class.java, shadowOf(controller.get()).nextStartedActivity).setup().get()
        settle({ StubServer.adsdkBeacons.any { it.startsWith("start?ad=demo-1") } }, 5_000)
        return host to host.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as VideoAdContainer
    }

    /** The ad activity ends and the content plays on the player screen. */
    private fun assertContentPlaysAfter(host: SpotXActivity) {
        settle({ host.isFinishing && runCatching { (navigator.currentScreen() as VideoScreen).player() }.isSuccess })
        assertTrue(host.isFinishing)
        assertNotNull((navigator.currentScreen() as VideoScreen).player().exoPlayer)
    }

    @Test
    fun adSdkMp4AdPlaysInItsOverlayWhoseCloseButtonComesAfterTheSkipDelay() {
        val (host, overlay) = sdkPreroll()
        assertTrue(shadowOf(overlay.videoView).videoPath.endsWith("/adsdk/media/demo-1.mp4"))
        assertTrue(overlay.closeButton.visibility != View.VISIBLE)
        // the app's skip offset is 0 s: once the ad's playhead moves on, the close button shows
        overlay.videoView.seekTo(500)
        settle({ overlay.closeButton.visibility == View.VISIBLE }, 5_000)
        assertEquals(View.VISIBLE, overlay.closeButton.visibility)
        overlay.closeButton.performClick()
        assertContentPlaysAfter(host)
    }

    @Test
    fun adSdkAdPlayedToItsEndGoesOnToTheContentAndTheMidrollCueGetsTheNextBreak() {
        val (host, overlay) = sdkPreroll()
        shadowOf(overlay.videoView).onCompletionListener.onCompletion(MediaPlayer())
        assertContentPlaysAfter(host)
        // Free Ride's feed gives a cue at 20 s: the SDK's next break is asked for there
        val screen = navigator.currentScreen() as VideoScreen
        screen.player().setUpdateInterval(200L)
        settle({ shadowOf(controller.get()).peekNextStartedActivity() != null }, 30_000)
        assertTrue(shadowOf(controller.get()).nextStartedActivity.component!!.className.endsWith("SpotXActivity"))
        assertEquals(20L, screen.player().position / 1000)
    }
}
