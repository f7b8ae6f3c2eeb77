/*
 * Checks the browse screens against the stub catalogue under Robolectric. The tests cover Home's
 * rows and brand logo, what a cell click opens, and the favourites prompt behind the MENU key on
 * Home, search results and the second home. They also cover the configured navigation bar, live
 * badges, and the user-media list of downloads. Each test builds the app through BrowseTestSupport
 * with a config altered by a JsonObject lambda, then waits with settle on visible texts or a
 * predicate before asserting. Favourites are verified on both sides: the prompt's texts on screen,
 * and the stub server's favourites list read over HTTP.
 */
package app.browse

import android.graphics.drawable.BitmapDrawable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import app.R
import app.browse.BrowseTestSupport.cell
import app.browse.BrowseTestSupport.click
import app.browse.BrowseTestSupport.current
import app.browse.BrowseTestSupport.navigator
import app.browse.BrowseTestSupport.openFromMenu
import app.browse.BrowseTestSupport.shown
import app.browse.BrowseTestSupport.signIn
import app.browse.BrowseTestSupport.startBehindLicence
import app.browse.BrowseTestSupport.texts
import app.browse.BrowseTestSupport.waitForTexts
import app.core.obj
import app.core.settle
import app.navigation.ScreenType
import app.base.MainApplication
import app.net.storage.Database
import app.offline.download.OfflineDownloader
import app.video.model.ContentItem
import app.video.model.ContentItem2
import org.robolectric.shadows.ShadowStatFs
import app.ui.base.BaseActivity
import app.video.screen.VideoScreen
import com.google.gson.JsonParser
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.floatleft.flicore.ui.content.ContentScreen
import tv.floatleft.flicore.ui.grid.GridScreen
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.search.SearchScreen
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import tv.floatleft.flicore.ui.usermedia.UserMediaScreen

@RunWith(RobolectricTestRunner::class)
class HomeBrowseTest : BrowseTestBase() {

    /** With the MENU prompt set to favourites and a signed-in user. */
    private val favouritesPrompt: com.google.gson.JsonObject.() -> Unit = { obj("navigation").obj("menuKeyPrompt").addProperty("display", "favorites") }

    /** MENU on the focused cell of [title] (as a remote does, or [menu]); the prompt's texts, then its [answer] chosen. */
    private fun answerFavouritePrompt(title: String, answer: String, menu: () -> Unit = {
            cell(title).run { requestFocusFromTouch(); dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)) } }): List<String> {
        // The dialog container is looked up before MENU is sent, so the answer and the prompt's
        // texts are searched only inside it.
        val dialog = current().activity.findViewById<View>(R.id.dialog_container)
        menu()
        // Waits for the answer button to show. The texts are copied before the click, so they hold
        // what the prompt displayed.
        settle({ shown(answer, dialog) != null })
        val texts = texts(dialog)
        click(shown(answer, dialog))
        return texts
    }

    /**
     * Reads the stub's favourites as raw text. Tests check item ids with contains, so order and
     * format do not matter.
     */
    private fun favourites() = URL("http://127.0.0.1:8089/api/favorites").readText()

    @Test
    fun homeShowsTheCategoryRowsAndBrandLogoOfTheStubCatalogue() {
        startBehindLicence()
        val texts = waitForTexts("Free Ride", "Monthly Race")
        assertTrue(current() is HomeScreen)
        // the items of the catalogue's first rows
        assertTrue(texts.toString(), texts.containsAll(listOf("Free Ride", "Monthly Race")))
        // the toolbar's logo gives way to the brand logo that the featured playlist names
        val logo = current().activity.findViewById<ImageView>(R.id.toolbar_logo)
        // The toolbar's own drawable state is kept for comparison; brand holds only when the view
        // shows a bitmap with a different state.
        val own = logo.resources.getDrawable(R.drawable.toolbar_logo, null).constantState
        val brand = { logo.drawable is BitmapDrawable && logo.drawable.constantState != own }
        settle(brand)
        assertTrue(brand())
    }

    @Test
    fun homeCellsOpenTheSeriesPageOrPlayTheMovie() {
        startBehindLicence()
        waitForTexts("Free Ride", "Dirt Track Stories")
        cell("Dirt Track Stories").performClick()
        // Waits until the series page is current; the assert after it reports the actual screen if
        // it is not.
        settle({ current() is SeriesSpringboardScreen })
        assertTrue(current().toString(), current() is SeriesSpringboardScreen)
        // catalogue movies play directly (no stored position: from the start, no resume prompt)
        navigator().goBack()
        waitForTexts("Free Ride")
        cell("Free Ride").performClick()
        settle({ current() is VideoScreen })
        assertTrue(current().toString(), current() is VideoScreen)
    }

    @Test
    fun menuKeyOnAHomeCellOffersASignedInUserToAddThenRemoveTheFavourite() {
        startBehindLicence(favouritesPrompt)
        // The sign-in comes after the app starts, so the prompt is offered to a signed-in user.
        signIn("fan@example.com")
        waitForTexts("Monthly Race")
        val prompt = answerFavouritePrompt("Monthly Race", "Add")
        assertTrue(prompt.toString(), prompt.contains("Add \"Monthly Race\" to My Favorites?"))
        // Polls the server until the id appears, because the favourite is saved after the answer,
        // not during the click.
        settle({ favourites().contains("m-month-1") })
        assertTrue(favourites().contains("m-month-1"))
        // Home's rows, reloaded after the answer, hold the server's favourite: MENU offers Remove
        settle()
        waitForTexts("Monthly Race")
        val again = answerFavouritePrompt("Monthly Race", "Remove")
        assertTrue(again.toString(), again.contains("Remove \"Monthly Race\" from My Favorites?"))
        settle({ !favourites().contains("m-month-1") })
        assertTrue(!favourites().contains("m-month-1"))
    }

    @Test
    fun searchResultsAreAddedToAndTakenOffTheFavourites() {
        // favouritesPrompt is passed as the config change, so MENU on a search result also offers
        // favourites.
        openFromMenu(ScreenType.SearchScreen, SearchScreen::class, change = favouritesPrompt)
        signIn("searcher@example.com")
        // Setting the input's text starts the search, and the results are awaited by title.
        current().view.findViewById<EditText>(R.id.search_input).setText("rally")
        waitForTexts("Yearly Rally")
        // the favourite badge on the result cell follows the server's answer
        val badge = { cell("Yearly Rally").findViewById<View>(R.id.favorite).visibility }
        assertTrue(answerFavouritePrompt("Yearly Rally", "Add").contains("Add \"Yearly Rally\" to My Favorites?"))
        settle({ badge() == View.VISIBLE })
        assertEquals(View.VISIBLE, badge())
        assertTrue(favourites().contains("m-year-1"))
        // Cancel leaves the favourite as it is
        assertTrue(answerFavouritePrompt("Yearly Rally", "Cancel").let { favourites().contains("m-year-1") })
        assertTrue(answerFavouritePrompt("Yearly Rally", "Remove").contains("Remove \"Yearly Rally\" from My Favorites?"))
        settle({ badge() != View.VISIBLE })
        // After removal the badge is GONE, not merely INVISIBLE.
        assertEquals(View.GONE, badge())
        assertTrue(!favourites().contains("m-year-1"))
    }

    @Test
    fun gridCellOpensTheSecondHomeWithTheCatalogueRows() {
        openFromMenu(ScreenType.GridScreen, GridScreen::class, "Yearly Rally") {
            // goToSecondHomeScreen makes a grid cell open SecondHomeScreen, and favouritesPrompt
            // is applied in the same change.
            obj("navigation").obj("contentSelection").addProperty("goToSecondHomeScreen", true)
            favouritesPrompt()
        }
        signIn("second@example.com")
        cell("Yearly Rally").performClick()
        val texts = waitForTexts("Free Ride", "Monthly Race", "Dirt Track Stories")
        assertTrue(current().toString(), current() is SecondHomeScreen)
        assertTrue(texts.toString(), texts.containsAll(listOf("RECENTLY ADDED", "MOVIES", "SHOWS", "Dirt Track Stories")))
        // the MENU prompt on the first row's first item adds it to the favourites
        val prompt = answerFavouritePrompt("", "Add") { (current() as SecondHomeScreen).onMenuKey(0, 0) }
        assertTrue(prompt.toString(), prompt.contains("Add \"Free Ride\" to My Favorites?") && favourites().contains("m-free-1"))
    }

    @Test
    fun navigationMenuBarListsTheConfiguredItemsAndOpensTheChosenOne() {
        // The bar gets two items whose defaultActionScreen values are 0 and 1, with empty icons
        // and no sign-in required.
        val activity = startBehindLicence {
            obj("navigation").obj("navigationMenu").apply {
                addProperty("enabled", true)
                add("navigationMenuItems", JsonParser.parseString("""{
                    "home": {"screen": "HomeScreen", "defaultActionScreen": 0, "icon": "", "labelResource": "home", "authRequired": false},
                    "grid": {"screen": "GridScreen", "defaultActionScreen": 1, "icon": "", "labelResource": "grid", "authRequired": false}}"""))
            }
        }
        // the root is the first item's screen, its rows under the bar; the bar shows the items in their order
        assertTrue(waitForTexts("Free Ride").contains("Free Ride"))
        assertTrue(current() is HomeScreen)
        val bar = activity.findViewById<ViewGroup>(R.id.navigationMenu)
        // Waits for the bar's labels, read from its visible text views, to show both items in
        // order.
        settle({ texts(bar) == listOf("Home", "Grid") })
        assertEquals(listOf("Home", "Grid"), texts(bar))
        cell("Grid", bar).performClick()
        assertTrue(waitForTexts("Yearly Rally").contains("Yearly Rally"))
        assertTrue(current() is GridScreen)
        // Both cells are checked, so the test fails if Home stays selected next to Grid.
        val gridSelected = { cell("Grid", bar).isSelected && !cell("Home", bar).isSelected }
        settle(gridSelected)
        assertTrue(gridSelected())
    }

    @Test
    fun homeSetAsTheMenusScreenKeepsItsItemSoTappingHomeOnHomeReloadsNothing() {
        val activity = startBehindLicence {
            obj("navigation").obj("navigationMenu").apply {
                addProperty("enabled", true)
                // Grid comes first in the JSON, yet the bar is awaited as Home then Grid, so the
                // bar's order here does not follow the JSON member order.
                add("navigationMenuItems", JsonParser.parseString("""{
                    "grid": {"screen": "GridScreen", "defaultActionScreen": 1, "icon": "", "labelResource": "grid", "authRequired": false},
                    "home": {"screen": "HomeScreen", "defaultActionScreen": 0, "icon": "", "labelResource": "home", "authRequired": false}}"""))
            }
        } as BaseActivity
        waitForTexts("Free Ride")
        val bar = activity.findViewById<ViewGroup>(R.id.navigationMenu)
        settle({ texts(bar) == listOf("Home", "Grid") })
        // as a purchase does when it resets the stack to Home
        activity.setScreenOnMenu("HomeScreen")
        // Home becomes the menu's current option, so the tap below finds its own screen already
        // shown.
        assertEquals("HomeScreen", activity.menuPresenter.currentOption?.screen)
        val home = current()
        cell("Home", bar).performClick()
        settle()
        // Being the same instance shows that the tap neither replaced nor reloaded the screen.
        assertTrue(current() === home)
    }

    /** A navigation bar of Home and the given items (JSON members), with [change] besides. */
    private fun startWithBar(items: String = "", change: com.google.gson.JsonObject.() -> Unit = {}) = startBehindLicence {
        obj("navigation").obj("navigationMenu").apply {
            addProperty("enabled", true)
            add("navigationMenuItems", JsonParser.parseString("""{"home": {"screen": "HomeScreen", "defaultActionScreen": 0,
                "icon": "", "labelResource": "home", "authRequired": false}$items}"""))
        }
        change()
    }

    @Test
    fun navigationBarIsBackWhenTheFullScreenPlayerCloses() {
        // The player is set to full screen and ads are disabled for this test.
        val activity = startWithBar { add("display", JsonParser.parseString("""{"player": {"isFullscreen": true}}""")); obj("ads").addProperty("enabled", false) }
        waitForTexts("Free Ride")
        val bar = activity.findViewById<View>(R.id.navigationMenu)
        // a Home cell plays its movie
        click(cell("Free Ride")) { current() is VideoScreen }
        assertTrue(current() is VideoScreen)
        // While the full-screen video plays, the bar is GONE; back and a settle bring it back to
        // VISIBLE.
        assertEquals(View.GONE, bar.visibility)
        activity.onBackPressed()
        settle()
        assertEquals(View.VISIBLE, bar.visibility)
    }

    @Test
    fun navigationItemWithAMediaIdOpensThatMoviesPage() {
        // The label resource content shows as Content on the bar, and the mediaId names the movie
        // whose springboard opens.
        val activity = startWithBar(""", "movie": {"screen": "MovieSpringboardScreen", "defaultActionScreen": 1, "icon": "",
            "labelResource": "content", "authRequired": false, "params": {"mediaId": "m-free-1", "toClientSide": {}}}""")
        waitForTexts("Free Ride")
        val bar = activity.findViewById<ViewGroup>(R.id.navigationMenu)
        settle({ texts(bar) == listOf("Home", "Content") })
        click(cell("Content", bar)) { current() is MovieSpringboardScreen }
        assertTrue(current() is MovieSpringboardScreen)
        // m-free-1 must appear in the springboard's title view as Free Ride.
        assertEquals("Free Ride", activity.findViewById<android.widget.TextView>(R.id.title_txt).text.toString())
    }

    @Test
    fun liveItemsCarryTheLiveBadge() {
        // Opens ContentScreen from the menu and waits until both live items are shown.
        openFromMenu(ScreenType.ContentScreen, ContentScreen::class, "Live Now", "Later Tonight")
        // on air now: the badge; starting later: none
        assertTrue(texts(cell("Live Now")).toString(), texts(cell("Live Now")).contains("LIVE"))
        assertTrue(texts(cell("Later Tonight")).toString(), !texts(cell("Later Tonight")).contains("LIVE"))
    }

    @Test
    fun userMediaShowsTheEmptyStateThenTheRowOfADownloadedTitle() {
        // the database opens once a process, on an earlier test's files: this test opens its own
        runCatching { Database.close() }
        // Downloads are enabled in the config for this test.
        val activity = startBehindLicence { obj("downloads").addProperty("enabled", true) } as BaseActivity
        waitForTexts("Free Ride")
        signIn("media@example.com")
        activity.showOption(ScreenType.UserMediaScreen, null)
        waitForTexts("You have no saved media yet.")
        assertTrue(current() is UserMediaScreen)
        // a title downloaded from the Movies row: the user's media list that row
        val app = activity.application as MainApplication
        // Gives Robolectric's StatFs for the files directory 1000 blocks, all free and available,
        // so the downloader sees room to write.
        ShadowStatFs.registerStats(app.filesDir, 1000, 1000, 1000)
        // Blocks on the movies category and takes its first item as the title to download.
        val title = app.session!!.fetchCategory(ContentItem(id = "movies"), true)!!.toBlocking().single().content[0] as ContentItem2
        // The queue callback is ignored. Completion is polled through a new OfflineDownloader for
        // up to 10,000 ms.
        OfflineDownloader(app).run { addToQueue(title) { _, _ -> }; startQueueWorker() }
        settle({ OfflineDownloader(app).isDownloadComplete(title.cacheKey) == true }, 10_000)
        // Going to Home and back reopens UserMediaScreen, so it lists the downloads as they are
        // now.
        activity.showOption(ScreenType.HomeScreen, null)
        activity.showOption(ScreenType.UserMediaScreen, null)
        val texts = waitForTexts("MOVIES", "Free Ride")
        assertTrue(texts.toString(), texts.containsAll(listOf("MOVIES", "Free Ride")))
        // only what was downloaded: not the rest of the Movies row; once deleted, the empty state
        assertTrue(texts.toString(), !texts.contains("Yearly Rally"))
        // Removing the download and reopening the screen must bring back the empty-state text.
        OfflineDownloader(app).removeDownload(title.cacheKey)
        activity.showOption(ScreenType.HomeScreen, null)
        activity.showOption(ScreenType.UserMediaScreen, null)
        waitForTexts("You have no saved media yet.")
        assertTrue(texts(current().view).toString(), !texts(current().view).contains("Free Ride"))
    }
}
