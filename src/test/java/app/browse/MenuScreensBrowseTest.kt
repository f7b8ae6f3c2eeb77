package app.browse

import android.widget.EditText
import app.R
import app.browse.BrowseTestSupport.current
import app.browse.BrowseTestSupport.startBehindLicence
import app.browse.BrowseTestSupport.waitForTexts
import app.navigation.ScreenType
import app.ui.base.BaseActivity
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.floatleft.flicore.ui.channels.ChannelsScreen
import tv.floatleft.flicore.ui.content.ContentScreen
import tv.floatleft.flicore.ui.grid.GridScreen
import tv.floatleft.flicore.ui.search.SearchScreen
import tv.floatleft.flicore.ui.secondGrid.SecondGridScreen
import tv.floatleft.flicore.ui.subcategory.SubcategoryScreen
import tv.floatleft.flicore.ui.usermedia.UserMediaScreen

/** The screens a navigation-menu item opens (BaseActivity.showOption), each with the stub catalogue. */
@RunWith(RobolectricTestRunner::class)
class MenuScreensBrowseTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun prepare() = BrowseTestSupport.prepare()
    }

    private fun open(type: ScreenType) {
        val activity = startBehindLicence() as BaseActivity
        waitForTexts("Free Ride")
        activity.showOption(type, null)
    }

    @Test
    fun contentScreenShowsThePopularRowWithItsLiveItems() {
        open(ScreenType.ContentScreen)
        val texts = waitForTexts("Live Now")
        assertTrue(current() is ContentScreen)
        assertTrue(texts.toString(), texts.contains("Later Tonight"))
    }

    @Test
    fun secondGridShowsTheRelatedRows() {
        open(ScreenType.SecondGridScreen)
        // getCategoryRelated reads the same live source as the popular rows
        val texts = waitForTexts("Live Now")
        assertTrue(current() is SecondGridScreen)
        assertTrue(texts.toString(), texts.contains("Later Tonight"))
    }

    @Test
    fun userMediaAsksASignedOutUserToSignIn() {
        open(ScreenType.UserMediaScreen)
        val texts = waitForTexts("Sign in to see your media.")
        assertTrue(current() is UserMediaScreen)
        assertTrue(texts.contains("Sign in to see your media."))
    }

    @Test
    fun searchShowsTheItemsMatchingTheTypedQuery() {
        open(ScreenType.SearchScreen)
        assertTrue(current() is SearchScreen)
        current().view.findViewById<EditText>(R.id.search_input).setText("rally")
        val texts = waitForTexts("Yearly Rally")
        assertTrue(texts.contains("Yearly Rally"))
        assertTrue(!texts.contains("Free Ride"))
    }

    @Test
    fun gridShowsTheItemsOfTheGridCategory() {
        open(ScreenType.GridScreen)
        val texts = waitForTexts("Yearly Rally")
        assertTrue(current() is GridScreen)
        assertTrue(texts.toString(), texts.contains("Free Ride"))
    }

    @Test
    fun channelsShowTheItemsOfTheGridCategory() {
        open(ScreenType.ChannelsScreen)
        val texts = waitForTexts("Yearly Rally")
        assertTrue(current() is ChannelsScreen)
        assertTrue(texts.toString(), texts.contains("Free Ride"))
    }

    @Test
    fun subcategoryShowsTheItemsOfTheSelectedSubcategory() {
        open(ScreenType.SubcategoryScreen)
        // the items are fetched 500 ms after the list selection settles
        val texts = waitForTexts("Yearly Rally")
        assertTrue(current() is SubcategoryScreen)
        assertTrue(texts.toString(), texts.contains("Free Ride"))
    }
}
