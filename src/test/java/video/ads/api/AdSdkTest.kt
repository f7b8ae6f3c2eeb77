package video.ads.api

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.VideoView
import app.ad.control.web.VpaidAdController
import app.ad.control.web.WebAdView
import app.core.resetCore
import app.core.settle
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventListener
import com.brightcove.player.model.CuePoint
import com.spotxchange.v3.view.SpotXActivity
import ads.player.ui.FrameAd
import ads.vast.VastResponse
import ad.webview.finder.AdTrackerFactory
import ad.webview.finder.FetchTask
import ad.webview.finder.SessionManager2
import ad.webview.finder.State
import android.webkit.WebView
import android.webkit.WebViewClient
import media.ads.sdk.mediation.brightcove.CuePointAdPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** J13: the ad SDK's VAST search against the stub server, its ad views and beacons. */
/** The ad SDK's URLs are settings, so these tests use a port of their own beside other test JVMs. */
private const val PORT = 8389

/**
 * Each ad SDK test starts from the shipped config and the stub server; the SDK keeps its context
 * in a static, so it starts afresh with its VAST search pointed at the stub server.
 */
internal fun startAdSdk(app: Context) {
    resetCore(app)
    StubServer.start(PORT)
    StubServer.adsdkBeacons.clear()
    // a break that an earlier test asked for but never played is not this test's
    SpotXActivity.f.clear()
    VideoAdSdk.sdk = null
    VideoAdSdk.init(app)
    VideoAdSdk.setString("spot_market_request.vast_search_url", "http://127.0.0.1:$PORT/adsdk/search/")
}

@RunWith(RobolectricTestRunner::class)
class AdSdkTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = startAdSdk(app)

    private fun titles(adBreak: AdBreak) = adBreak.ads.map { it.adId }

    private fun findView(view: View, type: Class<out View>): View =
        if (type.isInstance(view)) view else (0 until (view as ViewGroup).childCount).firstNotNullOf {
            runCatching { findView(view.getChildAt(it), type) }.getOrNull()
        }

    @Test
    fun countAndDurationSearchesFillTheBreak() {
        val one = VideoAdSdk.createRequest("sdkdemo").requestCount(1).get(10, TimeUnit.SECONDS)
        assertEquals(listOf("Demo ad one"), titles(one))
        // 30 s takes both ads (15 + 10); the next search, for the 5 s left, finds none that fit.
        val thirty = VideoAdSdk.createRequest("sdkdemo").requestDuration(30.0).get(10, TimeUnit.SECONDS)
        assertEquals(listOf("Demo ad one", "Demo ad two (VPAID)"), titles(thirty))
        assertEquals(25.0, thirty.totalDuration, 0.0)
        assertEquals(listOf("Demo ad one"), titles(VideoAdSdk.createRequest("sdkdemo").requestDuration(20.0).get(10, TimeUnit.SECONDS)))
        // A wrapper is followed to its inline ad, which keeps the wrapper's impression as well.
        val wrapped = VideoAdSdk.createRequest("sdkwrapper").requestSingle().get(10, TimeUnit.SECONDS)
        assertEquals(listOf("Wrapped ad"), titles(wrapped))
        assertTrue(wrapped.ads[0].source.impressions.any { it.endsWith("ad=demo-3-wrapper") })
    }

    @Test
    fun aVastDurationWithMillisecondsCountsItsWholeSeconds() {
        val vast = VastResponse.parseString("""<VAST version="3.0"><Ad id="ms"><InLine><Creatives><Creative><Linear>
            <Duration>00:00:15.500</Duration></Linear></Creative></Creatives></InLine></Ad></VAST>""")
        assertEquals(15.0, vast.inlineAds.first().totalDuration, 0.0)
    }

    @Test
    fun linearThenVpaidAdWithSkipButtonInAFrame() {
        VideoAdSdk.setString("skippableTime", "5")
        val adBreak = VideoAdSdk.createRequest("sdkdemo").requestDuration(30.0).get(10, TimeUnit.SECONDS)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val frame = FrameLayout(activity).also { activity.setContentView(it) }
        FrameAd(adBreak, frame).play()
        settle({ StubServer.adsdkBeacons.any { it.startsWith("start?ad=demo-1") } }, 5000)
        shadowOf(findView(frame, VideoView::class.java) as VideoView).onCompletionListener.onCompletion(MediaPlayer())
        settle({ frame.getChildAt(0) is WebAdView })

        // The VPAID page reports through the SDK's bridge; past the skip offset the close button
        // shows, and a tap on it skips the ad and ends the break.
        val webAd = frame.getChildAt(0) as WebAdView
        assertTrue(shadowOf(webAd.webView).getJavascriptInterface("PollingJavascriptEvaluator") != null)
        val bridge = shadowOf(webAd.webView).getJavascriptInterface("SpotXSDK") as VpaidAdController.VpaidJsBridge
        bridge.onVpaidEvent("AdSkippableStateChange", "true")
        bridge.onVpaidEvent("AdLoaded", "")
        bridge.onVpaidEvent("AdStarted", "")
        bridge.onVpaidEvent("AdRemainingTimeChange", "4")
        settle({ webAd.closeButton.visibility == View.VISIBLE })
        webAd.closeButton.performClick()
        settle({ frame.childCount == 0 })
        assertEquals(0, frame.childCount)
        assertTrue(StubServer.adsdkBeacons.any { it.startsWith("complete?ad=demo-1&t=20") && !it.contains("TIMESTAMP") })
        assertTrue("start?ad=demo-2" in StubServer.adsdkBeacons)
    }

    @Test
    fun brightcoveCuePointPluginPlaysTheBreak() {
        val emitted = mutableListOf<String>()
        val listeners = mutableMapOf<String, EventListener>()
        val emitter = object : EventEmitter {
            override fun on(eventType: String, listener: EventListener) { listeners[eventType] = listener }
            override fun emit(eventType: String) { emitted += eventType }
            override fun emit(eventType: String, properties: MutableMap<String, Any>) { emitted += eventType }
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity).also { activity.setContentView(it) }
        CuePointAdPlugin(emitter, parent, "sdkdemo")

        listeners.getValue("cuePoint").processEvent(Event("cuePoint").apply {
            properties["cue_points"] = arrayListOf(CuePoint("CODE"), CuePoint("AD"))
            properties["original"] = Event("play")
        })
        settle({ "adStarted" in emitted }, 10000)
        assertEquals(listOf("registerPlugin", "willInterruptContent", "adBreakStarted", "adStarted"), emitted.distinct().filter { it != "adProgress" })
        shadowOf(findView(parent, VideoView::class.java) as VideoView).onCompletionListener.onCompletion(MediaPlayer())
        settle({ "willResumeContent" in emitted })
        assertEquals(listOf("adCompleted", "adBreakCompleted", "willResumeContent"), emitted.takeLast(3))
        assertEquals(0, parent.childCount)
    }

    /** J14: the viewability finder finds the web view inside an ad container and tracks it. */
    @Test
    fun viewabilityFinderTracksTheAdWebView() {
        FetchTask.statusUrl = "http://127.0.0.1:$PORT/adsdk/viewability/"
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        val webView = WebView(activity).apply { webViewClient = WebViewClient() }
        container.addView(FrameLayout(activity).apply { addView(webView) })

        // The factory's finder locates the container's one WebView. (Its field search for the
        // WebViewClient cannot run on this JVM, so the tracker itself falls back to a no-op.)
        val factory = AdTrackerFactory(activity)
        assertEquals(webView, AdTrackerFactory.getViewFinder(factory).findWebView(container).get())
        assertTrue(factory.groupTracker(container) != null)
        // The session asks the stub server for the partner's state and turns tracking on.
        settle({ SessionManager2.getSessionState() == State.ON }, 5000)
        assertEquals(State.ON, SessionManager2.getSessionState())
    }
}
