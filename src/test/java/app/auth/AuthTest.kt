/*
 * Drives the account, purchase, playback-gate, TV-provider, device-linking, channel and guide
 * flows through MobileActivity's real screens under Robolectric. The stub server on port 8089
 * plays the backend. Each test starts from a fresh core and activity and pushes a screen with the
 * navigator. It then types into and clicks views by id and waits with await until the client
 * config or the navigator reaches the expected state. The click and show helpers each end with
 * idle(), so later view lookups see the screen those steps produced.
 */
package app.auth

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.Spinner
import android.widget.TextView
import app.R
import app.base.MainApplication
import app.content.DataTestSupport.await
import app.navigation.ScreenType
import app.ui.rows2.ContentListAdapter
import app.video.model.TimeSlot
import app.content.DataTestSupport
import app.video.model.ContentItem2
import app.video.model.MvpdCountry
import app.zenralix.login.MvpdSelectionPresenter
import app.zenralix.login.presenter.MvpdLoginPresenterImpl
import app.ui.base.BaseActivity
import app.ui.createaccount.CreateAccountScreen
import com.wealthfront.magellan.Screen
import com.wealthfront.magellan.support.SingleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import app.core.resetCore
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import androidx.recyclerview.widget.RecyclerView
import tv.floatleft.flicore.ui.subscriptions.SubscriptionsScreen
import q.a.b.auth.ProviderState
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.devicelinking.DeviceLinkingScreen
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.iap.paywall.PaywallScreen
import tv.floatleft.flicore.ui.iap.purchase.amazon.PurchaseAmazonStoreSubscriptionsScreen
import tv.floatleft.flicore.ui.iap.purchase.google.PurchaseGooglePlaySubscriptionsScreen
import tv.floatleft.flicore.ui.iap.signin.SignInScreen
import tv.floatleft.flicore.ui.mvpd.MvpdLoginScreen
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The account and purchase jobs, each from the screen a user opens, with the stub server answering. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    /**
     * start() sets this again before each test. auth and navigator are getters, so they always
     * read the current application and navigator instead of keeping earlier instances.
     */
    private lateinit var activity: BaseActivity
    /**
     * The !! fails at once if the application has no client config.
     */
    private val auth get() = (activity.application as MainApplication).clientConfig!!
    private val navigator get() = SingleActivity.getNavigator()

    @Before
    fun start() {
        // The server is started before resetCore and the activity, so it is already listening when
        // the activity's setup runs.
        StubServer.start(8089)
        resetCore(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(MobileActivity::class.java).setup().get()
        idle()
    }

    /**
     * Runs ten idle passes with a 10 ms sleep between them. Work that background threads post to
     * the main looper during one pass runs in a later pass, giving about 100 ms of real waiting in
     * all.
     */
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

    private fun show(screen: Screen<*>) { navigator.goTo(screen); idle() }
    /**
     * The !! makes a missing view fail here with a NullPointerException instead of at the later
     * call on it.
     */
    private fun <T : View> find(id: Int): T = activity.findViewById<T>(id)!!
    private fun type(id: Int, text: String) = find<EditText>(id).setText(text)
    private fun click(id: Int) { find<View>(id).performClick(); idle() }
    /**
     * Returns null unless the overlay title view exists and is shown, so a hidden dialog left in
     * the layout does not count as open.
     */
    private fun dialogTitle(): String? = activity.findViewById<TextView>(R.id.overlayDialogTitle)?.takeIf { it.isShown }?.text?.toString()
    /**
     * Creates the account on the stub first, then signs in through the real SignInScreen, so tests
     * that need a session take the same path a user would.
     */
    private fun signIn(user: String, password: String) {
        StubServer.createAccount(user, password)
        show(SignInScreen())
        type(R.id.username_input, user); type(R.id.password_input, password); click(R.id.signInBtn)
        // signed in once the sign-in screen has closed (a screen shown before that would be closed instead)
        await { auth.isAuthenticated && navigator.currentScreen() !is SignInScreen }
    }

    @Test
    fun signInWithEmailAndPassword() {
        StubServer.createAccount("ann@example.com", "secret")
        show(SignInScreen())
        // an empty field is refused before any request, a wrong password is refused by the server
        type(R.id.username_input, ""); type(R.id.password_input, "secret"); click(R.id.signInBtn)
        // Any shown dialog title passes here; its text is not compared.
        await { dialogTitle() != null }
        type(R.id.username_input, "ann@example.com"); type(R.id.password_input, "wrong"); click(R.id.signInBtn)
        // An extra idle pass lets the refused request finish before isAuthenticated is checked.
        idle()
        assertFalse(auth.isAuthenticated)
        type(R.id.password_input, "secret"); click(R.id.signInBtn)
        await { auth.isAuthenticated }
        // The stored credentials hold the typed user name, and a newly created stub account is not
        // subscribed.
        assertEquals("ann@example.com", auth.credentials.userName)
        assertFalse(auth.isSubscribed)
    }

    @Test
    fun accountScreenShowsTheAccountAndSignsOut() {
        signIn("bob@example.com", "pw1")
        show(AccountScreen())
        // Waits for the sign-out row to become visible before its button is clicked.
        await { find<View>(R.id.signOutLayout).isShown }
        click(R.id.signOutBtn)
        // Sign-out first asks for confirmation in the overlay dialog titled with the sign_out
        // string, and the positive button confirms it.
        await { dialogTitle() == activity.getString(R.string.sign_out) }
        click(R.id.overlayDialogPositiveButton)
        await { !auth.isAuthenticated }
        // Besides ending the session, signing out leaves no TV provider in ProviderState.
        assertEquals(null, ProviderState.provider)
    }

    @Test
    fun createAccountRegistersANewAccount() {
        show(CreateAccountScreen())
        // a required field left empty shows the incomplete-registration dialog
        type(R.id.username_input, "new@example.com"); click(R.id.create_account_button)
        // With the password still empty, the create button only shows this dialog and no session
        // starts.
        await { dialogTitle() == activity.getString(R.string.incomplete_registration_title) }
        assertFalse(auth.isAuthenticated)
        // Once the password is filled in, the same button registers the account and signs it in
        // under the typed user name.
        type(R.id.password_input, "pw2"); click(R.id.create_account_button)
        await { auth.isAuthenticated }
        assertEquals("new@example.com", auth.credentials.userName)
    }

    @Test
    fun paywallLeadsToSignInAndCreateAccount() {
        // No session is needed here; each paywall button is checked right after its click by the
        // screen it puts on top.
        show(PaywallScreen())
        click(R.id.createAccountBtn)
        assertTrue(navigator.currentScreen() is CreateAccountScreen)
        // goBack returns to the paywall so that its sign-in button can be found by id.
        navigator.goBack(); idle()
        click(R.id.signInBtn)
        assertTrue(navigator.currentScreen() is SignInScreen)
    }

    @Test
    fun signingInFromThePaywallAtTheRootGoesHome() {
        StubServer.createAccount("hal@example.com", "pw8")
        // Clearing the stack and adding only the paywall makes it the root, so no screen lies
        // beneath it.
        navigator.navigate { it.clear(); it.add(PaywallScreen()) }; idle()
        // the paywall's sign-in replaces it; signed in, the sign-in screen alone is reset to Home
        click(R.id.signInBtn)
        type(R.id.username_input, "hal@example.com"); type(R.id.password_input, "pw8"); click(R.id.signInBtn)
        await { navigator.currentScreen() is HomeScreen }
        // backStackDescription joins the screens with '>', so one part means Home is alone on the
        // stack; for example, "A>B" splits into two parts.
        assertEquals(1, navigator.backStackDescription.split(">").size)
    }

    @Test
    fun googlePlayPurchaseFindsNoStoreAndStaysUnpaid() {
        signIn("cy@example.com", "pw3")
        // the products come from the stub server
        assertEquals(listOf("monthly_sub", "yearly_sub"), DataTestSupport.call<ArrayList<String>> { auth.fetchAuthenticatedDevices(it) }.second)
        show(PurchaseGooglePlaySubscriptionsScreen())
        // The test expects the billing connection to fail in this environment, shown by the
        // billing_connection_error_title dialog, and the account stays unsubscribed.
        await { dialogTitle() == activity.getString(R.string.billing_connection_error_title) }
        assertFalse(auth.isSubscribed)
    }

    @Test
    fun appstorePurchaseFindsNoStoreAndStaysUnpaid() {
        signIn("dee@example.com", "pw4")
        show(PurchaseAmazonStoreSubscriptionsScreen())
        // the served SDK takes the screen's billing client and its product request, then finds no Appstore to ask
        fun sdkSaid(text: String) = ShadowLog.getLogsForTag("Kiwi").any { it.msg.contains(text) }
        // This is checked right after show() without waiting, so the listener must be registered
        // while the screen is being set up.
        assertTrue(sdkSaid("PurchasingListener registered: app.purchase.amazon.AmazonBillingClient"))
        await { sdkSaid("sendGetProductDataRequest") && sdkSaid("getItem_data_failure") }
        idle()
        // With no product data, the screen adds no purchase buttons to its layout.
        assertEquals(0, find<android.view.ViewGroup>(R.id.purchase_subscription_buttons_layout).childCount)
        assertFalse(auth.isSubscribed)
        assertFalse(dialogTitle() == activity.getString(R.string.purchase_success_title))
    }

    @Test
    fun playbackGateFollowsTheServerStatusAndEntitlements() {
        signIn("eve@example.com", "pw5")
        // Completion means playback is allowed and an error means it is refused. await holds the
        // test until one of the two callbacks sets result.
        fun plays(item: ContentItem2): Boolean {
            var result: Boolean? = null
            auth.getContentSubject(item)!!.subscribe({}, { result = false }, { result = true })
            await { result != null }
            return result!!
        }
        val free = ContentItem2(id = "free")
        val monthly = ContentItem2(id = "m", genre = "entitlement_monthly_only")
        // Unsubscribed, even the item without a genre is refused. After subscribing with a product
        // id, both items play. After subscribing with no product id, the item whose genre is
        // entitlement_monthly_only is refused.
        assertFalse(plays(free))
        StubServer.subscribe("eve@example.com", "S896888089_US")
        assertTrue(plays(free))
        assertTrue(plays(monthly))
        StubServer.subscribe("eve@example.com")
        assertFalse(plays(monthly))
    }

    @Test
    fun tvProviderSignInThroughTheProviderLoginPage() {
        // Turns the tve flag on in the published auth config for this test and off again at its
        // end, so later tests do not inherit it.
        DataTestSupport.publishConfig("auth", "tve" to true)
        // call returns a pair whose second member is the result; the !! fails the test if the stub
        // gave none.
        val countries = DataTestSupport.call<List<MvpdCountry>> { auth.fetchCountries(it) }.second!!
        assertEquals(listOf("US", "CA"), countries.map { it.id })
        val selection = MvpdSelectionPresenter()
        show(selection)
        // The presenter's selection methods are called directly instead of tapping its lists, and
        // providers are fetched for the same first country.
        selection.onCountrySelected(countries[0])
        val providers = DataTestSupport.call<List<app.video.model.MvpdProvider>> { auth.fetchProviders(countries[0], it) }.second!!
        assertEquals(listOf("cablecorp", "fibernet"), providers.map { it.id })
        selection.onMvpdSelected(providers[0])
        idle()
        val login = navigator.currentScreen() as MvpdLoginScreen
        // The provider page's address is read from the application's navigation state once
        // MvpdLoginScreen is current.
        val page = (activity.application as MainApplication).navigationState!!.redirectUrl!!
        // the provider's page signs the device in and sends the browser back to the app's redirect
        val connection = URL(page).openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 itself and its Location header reach the test.
        // That header is what authenticate receives.
        connection.instanceFollowRedirects = false
        assertEquals(302, connection.responseCode)
        MvpdLoginPresenterImpl(activity, login, auth).authenticate(true, connection.getHeaderField("Location"))
        await { auth.isAuthenticated }
        // The provider picked in the selection ends up as ProviderState's provider id.
        assertEquals("cablecorp", ProviderState.providerId)
        DataTestSupport.publishConfig("auth", "tve" to false)
    }

    @Test
    fun deviceLinkingShowsACodeAndClosesOnceLinked() {
        StubServer.createAccount("fay@example.com", "pw6")
        show(AccountScreen())
        show(DeviceLinkingScreen())
        // The activation code arrives from the stub asynchronously. Once it is non-empty, that
        // exact code is linked to the account on the server.
        await { find<TextView>(R.id.activation_code).text.isNotEmpty() }
        val code = find<TextView>(R.id.activation_code).text.toString()
        StubServer.linkDevice(code, "fay@example.com")
        // Advances the main looper's clock by five seconds, so tasks posted with delays up to that
        // run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        await { navigator.currentScreen() !is DeviceLinkingScreen }
        assertTrue(auth.isAuthenticated)
    }

    @Test
    fun channelSubscriptionsListTheFollowedChannelAndUnsubscribe() {
        signIn("gus@example.com", "pw7")
        await { navigator.currentScreen() !is SignInScreen }
        val app = activity.application as MainApplication
        // Blocks until the repository's subscribe completes, so the subscriptions screen opens
        // with the channel already followed.
        app.socialRepository!!.subscribeChannel(ContentItem2(id = "m-month-1")).toBlocking().single()
        show(SubscriptionsScreen())
        // findViewById on the list returns the first title view among its rows, which must read
        // the channel's name.
        await { find<RecyclerView>(R.id.subscriptionsList).findViewById<TextView>(R.id.title)?.text == "Race Channel" }
        // The click opens a confirmation dialog, and its positive button performs the unsubscribe
        // that the toast text confirms.
        click(R.id.unsubscribe_action)
        click(R.id.overlayDialogPositiveButton)
        await { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.unsubscribed_from_channel) }
        // After the unsubscribe, the session's genres no longer include the channel.
        assertTrue(app.session!!.getGenres().toBlocking().single().none { it.title == "Race Channel" })
        // the open list drops the channel's row too
        assertTrue((find<RecyclerView>(R.id.subscriptionsList).adapter as ContentListAdapter).items!!.none { it.title == "Race Channel" })
    }

    @Test
    fun countryPickerShowsTheChosenCountrysSchedule() {
        DataTestSupport.publishConfig("guide", "enabled" to true)
        // the navigation menu's item opens the simple guide; its picker lists the countries with a schedule
        activity.showOption(ScreenType.SimpleGuideScreen, null)
        val list = find<ExpandableListView>(R.id.guide_expandableListView)
        // This is a lambda rather than a list, so each call reads the adapter's current groups
        // after the picker replaces them.
        val slots = { (0 until list.expandableListAdapter.groupCount).map { list.expandableListAdapter.getGroup(it) as TimeSlot } }
        await { slots().isNotEmpty() }
        // Index 1 picks the second country in the picker. The wait ends once a slot titled
        // Snocross appears.
        find<Spinner>(R.id.guide_menu_picker).setSelection(1)
        await { slots().any { it.title == "Snocross" } }
        assertEquals(listOf("Snocross", "Highlights"), slots().map { it.title })
        // Exactly one of the two slots is flagged live2.
        assertEquals(1, slots().count { it.live2 })
    }

    @Test
    fun aWrongPasswordWhileSignedInIsReportedAsAFailure() {
        signIn("ivy@example.com", "pw9")
        // the server refuses the password: the call says so, and the earlier session stays
        val (error, signedIn) = DataTestSupport.call<Boolean> { auth.loginWithPassword("ivy@example.com", "wrong", it) }
        assertTrue(error != null)
        assertFalse(signedIn == true)
        assertTrue(auth.isAuthenticated)
    }
}
