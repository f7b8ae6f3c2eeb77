/*
 * Robolectric tests of the movie and series detail pages and of the helpers those pages use.
 * startLicensed publishes a config with licence validation and a more-content row layout, then
 * builds a new MobileActivity. items loads a playlist through DetailSpringboardPresenter, and the
 * tests push pages on the navigator, click views by id and read their texts. The stub server
 * starts once for the class and holds the accounts, subscriptions, reports and media the pages
 * call for, while resetCore runs before each test. Player and page events are triggered by calling
 * screen callbacks directly (onSeriesSelected, notifyEpisodeFinished, onVideoComplete), and
 * VideoScreen's private player is read by reflection.
 */
package app.springboard

import app.common.StringFormatUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.analytics.FliAnalytics
import app.auth.elrara.SubscriptionPrefs
import app.browse.BrowseTestSupport
import app.base.MainApplication
import app.content.DataTestSupport.call
import app.core.obj
import app.core.publishConfig
import app.core.resetCore
import app.core.settle
import app.player.control.DelegatingPlayer
import app.springboard.presenter.DetailSpringboardPresenter
import app.ui.base.BaseActivity
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.ResumePosition
import app.video.model.Show
import app.video.screen.VideoScreen
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.wealthfront.magellan.support.SingleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import q.a.b.r.j.description.ContentDescriptions
import q.a.b.r.j.description.ResumeHelper
import app.video.model.VideoInfo
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.grid.GridScreen
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.iap.signin.SignInScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import java.net.URL

/**
 * The movie page's actions, each on the page a movie cell opens (MovieSpringboardScreen, as Home
 * goes to it), behind a licence that the test's own config says is valid, with the stub server
 * answering. Signed-out users meet the sign-in screen wherever the page asks for an account.
 */
@RunWith(RobolectricTestRunner::class)
class SpringboardTest {

    companion object {
        /**
         * JUnit needs a static method for BeforeClass, hence the companion object with JvmStatic;
         * the server is then started once for every test in the class.
         */
        @BeforeClass
        @JvmStatic
        fun server() {
            StubServer.start(StubServer.DEFAULT_PORT)
        }
    }

    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * Set by startLicensed; find, text and click throw UninitializedPropertyAccessException if a
     * test uses them before it.
     */
    private lateinit var activity: BaseActivity
    /**
     * A getter, so it always returns the navigator of the activity that is running now.
     */
    private val navigator get() = SingleActivity.getNavigator()

    /**
     * Runs resetCore on the application before each test.
     */
    @Before
    fun shipped() = resetCore(app)

    private fun startLicensed(rowLayout: String = "Horizontal", change: JsonObject.() -> Unit = {}) {
        publishConfig(app) {
            addProperty("licenseValidation", true)
            obj("itemsProperties").obj("mediaItem").obj("moreContent")
                .add("rowLayout", JsonParser.parseString("""{"default":"$rowLayout"}"""))
            change()
        }
        // Each call builds a new activity and replaces the field, so tests that call startLicensed
        // more than once work against the latest activity.
        activity = Robolectric.buildActivity(MobileActivity::class.java).setup().get()
        settle()
    }

    private fun items(playlist: String): List<*> =
        call<ContentItem> { DetailSpringboardPresenter(app.eventTracker, app.session!!).loadCategory(ContentItem(id = playlist), it) }
            .second!!.content

    private fun openMovie(title: String = "Free Ride"): ContentItem2 {
        // Picks the movie by title from the movies playlist; first throws NoSuchElementException
        // when no movie has that title.
        val movie = items("movies").map { it as ContentItem2 }.first { it.title == title }
        // Goes straight to the movie page that a Home cell opens, and returns the item so tests
        // can use its id.
        navigator.goTo(MovieSpringboardScreen(movie))
        settle()
        return movie
    }

    private fun openSeries() {
        (navigator.currentScreen() as HomeScreen).onSeriesSelected(items("shows").single() as Show)
        settle()
    }

    /**
     * Reads VideoScreen's private player field by reflection; it is null until the screen has a
     * player.
     */
    private fun VideoScreen.player() = VideoScreen::class.java.getDeclaredField("player").let { it.isAccessible = true; it.get(this) as DelegatingPlayer? }
    /**
     * Each !! makes the test fail when the current screen has no player or no loaded media item;
     * the result is the address the player holds.
     */
    private fun playedMedia() = (navigator.currentScreen() as VideoScreen).player()!!.exoPlayer!!.currentMediaItem!!.playbackProperties!!.uri.toString()

    /**
     * Searches the whole activity, so the first view found with the id is the one returned.
     */
    private fun <T : View> find(id: Int): T = activity.findViewById<T>(id)!!
    private fun text(id: Int) = find<TextView>(id).text.toString()
    /**
     * click and back both settle, so the next step sees the screen the action led to.
     */
    private fun click(id: Int) { find<View>(id).performClick(); settle() }
    private fun back() { activity.onBackPressed(); settle() }
    /**
     * Creates the account on the stub server with the password "pw", then signs in through the
     * real sign-in form and waits until the client config reports authentication.
     */
    private fun signIn(user: String) {
        StubServer.createAccount(user, "pw")
        navigator.goTo(SignInScreen())
        settle()
        find<EditText>(R.id.username_input).setText(user)
        find<EditText>(R.id.password_input).setText("pw")
        click(R.id.signInBtn)
        settle({ app.clientConfig!!.isAuthenticated })
    }

    @Test
    fun pageShowsTheMovieAndARowOfTheOtherMoviesInEachLayout() {
        // Every layout is expected to give two rows; a new activity is started for each layout.
        for ((layout, rows) in listOf("Horizontal" to 2, "Vertical" to 2, "Split" to 2)) {
            startLicensed(layout)
            openMovie()
            assertEquals("Free Ride", text(R.id.title_txt))
            assertEquals("A free short about riding", text(R.id.description_txt))
            // Split groups the other movies by genre (their tags) into one row per genre (two tags here)
            assertEquals(layout, rows, find<RecyclerView>(R.id.more_content_row_list).adapter!!.itemCount)
        }
        // Checked once, after the loop, on the last activity, which uses the Split layout.
        assertEquals(activity.getString(R.string.more_content_title, "MOVIES"), text(R.id.more_content_title))
    }

    @Test
    fun playOpensThePlayerAndASavedPositionAsksResumeOrRestart() {
        startLicensed()
        val movie = openMovie()
        click(R.id.play_button)
        // Nothing is saved for this movie yet, so play opens the player directly.
        assertTrue(navigator.currentScreen() is VideoScreen)

        back()
        // With a saved position, the next play must first show a dialog whose positive button
        // reads resume_confirm.
        app.eventTracker!!.savePosition(ResumePosition(movie.id, 120_000))
        click(R.id.play_button)
        assertEquals(activity.getString(R.string.resume_confirm), text(R.id.overlayDialogPositiveButton))
        click(R.id.overlayDialogPositiveButton)
        assertTrue(navigator.currentScreen() is VideoScreen)
    }

    @Test
    fun aYearlyTitleAsksForSignInIsLockedWithoutTheYearlyEntitlementAndPlaysWithIt() {
        // Auth is on and ads are off, so the play button meets the account check.
        startLicensed { obj("auth").addProperty("enabled", true); obj("ads").addProperty("enabled", false) }
        openMovie("Yearly Rally")
        click(R.id.play_button)
        // Signed out, play leads to the account screen instead of the player.
        assertTrue(navigator.currentScreen() is AccountScreen)

        // a monthly subscriber: the lock message, no player
        StubServer.subscribe("rally@example.com", "S390481660_US")
        signIn("rally@example.com")
        openMovie("Yearly Rally")
        click(R.id.play_button)
        assertEquals(activity.getString(R.string.content_locked_msg), text(R.id.overlayDialogMessage))
        assertTrue(navigator.currentScreen() is MovieSpringboardScreen)
        // the player itself (which a Home cell opens at once) asks the server: an error, no player
        click(R.id.overlayDialogPositiveButton)
        // One field handle serves both VideoScreen instances checked below.
        val player = VideoScreen::class.java.getDeclaredField("player").apply { isAccessible = true }
        // The player screen is built directly from the item, as a Home cell would open it,
        // skipping the movie page's lock check.
        val screen = VideoScreen(items("movies").map { it as ContentItem2 }.first { it.title == "Yearly Rally" })
        navigator.goTo(screen)
        settle()
        // The error dialog must be shown and the screen must never have set up a player.
        assertTrue(activity.findViewById<View>(R.id.overlayDialogMessage).isShown && player.get(screen) == null)

        // the yearly entitlement, which the next sign-in reads: the player opens past the server's check
        StubServer.subscribe("rally@example.com", "S896888089_US")
        // Signs out so that the next sign-in reads the new subscription.
        app.clientConfig!!.logout()
        signIn("rally@example.com")
        openMovie("Yearly Rally")
        click(R.id.play_button)
        // With the yearly entitlement, play reaches a VideoScreen that holds a player.
        assertTrue(player.get(navigator.currentScreen() as VideoScreen) != null)
    }

    @Test
    fun favoriteAndMyListAskSignedOutUsersToSignIn() {
        startLicensed {
            // Turns on both the favorite action and the add/remove action on the movie page.
            obj("itemsProperties").obj("mediaItem").obj("favorite").addProperty("enabled", true)
            obj("itemsProperties").obj("mediaItem").obj("addRemoveAction").addProperty("enabled", true)
        }
        openMovie()
        assertEquals(activity.getString(R.string.add_to_favorites), text(R.id.favorite_button_text))
        click(R.id.favorite_button)
        assertTrue(navigator.currentScreen() is AccountScreen)
        // Returns to the movie page to try the second action.
        back()
        assertEquals(activity.getString(R.string.user_action_add_button), text(R.id.user_action_add_remove_button_text))
        click(R.id.user_action_add_remove_button)
        assertTrue(navigator.currentScreen() is AccountScreen)
    }

    @Test
    fun downloadStartsCancelsAndIsGatedByTheAccount() {
        // Downloads are on with the switch button type; no account is required here.
        startLicensed { obj("downloads").addProperty("enabled", true); obj("downloads").addProperty("buttonType", "switch") }
        openMovie()
        click(R.id.download_media_button)
        assertEquals(activity.getString(R.string.download_media_button_downloading), text(R.id.download_media_button_text))
        // a second tap asks to cancel; confirming deletes the download and offers it again
        click(R.id.download_media_button)
        click(R.id.overlayDialogPositiveButton)
        // After the cancel is confirmed, the button reads download_media_button_start again.
        assertEquals(activity.getString(R.string.download_media_button_start), text(R.id.download_media_button_text))

        // A second start, this time with a required account, so the download tap must lead to the
        // account screen.
        startLicensed { obj("downloads").addProperty("enabled", true); obj("downloads").addProperty("authenticationRequired", true) }
        openMovie()
        click(R.id.download_media_button)
        assertTrue(navigator.currentScreen() is AccountScreen)
    }

    @Test
    fun socialLikeDislikeReportAndSubscribeReachTheServer() {
        // Social features need a signed-in user, who is created before the page opens.
        startLicensed { addProperty("socialFeatures", true) }
        signIn("social@example.com")
        openMovie("Yearly Rally")
        click(R.id.likeCount)
        // The like adds one to the count the page shows, giving 4; the dislike below takes that
        // like back, giving 3 likes and 1 dislike.
        assertEquals("4", text(R.id.likeCount))
        // dislike takes the like back instead of playing the movie
        click(R.id.dislikeCount)
        assertEquals("3" to "1", text(R.id.likeCount) to text(R.id.dislikeCount))
        assertTrue(navigator.currentScreen() is MovieSpringboardScreen)

        // The social menu is opened again before each of its items is tapped.
        click(R.id.socialMenuToggle)
        click(R.id.subscribe)
        assertEquals(activity.getString(R.string.subscribed_to_channel), ShadowToast.getTextOfLatestToast())
        click(R.id.socialMenuToggle)
        click(R.id.flag_content)
        find<EditText>(R.id.inputField).setText("wrong title")
        click(R.id.overlayDialogPositiveButton)
        // Waits for the confirmation toast, then reads the stub server's report log.
        settle({ ShadowToast.getTextOfLatestToast() == "Report Sent. Thank you." })
        assertTrue(URL("http://127.0.0.1:8089/springboard/reports").readText().contains("m-year-1: wrong title"))
    }

    @Test
    fun seriesPageListsSeasonsAndPlaysTheSelectedEpisode() {
        startLicensed()
        val show = items("shows").single() as Show
        (navigator.currentScreen() as HomeScreen).onSeriesSelected(show)
        settle()
        assertTrue(navigator.currentScreen() is SeriesSpringboardScreen)
        val list = find<android.widget.ListView>(R.id.content_list_view)
        val episodes = show.seasons.getValue(0).episodes
        // The list holds five header rows followed by the episodes of the season stored under key
        // 0; getValue throws when that key is missing.
        assertEquals(5 + episodes.size, list.adapter.count)
        // The picker's entries must equal the season titles in the order of the seasons map.
        assertEquals(show.seasons.values.map { it.title }, (0 until find<android.widget.Spinner>(R.id.season_spinner).adapter.count)
            .map { find<android.widget.Spinner>(R.id.season_spinner).adapter.getItem(it) })

        // the five header rows fill the default 470dp screen: scroll to the first episode
        list.setSelection(5)
        settle()
        // The scroll puts the first episode's row first, so the activity-wide search finds its
        // thumbnail.
        click(R.id.thumbnail_container)
        assertTrue(navigator.currentScreen() is VideoScreen)
        // the series page clears its report item when it hides; the player tracks the episode it plays
        assertSame(episodes[0], FliAnalytics.configAdapter.mediaItem)
    }

    @Test
    fun myListAddsTheMovieAndASecondTapRemovesIt() {
        startLicensed { obj("itemsProperties").obj("mediaItem").obj("addRemoveAction").addProperty("enabled", true) }
        signIn("list@example.com")
        openMovie()
        val (add, remove) = activity.getString(R.string.user_action_add_button) to activity.getString(R.string.user_action_remove_button)
        click(R.id.user_action_add_remove_button)
        settle({ text(R.id.user_action_add_remove_button_text) == remove })
        assertEquals(remove, text(R.id.user_action_add_remove_button_text))
        click(R.id.user_action_add_remove_button)
        settle({ text(R.id.user_action_add_remove_button_text) == add })
        assertEquals(add, text(R.id.user_action_add_remove_button_text))
    }

    @Test
    fun gridOpensAMoviePageThatShowsTheSavedPosition() {
        startLicensed()
        navigator.goTo(GridScreen())
        settle()
        val movie = items("movies").map { it as ContentItem2 }.first { it.title == "Free Ride" }
        // played part way after the item was loaded, as a row's item is
        app.eventTracker!!.savePosition(ResumePosition(movie.id, 300_000))
        (navigator.currentScreen() as GridScreen).onContentSelected(movie, 0)
        settle()
        assertTrue(navigator.currentScreen() is MovieSpringboardScreen)
        assertTrue(find<View>(R.id.progressBar).layoutParams.width > 0)
    }

    /** SEASON 1 in the series page's picker, then its first episode. */
    private fun playSeasonOneFirstEpisode() {
        // Entry 1 of the season picker is SEASON 1.
        find<android.widget.Spinner>(R.id.season_spinner).setSelection(1)
        settle()
        // Skips the five header rows to the season's first episode.
        find<android.widget.ListView>(R.id.content_list_view).setSelection(5)
        settle()
        click(R.id.thumbnail_container)
    }

    @Test
    fun nextEpisodeFollowsTheEpisodeChosenOnTheSeriesPage() {
        startLicensed { obj("ads").addProperty("enabled", false) }
        (navigator.currentScreen() as HomeScreen).onSeriesSelected(items("shows").single() as Show)
        settle()
        playSeasonOneFirstEpisode()
        // Opening Lap is SEASON 1's first episode.
        assertEquals("Opening Lap", FliAnalytics.configAdapter.mediaItem?.title)
        // the player, when the episode has ended, closes and tells the series page
        back()
        (navigator.currentScreen() as SeriesSpringboardScreen).notifyEpisodeFinished()
        settle()
        assertTrue(navigator.currentScreen() is VideoScreen)
        // The finished episode's successor, Second Lap, must be playing.
        assertEquals("Second Lap", FliAnalytics.configAdapter.mediaItem?.title)

        // back on the page, which shows its first season (SEASON 2) again: its only episode ends the
        // season, so the next is the first episode of the next season key, not one of SEASON 1's
        back()
        find<android.widget.ListView>(R.id.content_list_view).setSelection(5)
        settle()
        click(R.id.thumbnail_container)
        // New Season is SEASON 2's only episode.
        assertEquals("New Season", FliAnalytics.configAdapter.mediaItem?.title)
        back()
        (navigator.currentScreen() as SeriesSpringboardScreen).notifyEpisodeFinished()
        settle()
        // After the last episode of the season under the next key, play continues with SEASON 1's
        // first episode.
        assertEquals("Opening Lap", FliAnalytics.configAdapter.mediaItem?.title)
    }

    @Test
    fun seriesActionsShowTheTrailerAndMyListRowAndTheTrailerPlaysTheNextEpisode() {
        // showSeriesActions adds the trailer and My List buttons to the series page.
        startLicensed { obj("navigation").addProperty("showSeriesActions", true); obj("ads").addProperty("enabled", false) }
        openSeries()
        assertEquals(View.VISIBLE, find<View>(R.id.trailer_button).visibility)
        assertEquals(View.VISIBLE, find<View>(R.id.user_action_add_button).visibility)
        // nothing watched yet: the first episode of the first season the page shows (SEASON 2)
        click(R.id.trailer_button)
        // playedMedia returns the address the ExoPlayer holds for the episode that should play
        // next.
        assertEquals("http://127.0.0.1:8089/content/media/e-2-1.mp4", playedMedia())
    }

    @Test
    fun seriesMyListAddsTheSeriesAndRemoveTakesItOffOnTheServer() {
        startLicensed { obj("navigation").addProperty("showSeriesActions", true) }
        // Signs in through BrowseTestSupport's sign-in, not this class's.
        BrowseTestSupport.signIn("serieslist@example.com")
        openSeries()
        click(R.id.user_action_add_button)
        // The add and remove buttons swap visibility once the server has answered, so each step
        // waits for the swap.
        settle({ find<View>(R.id.user_action_remove_button).visibility == View.VISIBLE })
        assertEquals(View.GONE, find<View>(R.id.user_action_add_button).visibility)
        click(R.id.user_action_remove_button)
        settle({ find<View>(R.id.user_action_add_button).visibility == View.VISIBLE })
        assertEquals(View.GONE, find<View>(R.id.user_action_remove_button).visibility)
    }

    @Test
    fun episodesThatPlayOnMoveTheSeriesOnSoEachPlaysOnceInOrder() {
        startLicensed { obj("ads").addProperty("enabled", false) }
        // a subscriber: the end of an episode plays on instead of offering a purchase
        SubscriptionPrefs(app).setSubscriptionActive(true)
        openSeries()
        playSeasonOneFirstEpisode()
        val played = mutableListOf(FliAnalytics.configAdapter.mediaItem?.title)
        // Ends the current episode twice through the player's delegate, noting each title that
        // plays next.
        repeat(2) {
            (navigator.currentScreen() as VideoScreen).player()!!.delegate!!.onVideoComplete()
            settle()
            played += FliAnalytics.configAdapter.mediaItem?.title
        }
        // Each episode must play once, in order, and the player must still be current at the end.
        assertEquals(listOf("Opening Lap", "Second Lap", "New Season"), played)
        assertTrue(navigator.currentScreen() is VideoScreen)
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    fun tabletOverlaysShowTheMovieAndTheSeriesOverHome() {
        // The sw600dp-w960dp qualifiers give a tablet layout, where the movie and series pages
        // open as overlays.
        startLicensed { obj("navigation").addProperty("showSeriesActions", true); obj("ads").addProperty("enabled", false) }
        val home = navigator.currentScreen() as HomeScreen
        val movie = items("movies").map { it as ContentItem2 }.first { it.title == "Free Ride" }
        // The item is marked not playable before it is selected from Home.
        movie.playable = false
        // On a tablet the movie page opens over Home, and its views are found through the
        // activity.
        home.onContentSelected(movie, 0)
        settle()
        assertEquals("Free Ride", text(R.id.title_txt))
        click(R.id.play_button)
        assertTrue(navigator.currentScreen() is VideoScreen)

        back()
        val show = items("shows").single() as Show
        (navigator.currentScreen() as HomeScreen).onSeriesSelected(show)
        settle()
        // The series page is an overlay, so Home stays the current screen while the list has five
        // header rows plus the first season's episodes.
        assertTrue(navigator.currentScreen() is HomeScreen)
        assertEquals(5 + show.seasons.getValue(0).episodes.size, find<android.widget.ListView>(R.id.content_list_view).adapter.count)
        click(R.id.close_button)
        // Closing must remove the overlay's views, so the close button is no longer found.
        assertEquals(null, activity.findViewById<View>(R.id.close_button))
        // the overlay's trailer button plays the series' next episode too (the movie overlay, hidden, holds one as well)
        (navigator.currentScreen() as HomeScreen).onSeriesSelected(show)
        settle()
        // The search starts from the list, because an activity-wide lookup could return the
        // trailer button of the hidden movie overlay.
        find<View>(R.id.content_list_view).findViewById<View>(R.id.trailer_button).performClick()
        settle()
        assertEquals("http://127.0.0.1:8089/content/media/e-2-1.mp4", playedMedia())
    }

    @Test
    fun resumeOffersOnlyPositionsPastTheStartOfLongVideosThatAreNotNearlyDone() {
        startLicensed()
        val video = ContentItem2(videoInfo = VideoInfo(duration = 600, msDuration = 600_000))
        // A position in the allowed range comes back unchanged, in milliseconds; both the seconds
        // and the milliseconds duration are set on the video.
        assertEquals(300_000L, ResumeHelper.validResumePosition(video, 300_000))
        // 20 s is under the 30 s minimum, 580 s is past 95 %, and a 100 s video is too short
        assertEquals(0L, ResumeHelper.validResumePosition(video, 20_000))
        assertEquals(0L, ResumeHelper.validResumePosition(video, 580_000))
        assertEquals(0L, ResumeHelper.validResumePosition(ContentItem2(videoInfo = VideoInfo(duration = 100, msDuration = 100_000)), 60_000))
    }

    @Test
    fun descriptionUsesTheFormattedDetailsOrBuildsRatingDurationAndCredits() {
        startLicensed()
        // formattedDetails, when present, is returned word for word.
        assertEquals("tv-pg", ContentDescriptions.buildDescription(ContentItem2(formattedDetails = "tv-pg")))
        val built = ContentDescriptions.buildDescription(ContentItem2(rating = "PG", director = "Ann", cast = listOf("Bo", "Cy"),
            videoInfo = VideoInfo(msDuration = 600_000)))
        // Without formattedDetails, the rating and the human duration are joined by " | ",
        // followed by a director line and a cast line whose names are joined by ", ".
        assertEquals(listOf("PG", StringFormatUtils.formatHumanDuration(600_000)).joinToString(" | ") +
            "\n" + activity.getString(R.string.director, "Ann") + "\n" + activity.getString(R.string.cast, "Bo, Cy"), built)
    }
}
