/*
 * Drives a fully started MobileActivity under Robolectric to check the app shell: toolbar icons,
 * overlay dialogs in the dialog container, the close-app prompt, deep links, the live indicator,
 * the splash and loading views, background images and the language chooser. Each test starts with
 * startLicensed from CoreTestBase. It publishes the shipped config with licenseValidation on plus
 * the test's changes to "shared", builds the activity through controller, runs the looper, then
 * publishes that config again after the remote fetch. Screens are read through the navigator's
 * currentScreen, and settle follows every click or intent so posted work and network callbacks
 * finish before assertions.
 */
package app.core

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import app.R
import app.language.LanguageScreen
import app.ui.base.BaseActivity
import app.ui.dialogs.showNetworkError
import app.ui.overlay.OverlayDialog
import app.ui.overlay.TextInputDialog
import app.video.model.ContentItem2
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.wealthfront.magellan.support.SingleActivity
import com.zeugmasolutions.localehelper.LocaleHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.search.SearchScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen

/** The shell behind the licence: toolbar, dialogs, close-app dialog, deep link, overlays, language chooser. */
@RunWith(RobolectricTestRunner::class)
class CoreShellTest : CoreTestBase() {

    /**
     * Overlay dialogs are added as children of this container: the tests take index 0 as the
     * dialog just shown, and a child count of 0 as no dialog open.
     */
    private fun dialogs(activity: BaseActivity) = activity.findViewById<ViewGroup>(R.id.dialog_container)

    @Test
    fun toolbarIconsOpenSearchAndOptionsAndInnerScreensGetABackIcon() {
        // The lambda runs on the config's "shared" object, so both flags sit under
        // shared.navigation; each one turns on its own toolbar icon.
        val activity = startLicensed {
            obj("navigation").addProperty("searchEnabled", true)
            obj("navigation").addProperty("optionsEnabled", true)
        }
        val search = activity.findViewById<View>(R.id.search_icon)
        val options = activity.findViewById<View>(R.id.options_icon)
        assertEquals(View.VISIBLE, search.visibility)
        assertEquals(View.VISIBLE, options.visibility)

        // Opening options pushes an inner screen, so the toolbar's navigation icon becomes Back
        // (checked through its content description) and the search icon is hidden there.
        options.performClick()
        settle()
        assertTrue(currentScreen() is OptionsScreen)
        val toolbar = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        assertEquals(activity.getString(R.string.back), toolbar.navigationContentDescription)
        assertEquals(View.GONE, search.visibility)

        // Back pops to the root HomeScreen, where the search icon is usable again and opens
        // SearchScreen.
        activity.onBackPressed()
        settle()
        assertTrue(currentScreen() is HomeScreen)
        search.performClick()
        settle()
        assertTrue(currentScreen() is SearchScreen)
    }

    @Test
    fun errorDialogShowsInTheDialogContainerAndBackDismissesIt() {
        val activity = startLicensed()
        (currentScreen() as HomeScreen).showNetworkError()
        // The looper is run so the error dialog is in place before the container is read.
        settle()
        val dialog = dialogs(activity).getChildAt(0) as OverlayDialog
        assertEquals(activity.getString(R.string.network_error_title),
                dialog.findViewById<TextView>(R.id.overlayDialogTitle).text.toString())
        // Back is taken by the open dialog: the dialog is removed and the navigator stays on
        // HomeScreen instead of popping a screen.
        activity.onBackPressed()
        assertEquals(0, dialogs(activity).childCount)
        assertTrue(currentScreen() is HomeScreen)
    }

    @Test
    fun textInputDialogEnablesOkOnlyForNonBlankText() {
        val activity = startLicensed()
        // The dialog is built directly and never shown; its OK button follows the text field's
        // content each time it changes.
        val dialog = TextInputDialog(activity)
        val ok = dialog.findViewById<Button>(R.id.overlayDialogPositiveButton)
        // Text of spaces only counts as blank, so OK stays disabled; any non-blank text enables
        // it.
        dialog.findViewById<EditText>(R.id.inputField).setText("   ")
        assertFalse(ok.isEnabled)
        dialog.findViewById<EditText>(R.id.inputField).setText("name")
        assertTrue(ok.isEnabled)
    }

    @Test
    fun closeAppDialogAsksAndConfirmClosesTheTask() {
        val activity = startLicensed()
        // The close dialog is asked for directly through the activity's menu presenter, not
        // through a key or menu item.
        activity.menuPresenter.showCloseDialog()
        val dialog = dialogs(activity).getChildAt(0) as OverlayDialog
        assertEquals(activity.getString(R.string.close_app_dialog_message, "publisher"),
                dialog.findViewById<TextView>(R.id.overlayDialogMessage).text.toString())
        // Confirming finishes the activity at once: isFinishing is true without running the
        // looper.
        dialog.findViewById<Button>(R.id.overlayDialogPositiveButton).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backOnHomeWithTheLeaveAppPromptAsksBeforeClosing() {
        // leaveAppPrompt sits under shared.navigation.navigationMenu; with it on, Back on the root
        // screen asks first instead of closing.
        val activity = startLicensed { obj("navigation").obj("navigationMenu").addProperty("leaveAppPrompt", true) }
        assertTrue(currentScreen() is HomeScreen)
        // Only the ACTION_DOWN of the back key is dispatched, and the dialog is read straight
        // after it, with no settle.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val dialog = dialogs(activity).getChildAt(0) as OverlayDialog
        assertEquals(activity.getString(R.string.close_app_dialog_message, "publisher"),
                dialog.findViewById<TextView>(R.id.overlayDialogMessage).text.toString())
        // The app stays open until the dialog is answered.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun deepLinkOfTheAppsSchemeOpensTheLinkedItemsPage() {
        // Both flags are needed: licenseValidation keeps the licence dialog away, and
        // deepLinkingEnabled is the switch that lets VIEW intents open items. The same lambda is
        // reused for every republish.
        val deepLinks: JsonObject.() -> Unit = { addProperty("licenseValidation", true); addProperty("deepLinkingEnabled", true) }
        startLicensed(deepLinks)
        fun open(link: String) {
            // each resume fetches the remote config (deep links off) after the check: publish again
            publishConfig(app, deepLinks)
            // Pause, new intent, then resume is the path of the app coming back to the front with
            // a link in its intent.
            controller.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link))).resume()
            settle()
        }
        // Starting on OptionsScreen shows which links move the navigator: a link of another scheme
        // leaves it there, while an unknown id under the app's scheme ends on HomeScreen.
        SingleActivity.getNavigator().goTo(OptionsScreen())
        settle()
        open("https://example.com/media/1")
        assertTrue(currentScreen() is OptionsScreen)
        open(app.getString(R.string.deepLinkHost) + "://media/none")
        assertTrue(currentScreen() is HomeScreen)
        // the root's rows hold the linked item: its page opens
        open(app.getString(R.string.deepLinkHost) + "://media/m-year-1")
        // Finding the item means loading the root's rows over the network, so this waits up to 10
        // seconds for the springboard screen.
        settle({ currentScreen() is MovieSpringboardScreen }, 10_000)
        assertEquals("Yearly Rally", (currentScreen() as MovieSpringboardScreen).content.title)
    }

    @Test
    fun deepLinkSentWhileHomeShowsOpensTheLinkedItemsPage() {
        val deepLinks: JsonObject.() -> Unit = { addProperty("licenseValidation", true); addProperty("deepLinkingEnabled", true) }
        startLicensed(deepLinks)
        // Home's rows are loaded first, so the link arrives while content is already on screen.
        settle({ (currentScreen() as HomeScreen).isContentLoaded }, 10_000)
        // delivered to the running activity (as a VIEW intent to a single-top activity is)
        fun send(link: String) {
            publishConfig(app, deepLinks)
            // Unlike open above there is no pause or resume: the intent reaches the activity while
            // it stays resumed.
            controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.deepLinkHost) + "://media/" + link)))
            settle()
        }
        // An unknown id leaves HomeScreen in place; a known one opens that item's movie page.
        send("none")
        assertTrue(currentScreen() is HomeScreen)
        send("m-year-1")
        settle({ currentScreen() is MovieSpringboardScreen }, 10_000)
        assertEquals("Yearly Rally", (currentScreen() as MovieSpringboardScreen).content.title)
    }

    @Test
    fun liveStatusPollMarksTheLiveMenuItemWhileTheLivePlaylistHasAnItemOnAir() {
        val activity = startLicensed {
            // The live poll is enabled with an interval of 300, and a navigation menu with a
            // single "home" item gives the indicator dot a row to sit in.
            obj("live").apply { addProperty("enabled", true); addProperty("interval", 300) }
            obj("navigation").obj("navigationMenu").addProperty("enabled", true)
            obj("navigation").obj("navigationMenu").add("navigationMenuItems", com.google.gson.JsonParser.parseString(
                    """{"home": {"screen": "HomeScreen", "defaultActionScreen": 0, "icon": "", "labelResource": "home", "authRequired": false}}"""))
        }
        // the stub's live playlist: "l-now" is on air until 2033, "l-later" starts then
        val dot = { activity.findViewById<ViewGroup>(R.id.navigationMenuList).getChildAt(0)?.findViewById<View>(R.id.live_indicator_dot) }
        // The dot is looked up afresh on each check because the menu list's first row may not
        // exist yet; until then the lambda yields null.
        settle({ dot()?.visibility == View.VISIBLE }, 10_000)
        // The on-air item from the live playlist is the one held as the activity's
        // playbackDetails.
        assertEquals("l-now", activity.playbackDetails?.id)
        assertEquals(View.VISIBLE, dot()?.visibility)
    }

    @Test
    fun splashImageShowsAtStartThenFadesAndTheSpinnerSkipsShortLoads() {
        val activity = startLicensed {
            // The splash image is served by the stub server, and delayInterval is set to 60000 so
            // the splash is still up while the image loads.
            obj("theme").obj("splashView").addProperty("resourceUrl", "http://127.0.0.1:8089/content/images/splash.png")
            obj("theme").obj("splashView").addProperty("delayInterval", 60_000)
        }
        val splash = activity.splashView
        // The splash view is attached to the generic overlay frame, over the shell.
        assertSame(activity.findViewById<ViewGroup>(R.id.generic_overlay_frame), splash.parent)
        val image = splash.findViewById<ImageView>(R.id.splash_image)
        settle({ image.drawable != null }, 5000)
        assertNotNull(image.drawable)
        // Advancing the main looper's clock by 62 seconds, just past the 60000 delay, lets the
        // fade run to its end and empties the splash view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62))
        assertEquals(0, splash.childCount)

        val loading = activity.findViewById<View>(R.id.loading_dialog)
        // Show followed by hide before the looper runs leaves the loading view GONE: a load this
        // short never shows the spinner.
        activity.showLoading()
        activity.hideLoading()
        settle()
        assertEquals(View.GONE, loading.visibility)
        // Show followed by a run of the looper makes the view VISIBLE.
        activity.showLoading()
        settle()
        assertEquals(View.VISIBLE, loading.visibility)
    }

    @Test
    fun movieOfTheBackgroundTemplateLoadsItsBackgroundImage() {
        // The "background" template for media items is what makes the movie page load
        // springboardBackground into the blurred background view.
        val activity = startLicensed { obj("itemsProperties").obj("mediaItem").addProperty("template", "background") }
        val background = activity.findViewById<ImageView>(R.id.mainImageBlurryBg)
        // The item is built by hand with its background image on the stub server, so no catalog
        // load is needed.
        SingleActivity.getNavigator().goTo(MovieSpringboardScreen(ContentItem2(id = "m-free-1", title = "Free Ride",
                springboardBackground = "http://127.0.0.1:8089/content/images/poster.png?name=m-free-1")))
        // Only a BitmapDrawable counts as the loaded image, so the wait ends once the decoded
        // bitmap is set.
        settle({ background.drawable is BitmapDrawable }, 5000)
        assertEquals(View.VISIBLE, background.visibility)
        assertTrue(background.drawable is BitmapDrawable)
    }

    @Test
    fun languageChooserFromTheOptionsMenuAsksThenSwitchesTheLocale() {
        // openLanguageChooser offers English and Spanish, and the spinner lists each one by its
        // name in its own language.
        val activity = openLanguageChooser()
        val spinner = currentScreen().getView().findViewById<Spinner>(R.id.language_spinner)
        assertEquals(listOf("English", "Español"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        // choosing Spanish (the listener as the spinner calls it): a confirm dialog, then the locale
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 1, 1L)
        val dialog = dialogs(activity).getChildAt(0) as OverlayDialog
        assertEquals(activity.getString(R.string.language_dialog_message),
                dialog.findViewById<TextView>(R.id.overlayDialogMessage).text.toString())
        // Confirming sets the locale through LocaleHelper; only its language, "es", is checked.
        dialog.findViewById<Button>(R.id.overlayDialogPositiveButton).performClick()
        assertEquals("es", LocaleHelper.getLocale(app).language)
    }

    @Test
    fun languageChooserUnderARegionedLocaleShowsThatLanguageAndDecliningKeepsIt() {
        // The locale is set before the activity starts, so the chooser opens under es-MX.
        LocaleHelper.setLocale(app, java.util.Locale("es", "MX"))
        val activity = openLanguageChooser()
        // es-MX is Spanish: the spinner shows it and asks nothing
        val spinner = currentScreen().getView().findViewById<Spinner>(R.id.language_spinner)
        // Position 1 is Spanish in the offered list: it is matched by language alone, although the
        // locale has a region.
        assertEquals(1, spinner.selectedItemPosition)
        assertEquals(0, dialogs(activity).childCount)
        // choosing English, then cancelling: the spinner is back on Spanish and no dialog comes again
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 0, 0L)
        (dialogs(activity).getChildAt(0) as OverlayDialog).findViewById<Button>(R.id.overlayDialogNegativeButton).performClick()
        settle()
        // After the negative button the selection is put back on Spanish without the listener
        // raising the dialog again.
        assertEquals(1, spinner.selectedItemPosition)
        assertEquals(0, dialogs(activity).childCount)
    }

    /** Starts with English and Spanish offered and opens the language chooser from the options menu. */
    private fun openLanguageChooser() = startLicensed {
        // Adds a "menu" with one GENERAL section whose only item opens LanguageScreen by class
        // name, so it is row 0 of the options list.
        obj("navigation").addProperty("optionsEnabled", true)
        add("languages", JsonArray().apply { add("English"); add("Spanish") })
        add("menu", JsonObject().apply { add("GENERAL", JsonObject().apply {
            add("menu_language", JsonObject().apply {
                addProperty("screen", LanguageScreen::class.java.name); addProperty("authRequired", false) })
        }) })
    }.also {
        // The chooser is reached as a user would reach it, with the options icon and then the
        // first row of the options list, and the looper is run after each step.
        it.findViewById<View>(R.id.options_icon).performClick()
        settle()
        currentScreen().getView().findViewById<ListView>(R.id.optionsList).performItemClick(null, 0, 0)
        settle()
    }
}
