/*
 * Checks how MobileActivity starts: the licence dialog under the shipped config, the root screen
 * the config picks, the remote config merged over the shipped one, sign-in from stored
 * credentials, foreground tracking, a restore after a killed process, and the in-app updater. Most
 * tests start through startLicensed from CoreTestBase; the first uses start instead, which keeps
 * the config resetCore published, where the licence is refused. Remote config and accounts come
 * from the stub server, so these tests wait with settle on a condition and a timeout.
 */
package app.core

import StubServer
import android.app.Activity
import android.os.Process
import android.view.View
import app.R
import app.browse.BrowseTestSupport
import app.auth.elrara.SubscriptionPrefs
import app.base.MainApplication
import app.common.InAppUpdater
import app.config.FLIConfig
import app.config.getAppInfo
import app.net.Preferences
import app.prefs.AppPrefs.LastStatusPrefs
import app.ui.overlay.OverlayDialog
import app.video.model.ContentItem2
import app.video.screen.VideoScreen
import com.google.gson.JsonObject
import com.wealthfront.magellan.support.SingleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.content.ContentScreen
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.iap.paywall.PaywallScreen

@RunWith(RobolectricTestRunner::class)
class CoreStartTest : CoreTestBase() {

    /**
     * Unlike startLicensed, this publishes nothing: the activity starts with the config resetCore
     * left, where the licence is refused.
     */
    private fun start(): MobileActivity {
        val activity = Robolectric.buildActivity(MobileActivity::class.java).setup().get()
        settle()
        return activity
    }

    @Test
    fun startShowsTheLicenceDialogOverTheShell() {
        val activity = start()
        val dialogs = activity.findViewById<android.view.ViewGroup>(R.id.dialog_container)
        assertTrue(dialogs.childCount > 0 && dialogs.getChildAt(0) is OverlayDialog)
        // it says why the app will close
        assertEquals(activity.getString(R.string.license_invalid),
            dialogs.getChildAt(0).findViewById<android.widget.TextView>(R.id.overlayDialogMessage).text.toString())
        // license_facade stays VISIBLE over the screens while the licence is refused.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.license_facade).visibility)
        // the shell stays underneath: the toolbar is there
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbar).visibility)
    }

    @Test
    fun behindTheLicenceTheRootScreenShowsWithItsToolbar() {
        // With licenseValidation on before the start, the facade is GONE, no dialog is shown and
        // HomeScreen is the root.
        publishConfig(app) { addProperty("licenseValidation", true) }
        val activity = start()
        assertTrue(SingleActivity.getNavigator().currentScreen() is HomeScreen)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.license_facade).visibility)
        assertEquals(0, activity.findViewById<android.view.ViewGroup>(R.id.dialog_container).childCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbar_logo).visibility)
    }

    @Test
    fun remoteConfigIsMergedOntoTheShippedOne() {
        // The model object is captured so the wait can end once the manager replaces it; the
        // identity check, not equality, shows that a new model was set.
        val before = FLIConfig.requireConfig()
        FLIConfig.getManager(app).start()
        settle({ FLIConfig.model !== before }, 5000)
        assertNotSame(before, FLIConfig.model)
        // The description is one the stub server's config carries, so it shows that remote values
        // were merged in.
        assertEquals("Video streaming client (stub server)", getAppInfo().appDescription)
    }

    @Test
    fun aFailedRemoteFetchFallsBackAndStillMergesTheRemoteConfig() {
        // the stub server has no config for this publisher (404): the manager retries its last
        // working path, then the fallback URL
        publishConfig(app) { obj("appInfo").addProperty("publisher", "unknown") }
        val before = FLIConfig.requireConfig()
        FLIConfig.getManager(app).start()
        // The fallback takes more requests than a plain fetch, so this wait allows 8 seconds
        // instead of 5.
        settle({ FLIConfig.model !== before }, 8000)
        assertEquals("Video streaming client (stub server)", getAppInfo().appDescription)
    }

    @Test
    fun rootScreenIsThePaywallOrTheFirstMenuItemAsTheConfigSays() {
        // signed out with the paywall on: the paywall
        startLicensed { obj("auth").addProperty("enabled", true); obj("auth").addProperty("paywallBridge", true) }
        assertTrue(currentScreen() is PaywallScreen)
        // a navigation menu: the screen of its item with the lowest defaultActionScreen
        resetCore(app)
        // Builds one navigationMenuItems entry; defaultActionScreen decides its order among the
        // items.
        fun item(screen: String, order: Int) = JsonObject().apply {
            addProperty("screen", screen); addProperty("defaultActionScreen", order); addProperty("icon", "")
            addProperty("labelResource", "home"); addProperty("authRequired", false)
            add("params", JsonObject().apply { add("toClientSide", JsonObject()) })
        }
        // resetCore cleared the navigator of the first activity, so this second start picks its
        // root afresh: ContentScreen, with order 1, wins over HomeScreen, with 2.
        startLicensed {
            obj("navigation").obj("navigationMenu").addProperty("enabled", true)
            obj("navigation").obj("navigationMenu").add("navigationMenuItems", JsonObject().apply {
                add("home", item("HomeScreen", 2)); add("content", item("ContentScreen", 1)) })
        }
        assertTrue(currentScreen() is ContentScreen)
    }

    @Test
    fun withLoginRequiredASignedOutStartOpensTheAccountScreen() {
        // With auth enabled and isLoginRequired, a start without a signed-in user goes to
        // AccountScreen.
        startLicensed { obj("auth").addProperty("enabled", true); obj("auth").addProperty("isLoginRequired", true) }
        assertTrue(currentScreen() is AccountScreen)
    }

    @Test
    fun storedCredentialsSignInAgainOnResume() {
        // The account is created on the stub server and the same credentials are stored in
        // SubscriptionPrefs before the start, so the resume finds them and signs in.
        StubServer.createAccount("restore@example.com", "pw7")
        SubscriptionPrefs(app as MainApplication).apply { setUser("restore@example.com"); setPassword("pw7") }
        startLicensed { obj("auth").addProperty("enabled", true) }
        val auth = (app as MainApplication).clientConfig!!
        // Sign-in is a network round trip, so this waits up to 8 seconds.
        settle({ auth.isAuthenticated }, 8000)
        assertTrue(auth.isAuthenticated)
        assertTrue(currentScreen() is HomeScreen)
    }

    @Test
    fun theAppGoesToTheBackgroundWhenItsActivityStopsNotWhenAnotherComesOverIt() {
        startLicensed()
        val main = app as MainApplication
        // another of the app's activities coming up pauses this one before it starts
        controller.pause()
        Thread.sleep(200)
        assertTrue(main.isVisible)
        // Only the stop makes isVisible false; up to a second is allowed for that.
        controller.stop()
        settle({ !main.isVisible }, 1000)
        assertFalse(main.isVisible)
    }

    @Test
    fun restartAfterAKillReopensARecentVideoScreenOnly() {
        val status = LastStatusPrefs(app)
        // Fakes a record left by another process: a pid other than this one, the screen and the
        // item it showed, and a creation time minutesAgo back.
        fun killedOn(screen: String, minutesAgo: Int) {
            status.setAppProcessId(Process.myPid() + 1)
            status.setCurrentScreen(screen)
            status.setCreatedAt(System.currentTimeMillis() - minutesAgo * 60_000L)
            status.setParameters(ContentItem2(id = "restored", title = "Restored"))
        }
        // A record from 30 minutes ago is too old to restore, so the start stays on HomeScreen.
        killedOn("VideoScreen", 30)
        startLicensed()
        assertTrue(currentScreen() is HomeScreen)
        controller.pause()
        // A 5 minute old record is written while paused, and the resume reopens VideoScreen from
        // it.
        killedOn("VideoScreen", 5)
        controller.resume()
        settle({ currentScreen() is VideoScreen })
        assertTrue(currentScreen() is VideoScreen)
    }

    @Test
    fun updateCheckWithoutAStoreClearsTheReminderAndAFailedUpdateSaysSo() {
        // A non-zero stored value, which the update check resets to 0 when it runs with the
        // updater on.
        Preferences(app).storedLong = 1L
        val activity = startLicensed { obj("updater").addProperty("enabled", true) }
        settle({ Preferences(app).storedLong == 0L })
        assertEquals(0L, Preferences(app).storedLong)
        // RESULT_FIRST_USER for the update request is treated as a failure: the failed-download
        // text appears somewhere in the window's views.
        activity.activityDelegate.onActivityResult(InAppUpdater.UPDATE_REQUEST_CODE, Activity.RESULT_FIRST_USER)
        settle()
        assertTrue(BrowseTestSupport.texts(activity.window.decorView).contains(activity.getString(R.string.update_download_msg_fail)))
    }

    @Test
    fun anAcceptedUpdateOffersNoInstallBeforeItIsDownloaded() {
        val activity = startLicensed { obj("updater").addProperty("enabled", true) }
        // RESULT_OK only accepts the update; nothing has been downloaded yet, so the success text
        // must not appear.
        activity.activityDelegate.onActivityResult(InAppUpdater.UPDATE_REQUEST_CODE, Activity.RESULT_OK)
        settle()
        assertTrue(!BrowseTestSupport.texts(activity.window.decorView).contains(activity.getString(R.string.update_download_msg_success)))
    }
}
