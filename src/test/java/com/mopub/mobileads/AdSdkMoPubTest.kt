/*
 * Drives the ad SDK's rewarded and interstitial adapters through MoPub's manager and adapter
 * classes, then checks the exact callback sequence each one reports. Each test loads an ad, waits
 * until the first listener event lands in the shared events list, then shows it. playLaunchedBreak
 * takes the activity that the show call started, runs it, ends its video and waits for the stub
 * server's beacons. setUp starts the ad SDK and builds a fresh plain Activity, which serves as the
 * launching context, before each test.
 */
package com.mopub.mobileads

import android.app.Activity
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import app.core.settle
import com.mopub.common.MoPubReward
import com.spotxchange.v3.view.SpotXActivity
import f.j.d.g.mopub.InterstitialAdapter
import f.j.d.g.mopub.RewardedVideoAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import video.ads.api.startAdSdk

/**
 * J13 through MoPub 5.10.0: the ad SDK's MoPub adapters, created and called the way MoPub's own
 * custom-event classes do (in this package, where those calls live), load an ad break from the
 * stub server's VAST search, play it in SpotXActivity and report back to MoPub.
 */
@RunWith(RobolectricTestRunner::class)
class AdSdkMoPubTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each listener callback appends one string here, and the assertions compare the whole list,
     * so both the order and the count of callbacks matter; the waits also treat its first entry as
     * the sign that loading has finished.
     */
    private val events = mutableListOf<String>()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        startAdSdk(app)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** Plays the break that the adapter launched: SpotXActivity, then the ad video to its end. */
    private fun playLaunchedBreak() {
        // nextStartedActivity removes the intent that the show call started, so a second call
        // would return a later intent or null.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SpotXActivity::class.java.name, intent.component?.className)
        val host = Robolectric.buildActivity(SpotXActivity::class.java, intent).setup().get()
        // Waits up to 5000 ms for any start beacon before ending the video, so the completion
        // always follows the start of playback.
        settle({ StubServer.adsdkBeacons.any { it.startsWith("start?") } }, 5000)
        // No decoder runs under Robolectric, so completion is fired by calling the listener that
        // the VideoView registered, which its shadow holds.
        shadowOf(findVideo(host.window.decorView)).onCompletionListener.onCompletion(MediaPlayer())
        settle({ host.isFinishing && StubServer.adsdkBeacons.any { it.startsWith("complete?") } }, 5000)
        assertTrue(host.isFinishing)
    }

    /**
     * The search goes depth-first. A view that is neither a VideoView nor a ViewGroup throws on
     * the cast, and runCatching turns that branch into null; firstNotNullOf throws if no child
     * holds a VideoView.
     */
    private fun findVideo(view: View): VideoView =
        view as? VideoView ?: (0 until (view as ViewGroup).childCount).firstNotNullOf {
            runCatching { findVideo(view.getChildAt(it)) }.getOrNull()
        }

    @Test
    fun rewardedVideoLoadsPlaysAndRewards() {
        MoPubRewardedVideoManager.init(activity)
        MoPubRewardedVideoManager.setVideoListener(object : MoPubRewardedVideoListener {
            override fun onRewardedVideoLoadSuccess(adUnitId: String) { events += "loaded $adUnitId" }
            override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) { events += "failed $errorCode" }
            override fun onRewardedVideoStarted(adUnitId: String) { events += "started $adUnitId" }
            override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) { events += "error $errorCode" }
            override fun onRewardedVideoClicked(adUnitId: String) { events += "clicked" }
            override fun onRewardedVideoClosed(adUnitId: String) { events += "closed" }
            override fun onRewardedVideoCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
                events += "rewarded $adUnitIds ${reward.amount} ${reward.label}"
            }
        })
        val adapter = RewardedVideoAdapter()
        val event: CustomEventRewardedAd = adapter
        // These two mappings register the adapter under ad unit unit1 and the key spotx, so the
        // callbacks it raises reach the listener as unit1.
        MoPubRewardedVideoManager.getRewardedAdData()!!.updateAdUnitCustomEventMapping("unit1", adapter, "spotx")
        MoPubRewardedVideoManager.getRewardedAdData()!!.associateCustomEventWithMoPubId(RewardedVideoAdapter::class.java, "spotx", "unit1")

        // The first map holds the local extras, which carry the ad unit. The second holds the
        // server extras: the channel and a reward of 5 coins, which the last assertion expects
        // back.
        event.loadCustomEvent(activity, mutableMapOf<String, Any>("com_mopub_ad_unit_id" to "unit1"),
            mutableMapOf("_channelID" to "sdkdemo", "reward_label" to "coins", "reward_amount" to "5"))
        settle({ events.isNotEmpty() }, 10000)
        assertEquals(listOf("loaded unit1"), events)
        assertTrue(event.isReady)

        event.show()
        playLaunchedBreak()
        assertEquals(listOf("loaded unit1", "started unit1", "rewarded [unit1] 5 coins"), events)
        // The impression URL's cache-busting placeholder must be replaced before the beacon is
        // sent.
        assertTrue(StubServer.adsdkBeacons.any { it.startsWith("impression?ad=demo-1&cb=") && !it.contains("CACHEBUSTING") })
    }

    @Test
    fun interstitialLoadsShowsAndDismisses() {
        val interstitial = MoPubInterstitial(activity, "unit2")
        // This adapter reads the channel from the key channel_id, whereas the rewarded adapter
        // reads it from _channelID.
        val adapter = CustomEventInterstitialAdapter(interstitial, InterstitialAdapter::class.java.name,
            mapOf("channel_id" to "sdkdemo"), 1L, null)
        adapter.setAdapterListener(object : CustomEventInterstitialAdapter.CustomEventInterstitialAdapterListener {
            override fun onCustomEventInterstitialLoaded() { events += "loaded" }
            override fun onCustomEventInterstitialFailed(errorCode: MoPubErrorCode) { events += "failed $errorCode" }
            override fun onCustomEventInterstitialShown() { events += "shown" }
            override fun onCustomEventInterstitialClicked() { events += "clicked" }
            override fun onCustomEventInterstitialImpression() { events += "impression" }
            override fun onCustomEventInterstitialDismissed() { events += "dismissed" }
        })

        adapter.loadInterstitial()
        settle({ events.isNotEmpty() }, 10000)
        assertEquals(listOf("loaded"), events)

        adapter.showInterstitial()
        playLaunchedBreak()
        // Showing adds "shown" and the finished break adds "dismissed", with no impression or
        // click callback between them.
        assertEquals(listOf("loaded", "shown", "dismissed"), events)
    }
}
