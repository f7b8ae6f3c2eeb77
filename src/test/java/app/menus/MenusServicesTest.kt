package app.menus

import ads.AdManager
import ads.tracking.AccessLevel
import analytics.bridge.FlicastJWBridge
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.analytics.FliAnalytics
import app.analytics.event.AdEvent
import app.analytics.event.ChromeCastEvent
import app.analytics.event.PlaybackEvent
import app.base.MainApplication
import app.core.obj
import app.core.publishConfig
import app.core.settle
import app.menus.MenusTestSupport.json
import app.video.model.ContentItem2
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.floatleft.flicore.services.CleanerService
import tv.floatleft.flicore.services.FirebaseService
import tv.floatleft.flicore.ui.MobileActivity

/** The background side of the menus area: analytics to the stub server, push messages, the cleaner. */
@RunWith(RobolectricTestRunner::class)
class MenusServicesTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication

    @Test
    fun analyticsEventsReachTheBridgesAndTheStubServer() {
        MenusTestSupport.startStubServer()
        publishConfig(app) {
            obj("analytics").obj("providers").apply {
                add("google", json("accounts" to listOf(json("id" to "UA-1", "tag" to "flicast_ga", "enabled" to true)),
                    "customDimensionMap" to json("cd1" to "publisher")))
                add("jwReseller", json("baseURL" to "127.0.0.1:8089/jw", "packageName" to "app", "trackingIds" to listOf("jw-1")))
            }
        }
        // The start's own call registers the GA bridge; ClientApp adds the JW one for a configured reseller.
        app.initRemoteConfig()
        FliAnalytics.registerBridge("flicast_jw", FlicastJWBridge(listOf("jw-1"), "publisher"))

        FliAnalytics.reportAdapter.setTitle("Options").setPath("/Options").track()
        FliAnalytics.configAdapter.mediaItem = ContentItem2(id = "c1", title = "Pilot")
        // the ad event is about the same item, as the player screen sets it (the VAST bridge reads it)
        FliAnalytics.sessionAdapter.mediaItem = FliAnalytics.configAdapter.mediaItem
        FliAnalytics.configAdapter.start("Pilot", "Drama", 60_000)
        FliAnalytics.configAdapter.trackEvent(PlaybackEvent.PlaybackType.PlayerLoaded)
        FliAnalytics.sessionAdapter.send(AdManager.AdType.Preroll, AdEvent.Type.Start)
        FliAnalytics.setAuthenticationStatus(AccessLevel.AUTHENTICATED)
        FliAnalytics.start()
        FliAnalytics.track(ChromeCastEvent("Connect"))

        val wanted = listOf("dp=%2FOptions", "ec=Video", "ec=Auth", "ec=ChromeCast", "/jw/v1/jwplayer6/ping.gif", "/jw/v1/clienta/ping.gif")
        settle({ MenusTestSupport.hits().let { hits -> wanted.all { hits.contains(it) } } }, 10_000)
        val hits = MenusTestSupport.hits()
        wanted.forEach { assertTrue("$it missing in\n$hits", hits.contains(it)) }
        assertTrue(hits.contains("tid=UA-1"))
    }

    @Test
    fun pushMessageIsShownAndItsTapOpensTheApp() {
        val notification = receivePush()
        assertEquals("New episode", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Pilot is out", notification.extras.getString(Notification.EXTRA_TEXT))
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MobileActivity::class.java.name, tap.component!!.className)
    }

    @Test
    fun cleanerHandsOnTheTrackedItemAndStopsWhenTheTaskIsRemoved() {
        publishConfig(app) {}
        val cleaner = Robolectric.buildService(CleanerService::class.java).create().startCommand(0, 1).get()
        FliAnalytics.configAdapter.mediaItem = ContentItem2(id = "c1", title = "Pilot")
        // the ad event is about the same item, as the player screen sets it (the VAST bridge reads it)
        FliAnalytics.sessionAdapter.mediaItem = FliAnalytics.configAdapter.mediaItem
        cleaner.onTaskRemoved(Intent())
        assertNull(FliAnalytics.configAdapter.mediaItem)
        settle(millis = 3_500)
        assertTrue(shadowOf(cleaner).isStoppedBySelf)
    }

    @Test
    fun pushMessageWhoseImageIsMissingIsStillShown() {
        MenusTestSupport.startStubServer()
        val notification = receivePush("http://127.0.0.1:${MenusTestSupport.PORT}/content/media/missing.png")
        assertEquals("New episode", notification.extras.getString(Notification.EXTRA_TITLE))
    }

    /** Hands the push service a "New episode" message, with [image] as its picture, and answers its one notification. */
    private fun receivePush(image: String? = null): Notification {
        val service = Robolectric.setupService(FirebaseService::class.java)
        val message = RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "New episode")
            putString("gcm.n.body", "Pilot is out")
            image?.let { putString("gcm.n.image", it) }
        })
        // The service loads the large icon blocking, as it does off the main thread.
        val receiving = Thread { service.onMessageReceived(message) }.apply { start() }
        settle({ !receiving.isAlive }, 10_000)
        return shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
    }
}
