/*
 * Checks, under Robolectric and against the stub catalogue, the screens that a menu option opens
 * and the view-all screen. Most tests pass openFromMenu a screen type, the screen class expected
 * on top and the titles to look for. The others type into the search field, click cells or scroll
 * a row, then wait for the listed texts before asserting. Each run starts from a fresh activity
 * built by the BrowseTestSupport helpers. The favourites and followed-channel tests start signed
 * in; the view-all test starts behind the licence.
 */
package app.browse

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.base.MainApplication
import app.browse.BrowseTestSupport.cell
import app.browse.BrowseTestSupport.click
import app.browse.BrowseTestSupport.current
import app.browse.BrowseTestSupport.openFromMenu
import app.browse.BrowseTestSupport.openOption
import app.browse.BrowseTestSupport.scrollToLastCell
import app.browse.BrowseTestSupport.startBehindLicence
import app.browse.BrowseTestSupport.startSignedIn
import app.browse.BrowseTestSupport.texts
import app.browse.BrowseTestSupport.waitForTexts
import app.core.obj
import app.core.settle
import app.navigation.ScreenType
import app.video.model.ContentItem2
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import tv.floatleft.flicore.ui.channels.ChannelsScreen
import tv.floatleft.flicore.ui.content.ContentScreen
import tv.floatleft.flicore.ui.favorites.FavoritesScreen
import tv.floatleft.flicore.ui.grid.GridScreen
import tv.floatleft.flicore.ui.guide.GuideScreen
import tv.floatleft.flicore.ui.search.SearchScreen
import tv.floatleft.flicore.ui.secondGrid.SecondGridScreen
import tv.floatleft.flicore.ui.subcategory.SubcategoryScreen
import tv.floatleft.flicore.ui.tubechannel.TubeChannelScreen
import tv.floatleft.flicore.ui.usermedia.UserMediaScreen
import tv.floatleft.flicore.ui.viewall.ViewAllScreen

/**
 * The screens a menu item opens (BaseActivity.showOption, or the options menu) and the view-all
 * screen, each with the stub catalogue.
 */
@RunWith(RobolectricTestRunner::class)
class MenuScreensBrowseTest : BrowseTestBase() {

    @Test
    fun contentScreenShowsThePopularRowWithItsLiveItems() {
        // The content screen shows the two slots of the live playlist, which the popular row is
        // built from.
        openFromMenu(ScreenType.ContentScreen, ContentScreen::class, "Live Now", "Later Tonight")
    }

    @Test
    fun secondGridShowsTheRelatedRows() {
        // getCategoryRelated reads the same live source as the popular rows
        openFromMenu(ScreenType.SecondGridScreen, SecondGridScreen::class, "Live Now", "Later Tonight")
    }

    @Test
    fun userMediaAsksASignedOutUserToSignIn() {
        // With no signed-in user the screen shows only the sign-in prompt, so that prompt is the
        // one text checked.
        openFromMenu(ScreenType.UserMediaScreen, UserMediaScreen::class, "Sign in to see your media.")
    }

    @Test
    fun searchShowsTheItemsMatchingTheTypedQuery() {
        openFromMenu(ScreenType.SearchScreen, SearchScreen::class)
        // The query is only typed, never submitted, so the results must come from the text change
        // alone.
        current().view.findViewById<EditText>(R.id.search_input).setText("rally")
        val texts = waitForTexts("Yearly Rally")
        assertTrue(texts.contains("Yearly Rally"))
        // Free Ride is in the catalogue but does not match the query, so this shows the results
        // are filtered rather than the whole catalogue.
        assertTrue(!texts.contains("Free Ride"))
    }

    @Test
    fun searchResultsRowLoadsItsNextPageWhenScrolledNearItsEnd() {
        // "clip" has 16 hits: the stub server sends 12, with a link to the other 4
        openFromMenu(ScreenType.SearchScreen, SearchScreen::class)
        current().view.findViewById<EditText>(R.id.search_input).setText("clip")
        waitForTexts("Trail Clip 1")
        // The cell's parent is the results row, and its adapter is observed from here on, so only
        // inserts made by paging are recorded.
        val row = cell("Trail Clip 1").parent as RecyclerView
        val inserted = mutableListOf<Pair<Int, Int>>()
        row.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart to itemCount }
        })
        // The first scroll brings the twelfth cell near the end, which asks for the next page;
        // settle then waits up to 10 000 ms for 12 + 4 = 16 items, and the second scroll brings
        // the new last cell into view so its text can be read.
        scrollToLastCell()
        settle({ row.adapter!!.itemCount == 16 }, 10_000)
        scrollToLastCell()
        assertTrue(texts(current().view).contains("Trail Clip 16"))
        // the row is told of the 4 new cells after its 12
        assertEquals(listOf(12 to 4), inserted)
    }

    @Test
    fun gridShowsTheItemsOfTheGridCategory() {
        // Grid and channels screens (next test) list the same two titles because both read the
        // grid category.
        openFromMenu(ScreenType.GridScreen, GridScreen::class, "Yearly Rally", "Free Ride")
    }

    @Test
    fun channelsShowTheItemsOfTheGridCategory() {
        // Same expected titles as the grid screen: the channels screen is checked against the grid
        // category too.
        openFromMenu(ScreenType.ChannelsScreen, ChannelsScreen::class, "Yearly Rally", "Free Ride")
    }

    @Test
    fun subcategoryShowsTheItemsOfTheSelectedSubcategory() {
        // the items are fetched 500 ms after the list selection settles
        openFromMenu(ScreenType.SubcategoryScreen, SubcategoryScreen::class, "Yearly Rally", "Free Ride")
    }

    @Test
    fun liveGuidePlaysTheLiveStreamAboveTheSchedule() {
        // the schedule is the live playlist; the slot on air now is the stream that plays
        openFromMenu(ScreenType.GuideScreen, GuideScreen::class, "Live Now", "Later Tonight")
        // The !! fails the test if the guide's player view has no player attached.
        val player = current().view.findViewById<PlayerView>(R.id.guide_player_view).player!!
        // The expected URI is the stub stream of the l-now slot, the one on air now, and not the
        // stream of l-later.
        assertEquals("http://127.0.0.1:8089/content/media/l-now.m3u8", player.currentMediaItem!!.playbackProperties!!.uri.toString())
    }

    @Test
    fun favoritesListWhatTheMoviePageAddedAndRemoveItOnConfirm() {
        val activity = startSignedIn("fran@example.com", "FAVORITES") {
            // Turns on the favourite setting for media items in the signed-in config, so the movie
            // page shows a favourite button.
            obj("itemsProperties").obj("mediaItem").obj("favorite").addProperty("enabled", true)
        }
        // the grid's cells open the movie page, whose favourite button adds the movie
        activity.showOption(ScreenType.GridScreen, null)
        waitForTexts("Free Ride")
        // The click waits until the movie page is up, which is when the favourite button exists.
        click(cell("Free Ride")) { activity.findViewById<View>(R.id.favorite_button) != null }
        val remove = activity.getString(R.string.remove_from_favorites)
        // Waiting for the label to switch to the remove text shows the add has finished before the
        // favourites screen is opened.
        click(activity.findViewById(R.id.favorite_button)) { activity.findViewById<TextView>(R.id.favorite_button_text).text == remove }
        openOption(activity)
        assertTrue(waitForTexts("Free Ride").contains("Free Ride"))
        assertTrue(current() is FavoritesScreen)
        // Unfavouriting asks first: the click waits for the overlay dialog, and confirming waits
        // for the success toast.
        click(current().view.findViewById(R.id.unfavorite_action)) { activity.findViewById<View>(R.id.overlayDialogPositiveButton) != null }
        click(activity.findViewById(R.id.overlayDialogPositiveButton)) { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.remove_favorites_success) }
        // The failure message is the list of texts still on screen.
        assertTrue(texts(current().view).toString(), "Free Ride" !in texts(current().view))
    }

    @Test
    fun tubeChannelListsTheFollowedChannelsVideos() {
        val activity = startSignedIn("tim@example.com", "SUBSCRIPTIONS")
        val social = (activity.application as MainApplication).socialRepository!!
        // The follow is made through the social repository and blocked on, so the channel exists
        // before its screen is opened.
        social.subscribeChannel(ContentItem2(id = "m-month-1")).toBlocking().single()
        openOption(activity)
        waitForTexts("Race Channel")
        cell("Race Channel").performClick()
        assertTrue(waitForTexts("Monthly Race").contains("Monthly Race"))
        assertTrue(current() is TubeChannelScreen)
        // Removes the follow again, so the followed list ends as it started.
        social.unsubscribeChannel(ContentItem2(id = "m-month-1")).toBlocking().single()
    }

    @Test
    fun viewAllFromTheLastCellOfALongRowShowsTheWholeCategory() {
        // the clips row shows 15 of its 16 items, then a view-all cell
        startBehindLicence()
        waitForTexts("Free Ride")
        scrollToLastCell()
        // The view-all cell sits after the 15 shown items, which is why the row is scrolled to its
        // end first.
        cell("View all").performClick()
        val texts = waitForTexts("Trail Clip 16")
        assertTrue(current() is ViewAllScreen)
        // The screen is titled with the category name in capitals, as CLIPS.
        assertTrue(texts.toString(), texts.contains("CLIPS"))
    }
}
