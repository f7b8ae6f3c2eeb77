/*
 * Starts the app with startLicensed from CoreTestBase plus options-menu, ads and analytics changes
 * to the config, then checks privacy consent, the support report mail, playback pings, Google
 * Analytics hits and the language chooser. Movies come from DetailSpringboardPresenter's load of
 * the "movies" category. Playback is driven by calling the VideoScreen player's delegate by hand.
 * The stub server records the hits and mails it receives, read back through MenusTestSupport;
 * since they arrive over the network, checks wait with settle and timeouts of up to 10 seconds.
 */
package app.menus

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import app.R
import app.base.MainApplication
import app.content.DataTestSupport.call
import app.core.CoreTestBase
import app.core.obj
import app.core.settle
import app.language.LanguageScreen
import app.player.control.DelegatingPlayer
import app.springboard.presenter.DetailSpringboardPresenter
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.screen.VideoPlayerView
import app.video.screen.VideoScreen
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.wealthfront.magellan.support.SingleActivity
import com.zeugmasolutions.localehelper.LocaleHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen

/** Privacy consent, the support mail, analytics and the language chooser, from the app as it starts. */
@RunWith(RobolectricTestRunner::class)
class MenusAppStartTest : CoreTestBase() {
    /**
     * A getter, so each use reads the navigator in place at that moment and never one captured
     * when the test object was made.
     */
    private val navigator get() = SingleActivity.getNavigator()

    /** The options menu with one item opening [screen]. */
    private fun JsonObject.optionsWith(screen: String) {
        // Turns on the options icon and replaces "menu" with a single GENERAL section, so [screen]
        // is row 0 of the options list.
        obj("navigation").addProperty("optionsEnabled", true)
        add("menu", MenusTestSupport.json("GENERAL" to MenusTestSupport.json(
            "menu_item" to MenusTestSupport.json("screen" to screen, "authRequired" to false))))
    }

    /** Opens the options menu's first item; returns the screen's view. */
    private fun openFirstOption(activity: MobileActivity): View {
        // The looper runs after each click, so currentScreen is the opened screen when its view is
        // returned.
        activity.findViewById<View>(R.id.options_icon).performClick()
        settle()
        currentScreen().getView().findViewById<ListView>(R.id.optionsList).performItemClick(null, 0, 0)
        settle()
        return currentScreen().getView()
    }

    /**
     * Takes the loaded category from the pair call returns; the !! and the cast fail the test if
     * nothing loaded or the first item is not a ContentItem2.
     */
    private fun movie(): ContentItem2 = call<ContentItem> {
        DetailSpringboardPresenter((app as MainApplication).eventTracker, (app as MainApplication).session!!).loadCategory(ContentItem(id = "movies"), it)
    }.second!!.content[0] as ContentItem2

    /** Opens the movie page of the first movie and presses play there. */
    private fun play(movie: ContentItem2 = movie()) {
        navigator.goTo(MovieSpringboardScreen(movie))
        settle()
        // The play button is found in the activity held by controller, the one startLicensed
        // built.
        controller.get().findViewById<View>(R.id.play_button).performClick()
        settle()
    }

    /** Plays the first movie (ads off): it starts and plays to its end (sent as its player sends them). */
    private fun playToTheEnd(): ContentItem2 {
        val movie = movie()
        play(movie)
        // The player field of VideoScreen is private and read by reflection; its delegate's
        // callbacks are then called directly, as the player would call them.
        val player = VideoScreen::class.java.getDeclaredField("player").let { it.isAccessible = true; it.get(currentScreen()) as DelegatingPlayer }
        player.delegate!!.onPlaybackStarted(0L)
        // Moving the position to the movie's full msDuration is what reaching its end looks like
        // to the delegate.
        player.delegate!!.onPositionChanged(movie.videoInfo.msDuration)
        return movie
    }

    /**
     * Splits the recorded hits into lines and keeps the lines that contain every part.
     */
    private fun hitsWith(vararg parts: String): List<String> =
        MenusTestSupport.hits().lines().filter { hit -> parts.all { it in hit } }

    @Test
    fun consentIsAskedAtStartAndItsChoiceDecidesWhetherATitlePlays() {
        startLicensed {
            // launchBlocked brings the consent dialog up at start; ads on lets the later play show
            // the preroll overlay.
            obj("privacyConsent").apply { addProperty("enabled", true); addProperty("launchBlocked", true) }
            obj("ads").addProperty("enabled", true)
        }
        val atStart = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(atStart.isShowing)
        atStart.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        // declined: the player closes and asks again
        play()
        assertFalse(currentScreen() is VideoScreen)
        val again = ShadowAlertDialog.getLatestAlertDialog()
        // A different dialog object shows consent was asked again, not left open from the start.
        assertNotSame(atStart, again)
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        play()
        val screen = currentScreen() as VideoScreen
        // with its ads: the shipped preroll in an overlay over the player
        fun adOverlay() = screen.getView().let { v -> (0 until v.childCount).any { v.getChildAt(it) is VideoPlayerView } }
        // The ad player is a VideoPlayerView added as a direct child of the screen's view; it can
        // take up to 10 seconds to appear.
        settle({ adOverlay() }, 10_000)
        assertTrue(adOverlay())
    }

    @Test
    fun supportReportIsSentWithTheLogAndTheNextVisitShowsTheCooldown() {
        val activity = startLicensed {
            // optionsWith("SUPPORT") makes the support screen row 0, and directSupport's emails
            // give the mail its recipient.
            optionsWith("SUPPORT")
            obj("directSupport").add("emails", JsonArray().apply { add("ops@mail.example") })
        }
        val support = openFirstOption(activity)
        // The report button comes first, then the text is entered and sent.
        support.findViewById<Button>(R.id.reportIssueButton).performClick()
        support.findViewById<EditText>(R.id.reportIssueText).setText("frozen")
        support.findViewById<Button>(R.id.sendIssueButton).performClick()
        val result = support.findViewById<TextView>(R.id.supportEmailResult)
        settle({ result.text.toString() == app.getString(R.string.support_email_successful) }, 10_000)
        assertEquals(app.getString(R.string.support_email_successful), result.text.toString())
        // The stub server's mails are joined by "\n----\n"; the last one to the configured address
        // is the report, and it must carry a logcat attachment and the log's first line.
        val mail = MenusTestSupport.mails().split("\n----\n").last { "<ops@mail.example>" in it }
        assertTrue(mail, "logcat_" in mail && "beginning of main" in mail)

        // On the next visit the report button is GONE and the result shows the wait message; its
        // format argument is left empty and trimmed, so only the fixed start of the text is
        // compared.
        navigator.goBack()
        settle()
        val next = openFirstOption(activity)
        assertEquals(View.GONE, next.findViewById<Button>(R.id.reportIssueButton).visibility)
        assertTrue(next.findViewById<TextView>(R.id.supportEmailResult).text.toString()
            .startsWith(app.getString(R.string.support_wait_new_email, "").trim()))
    }

    @Test
    fun playingATitleSendsItsJwPingsToTheStubServer() {
        // Ads off, so play goes straight to the movie with no preroll.
        startLicensed { obj("ads").addProperty("enabled", false) }
        playToTheEnd()
        // the shipped config's reseller: its tracking id is the pings' client id
        val wanted = listOf("e=e", "e=s", "e=t")
        fun sent() = hitsWith("/jw/v1/jwplayer6/ping.gif", "jw-stub")
        // Each event must be a whole query parameter: the regex needs ? or & before it and & or
        // the end after, so e=s does not match inside another parameter.
        settle({ wanted.all { e -> sent().any { Regex("[?&]$e(&|$)").containsMatchIn(it) } } }, 10_000)
        wanted.forEach { e -> assertTrue("$e missing in\n${sent()}", sent().any { Regex("[?&]$e(&|$)").containsMatchIn(it) }) }
    }

    @Test
    fun gaPlaybackHitsCarryTheStateAsActionAndTheEmbedIdAsLabel() {
        startLicensed {
            // Adds a Google Analytics account under analytics.providers.google, with an empty
            // customDimensionMap.
            obj("analytics").obj("providers").add("google", MenusTestSupport.json(
                "accounts" to listOf(MenusTestSupport.json("id" to "UA-21", "tag" to "flicast_ga", "enabled" to true)),
                "customDimensionMap" to JsonObject()))
            obj("ads").addProperty("enabled", false)
        }
        playToTheEnd()
        // Appending & lets "ea=Play&" match the last parameter too; a hit is kept when either its
        // action or its label is Play.
        fun plays() = hitsWith("tid=UA-21", "ec=Video").filter { "ea=Play&" in "$it&" || "el=Play&" in "$it&" }
        settle({ plays().isNotEmpty() }, 10_000)
        val play = plays().first()
        assertTrue(play, "ea=Play&" in "$play&")
        // The label must be exactly 12 lowercase hex digits, bounded like the parameters above.
        assertTrue(play, Regex("[?&\n]el=[0-9a-f]{12}(&|$)").containsMatchIn(play))
    }

    @Test
    fun languageChooserOfTheShippedConfigSwitchesAndSurvivesTheRecreate() {
        val activity = startLicensed { optionsWith(LanguageScreen::class.java.name) }
        val spinner = openFirstOption(activity).findViewById<Spinner>(R.id.language_spinner)
        assertEquals("Español", spinner.getItemAtPosition(1))
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 1, 1L)
        // The positive button is found inside the dialog container, where the confirm dialog of
        // the switch sits.
        activity.findViewById<View>(R.id.dialog_container).findViewById<Button>(R.id.overlayDialogPositiveButton).performClick()
        // the activity is made again and fetches the stub server's config, whose languages it shows
        settle()
        // The locale is still Spanish after the activity is made again.
        assertEquals("es", LocaleHelper.getLocale(app).language)
        val shown = currentScreen().getView().findViewById<Spinner>(R.id.language_spinner)
        assertEquals(4, shown.count)
    }
}
