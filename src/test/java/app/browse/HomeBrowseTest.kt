package app.browse

import app.browse.BrowseTestSupport.current
import app.browse.BrowseTestSupport.startBehindLicence
import app.browse.BrowseTestSupport.waitForTexts
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.floatleft.flicore.ui.home.HomeScreen

@RunWith(RobolectricTestRunner::class)
class HomeBrowseTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun prepare() = BrowseTestSupport.prepare()
    }

    @Test
    fun homeShowsTheCategoryRowsOfTheStubCatalogue() {
        startBehindLicence()
        val texts = waitForTexts("Free Ride", "Monthly Race")
        assertTrue(current() is HomeScreen)
        // the items of the catalogue's first rows
        assertTrue(texts.toString(), texts.containsAll(listOf("Free Ride", "Monthly Race")))
    }
}
