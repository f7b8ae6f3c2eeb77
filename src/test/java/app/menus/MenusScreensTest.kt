package app.menus

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import app.R
import app.analytics.FliAnalytics
import app.base.MainApplication
import app.browse.BrowseTestSupport.current
import app.browse.BrowseTestSupport.navigator
import app.browse.BrowseTestSupport.startBehindLicence
import app.browse.BrowseTestSupport.texts
import app.common.EmailSender
import app.core.obj
import app.core.publishConfig
import app.core.settle
import app.menus.MenusTestSupport.json
import app.prefs.AppPrefs
import app.privacy.PrivacyConsent
import app.resources.regularTypeface
import app.support.view.SupportView
import app.ui.userpreferences.presenter.UserPreferencesPresenterImpl
import app.ui.userpreferences.view.UserPreferencesLayout
import com.google.gson.JsonObject
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import support.presenter.SupportPresenter
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.favorites.FavoritesScreen
import tv.floatleft.flicore.ui.menu.appinfo.AppInfoScreen
import tv.floatleft.flicore.ui.menu.legal.LegalScreen
import tv.floatleft.flicore.ui.menu.nielsen.optout.NielsenOptoutScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.subscriptions.SubscriptionsScreen

/** The options menu and the screens its items open, reached from the toolbar's options icon. */
@RunWith(RobolectricTestRunner::class)
class MenusScreensTest {
    /**
     * A getter, so each access reads the application of the Robolectric environment that is
     * running now.
     */
    private val ctx get() = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * The footer test expects this value in place of the config's %year% placeholder, so "© %year%
     * Publisher" must show as "© <this year> Publisher".
     */
    private val year = Calendar.getInstance().get(Calendar.YEAR)

    /**
     * Builds one menu entry with authRequired false; url is added only when it is given, as for
     * the APP entry whose link the browser intent must carry.
     */
    private fun item(screen: String, url: String? = null) =
        json("screen" to screen, "authRequired" to false).apply { if (url != null) addProperty("url", url) }

    /** The app behind the licence with an options menu of one group; returns the options screen's list. */
    private fun openOptions(change: JsonObject.() -> Unit = {}): ListView {
        val activity = startBehindLicence {
            obj("navigation").addProperty("optionsEnabled", true)
            obj("appInfo").apply {
                addProperty("copyRight", "© %year% Publisher")
                addProperty("clientContactLabel", "help desk")
                addProperty("termsOfUse", "http://127.0.0.1:8089/terms")
                addProperty("privacyPolicy", "http://127.0.0.1:8089/privacy")
                addProperty("eula", "http://127.0.0.1:8089/eula")
            }
            // Gson's JsonObject keeps insertion order, so these four entries are rows 0 to 3
            // (legal, info, privacy preferences, related app); the first test also finds the entry
            // keys among the shown texts.
            add("menu", json("GENERAL" to json(
                "menu_legal" to item("LEGAL"),
                "menu_info" to item("APP_INFO"),
                "menu_privacy" to item("PRIVACY_PREFERENCES"),
                "menu_related" to item("APP", "https://related.example/app"))))
            // Runs after the defaults, so entries a test adds to GENERAL follow the four fixed
            // ones, and a test can overwrite a default.
            change()
        }
        settle()
        activity.findViewById<View>(R.id.options_icon)!!.performClick()
        // The predicate form keeps settling until the options screen is current, rather than
        // running a single pass.
        settle({ current() is OptionsScreen })
        return current().view.findViewById<ListView>(R.id.optionsList)!!
    }

    private fun ListView.choose(position: Int) {
        // Clicks the row at position without a row view and with id 0; settle then lets the
        // resulting navigation, dialog or intent happen before the caller inspects current().
        performItemClick(null, position, 0)
        settle()
    }

    @Test
    fun optionsMenuListsTheConfiguredItemsAboveTheFooter() {
        openOptions()
        val shown = texts(current().view)
        assertTrue(shown.toString(), shown.containsAll(listOf("menu_legal", "menu_info", "menu_privacy", "menu_related")))
        assertTrue(shown.contains(ctx.getString(R.string.help_text, "help desk")))
        assertTrue(shown.contains("© $year Publisher"))
    }

    @Test
    fun legalShowsTheThreeConfiguredLinks() {
        // Row 0 is menu_legal, the LEGAL entry.
        openOptions().choose(0)
        assertTrue(current() is LegalScreen)
        val text = current().view.findViewById<TextView>(R.id.policyText)!!.text.toString()
        // Each of the terms, privacy and eula links set in openOptions must appear in the one
        // policy text.
        listOf("terms", "privacy", "eula").forEach { assertTrue(text, text.contains("http://127.0.0.1:8089/$it")) }
    }

    @Test
    fun appInfoFooterOpensTheConfiguredLink() {
        openOptions().choose(1)
        assertTrue(current() is AppInfoScreen)
        // Row 1 is APP_INFO; the partner link the footer is expected to open is not set by
        // openOptions.
        current().view.findViewById<View>(R.id.app_info_footer)!!.performClick()
        // Robolectric records started activities on the shadow instead of launching them, so the
        // view intent can be read back here.
        val opened = shadowOf(current().activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("http://127.0.0.1:8089/partner", opened.dataString)
    }

    @Test
    fun privacyPreferencesReopenTheConsentDialog() {
        // Privacy consent is switched on in the config before start; row 2 is PRIVACY_PREFERENCES.
        openOptions { obj("privacyConsent").addProperty("enabled", true) }.choose(2)
        // The consent dialog is the adapter's; the options screen stays where it is.
        assertTrue(current() is OptionsScreen)
        // Robolectric keeps the most recently created AlertDialog, which is the one row 2 must
        // have shown.
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertTrue(PrivacyConsent.isConsentGiven())
    }

    @Test
    fun relatedAppItemOpensItsLinkInTheBrowser() {
        val list = openOptions()
        // Row 3 is the APP entry; its url must come back as the intent's data.
        list.choose(3)
        val opened = shadowOf(current().activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://related.example/app", opened.dataString)
    }

    @Test
    fun measurementOptOutLoadsItsPageAndItsCloseLinkGoesBack() {
        // The page's address is the player tracker's session id.
        ctx.appConfig!!.setContentId("http://127.0.0.1:8089/optout")
        // The added entry follows the four defaults, hence row 4.
        openOptions { obj("menu").obj("GENERAL").add("menu_optout", item("NIELSEN_OPT_OUT")) }.choose(4)
        assertTrue(current() is NielsenOptoutScreen)
        val web = current().view.findViewById<WebView>(R.id.webview)!!
        // The shadow WebView records the last address passed to loadUrl.
        assertEquals("http://127.0.0.1:8089/optout", shadowOf(web).lastLoadedUrl)
        // Calls the client directly as the page would when it navigates to the close address; true
        // means the client handled the address, and after settle the back navigation must land on
        // the options screen.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, "nielsenappsdk://close"))
        settle()
        assertTrue(current() is OptionsScreen)
    }

    @Test
    fun favoritesSubscriptionsAndAccountItemsOpenTheirScreens() {
        openOptions {
            obj("menu").obj("GENERAL").apply {
                add("menu_favorites", item("FAVORITES"))
                add("menu_subscriptions", item("SUBSCRIPTIONS"))
                add("menu_account", item("ACCOUNT"))
            }
        }
        // Kept so that later steps can check for this exact instance and navigate back to it.
        val options = current()
        fun open(position: Int): Any {
            // The list is looked up again from the kept options screen on each call, because
            // current() has changed in between.
            options.view.findViewById<ListView>(R.id.optionsList)!!.choose(position)
            return current()
        }
        // Signed out, the favorites screen gives its place to sign-in: BACK leaves to the options.
        assertTrue(open(4) is AccountScreen)
        // Sign-in replaces the favorites screen instead of stacking on it, so its name must be
        // absent from the back stack description.
        assertFalse(navigator().backStackDescription, navigator().backStackDescription.contains("FavoritesScreen"))
        current().activity.onBackPressed()
        settle()
        // A reference check: BACK must resume the same options instance, not a new one.
        assertTrue(current() === options)
        assertTrue(open(5) is SubscriptionsScreen)
        // Pops straight to the kept options screen, without pressing BACK from the subscriptions
        // screen.
        navigator().goBackTo(options)
        settle()
        // Row 6 is the ACCOUNT entry, which leads to the same screen type that row 4 gave when
        // signed out.
        assertTrue(open(6) is AccountScreen)
    }

    @Test
    fun supportMailReachesTheSmtpStandIn() {
        MenusTestSupport.startStubServer()
        // The sender address is not passed here; the stub's mail log must still show it with the
        // recipient.
        EmailSender.sendEmail("Android's app - Streaming", listOf("ops@mail.example"), "Issue report/Question - Streaming", "<p>it broke</p>", null)
            .await()
        val mails = MenusTestSupport.mails()
        assertTrue(mails, mails.contains("<help@mail.example>") && mails.contains("<ops@mail.example>"))
        assertTrue(mails, mails.contains("Subject: Issue report/Question - Streaming"))
    }

    @Test
    fun supportCooldownRefusesASecondMail() {
        // An empty block publishes the config unchanged before the view is built and reads it.
        publishConfig(ctx) {}
        // What the presenter stores once a mail has gone out.
        AppPrefs.LocalConfigPrefs(ctx).setLastEmailSupportSent(Date().time)
        // Built right after the timestamp is stored, so the view starts in its cooldown state.
        val view = SupportView(ctx)
        assertEquals(View.GONE, view.findViewById<Button>(R.id.reportIssueButton)!!.visibility)
        val result = view.findViewById<TextView>(R.id.supportEmailResult)!!
        assertEquals(View.VISIBLE, result.visibility)
        // Formatting support_wait_new_email with an empty argument and trimming it gives the
        // message's fixed lead, so the remaining wait in the real text is not pinned.
        assertTrue(result.text.toString().startsWith(ctx.getString(R.string.support_wait_new_email, "").trim()))
    }

    @Test
    fun supportSendErrorStopsTheSpinnerAndSaysSo() {
        MenusTestSupport.startStubServer()
        publishConfig(ctx) {}
        // Nothing listens on the port after the SMTP stand-in's, so sending fails.
        listOf("mail.smtp.port", "mail.smtp.socketFactory.port").forEach { System.setProperty(it, "${MenusTestSupport.PORT + 2}") }
        val view = SupportView(ctx)
        // The presenter is attached so that the two button clicks below reach it.
        SupportPresenter(ctx).attachView(view)
        view.findViewById<Button>(R.id.reportIssueButton)!!.performClick()
        view.findViewById<Button>(R.id.sendIssueButton)!!.performClick()
        val spinner = view.findViewById<ProgressBar>(R.id.loadingSpinner)!!
        // The spinner must be up at once, before the failed send is reported.
        assertEquals(View.VISIBLE, spinner.visibility)
        // Waits up to 10 000 ms for the connection failure to hide the spinner.
        settle({ spinner.visibility == View.GONE }, 10_000)
        assertEquals(View.GONE, spinner.visibility)
        assertEquals(ctx.getString(R.string.support_email_failed), view.findViewById<TextView>(R.id.supportEmailResult)!!.text.toString())
        // System properties outlive the test, so this puts the SMTP ports back on the working port
        // for later tests in the same JVM.
        MenusTestSupport.startStubServer()
    }

    @Test
    fun userPreferencesSwitchIsSavedAndObeyed() {
        // With userPreferences enabled and trackerEvents available, the trackerEvents row must be
        // visible and start switched on.
        publishConfig(ctx) {
            add("userPreferences", json("enabled" to true, "availablePreferences" to json("trackerEvents" to true)))
        }
        val layout = UserPreferencesLayout(ctx)
        UserPreferencesPresenterImpl(ctx).attachView(layout)
        assertEquals(View.VISIBLE, layout.findViewById<View>(R.id.user_preferences_trackerEvents_container)!!.visibility)
        val switch = layout.findViewById<Switch>(R.id.user_preferences_trackerEvents_control)!!
        assertTrue(switch.isChecked)
        // Switch.setChecked calls its change listener synchronously, so the stored flag can be
        // checked without settling.
        switch.isChecked = false
        assertFalse(AppPrefs.UserSettingsPrefs(ctx).getTrackerEnabled())
        // Turning the switch off must clear tracking both on the application and in FliAnalytics.
        assertFalse(ctx.trackingEnabled || FliAnalytics.trackingEnabled)
        switch.isChecked = true
        // Only the stored flag and the FliAnalytics flag are checked after switching back on.
        assertTrue(AppPrefs.UserSettingsPrefs(ctx).getTrackerEnabled() && FliAnalytics.trackingEnabled)
    }

    @Test
    fun customFontsComeFromConfig() {
        publishConfig(ctx) {
            obj("theme").add("fonts", json(
                "default" to json("res" to "fonts/Regular.ttf", "size" to "14"),
                "defaultBold" to json("res" to "fonts/Bold.ttf", "size" to "14")))
        }
        // Once regular and bold font files are configured, the regular typeface must no longer be
        // the platform default.
        assertNotEquals(Typeface.DEFAULT, regularTypeface)
    }
}
