package app.browse

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import app.R
import app.core.obj
import app.core.publishConfig
import app.core.resetCore
import app.core.settle
import com.wealthfront.magellan.Screen
import app.navigation.ScreenType
import app.ui.base.BaseActivity
import com.wealthfront.magellan.support.SingleActivity
import kotlin.reflect.KClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import tv.floatleft.flicore.ui.MobileActivity

/** What the browse tests share: the app started behind the licence, and the texts on screen. */
object BrowseTestSupport {

    /** Before the application starts (@BeforeClass): the stub server, and the http.agent Android sets. */
    fun prepare() {
        StubServer.start(StubServer.DEFAULT_PORT)
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Robolectric")
    }

    /** Starts MobileActivity with a config that says the licence is valid (this test's own call). */
    fun startBehindLicence(change: com.google.gson.JsonObject.() -> Unit = {}): Activity {
        resetCore(RuntimeEnvironment.getApplication())
        publishConfig(RuntimeEnvironment.getApplication()) {
            addProperty("licenseValidation", true)
            change()
        }
        return Robolectric.buildActivity(MobileActivity::class.java).setup().get()
    }

    fun navigator() = SingleActivity.getNavigator()

    fun current(): Screen<*> = navigator().currentScreen()

    /** Every visible text under [view], depth first. */
    fun texts(view: View?): List<String> = when {
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs the looper until the current screen's view shows all of [wanted]; returns its texts. */
    fun waitForTexts(vararg wanted: String): List<String> {
        settle({ texts(current().view).containsAll(wanted.toList()) }, 10_000)
        return texts(current().view)
    }

    /** The shown text view (a label, a button) under [root] that reads [text], if any. */
    fun shown(text: String, root: View): View? = if (root is TextView && root.text.toString() == text && root.isShown) root
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { shown(text, g.getChildAt(it)) } }

    /** The row or grid cell (a child of the list it sits in) that shows [title] on the current screen. */
    fun cell(title: String, root: View = current().view): View {
        var view = shown(title, root)!!
        while (view.parent !is androidx.recyclerview.widget.RecyclerView) view = view.parent as View
        return view
    }

    /** Signs [user] in on the stub auth server (the sign-in screen itself is AuthTest's). */
    fun signIn(user: String) {
        StubServer.createAccount(user, "pw")
        val auth = (RuntimeEnvironment.getApplication() as app.base.MainApplication).clientConfig!!
        auth.loginWithPassword(user, "pw") { _, _ -> }
        settle({ auth.isAuthenticated }, 10_000)
    }

    /**
     * Opens the screen a navigation-menu item opens, from home behind the licence, and checks that
     * it is a [screen] that shows all of [wanted]; returns its texts.
     */
    fun openFromMenu(type: ScreenType, screen: KClass<*>, vararg wanted: String, change: com.google.gson.JsonObject.() -> Unit = {}): List<String> {
        val activity = startBehindLicence(change) as BaseActivity
        waitForTexts("Free Ride")
        activity.showOption(type, null)
        val texts = waitForTexts(*wanted)
        assertTrue(current().toString(), screen.isInstance(current()))
        assertTrue(texts.toString(), texts.containsAll(wanted.toList()))
        return texts
    }

    /** Home behind the licence with an options menu of one item (e.g. "FAVORITES"), signed in as a new [user]. */
    fun startSignedIn(user: String, option: String, change: com.google.gson.JsonObject.() -> Unit = {}): BaseActivity {
        val activity = startBehindLicence {
            obj("navigation").addProperty("optionsEnabled", true)
            add("menu", com.google.gson.JsonParser.parseString("""{"GENERAL":{"item":{"screen":"$option","authRequired":false}}}"""))
            change()
        }
        signIn(user)
        return activity as BaseActivity
    }

    /** The options icon, then the menu's one item. */
    fun openOption(activity: Activity) {
        click(activity.findViewById(R.id.options_icon)) { current().view.findViewById<ListView>(R.id.optionsList)?.adapter != null }
        current().view.findViewById<ListView>(R.id.optionsList)!!.performItemClick(null, 0, 0)
    }

    /** Clicks [view], then runs the looper until [done] (or for settle's default time). */
    fun click(view: View?, done: () -> Boolean = { false }) {
        view!!.performClick()
        settle(done)
    }

    /** Scrolls the current screen's outer list to its last row, then that row to its last cell. */
    fun scrollToLastCell() {
        fun lists(view: View): List<androidx.recyclerview.widget.RecyclerView> =
            (if (view is androidx.recyclerview.widget.RecyclerView) listOf(view) else emptyList()) +
                if (view is ViewGroup) (0 until view.childCount).flatMap { lists(view.getChildAt(it)) } else emptyList()
        for (pick in listOf<(List<androidx.recyclerview.widget.RecyclerView>) -> androidx.recyclerview.widget.RecyclerView>({ it.first() }, { it.last() })) {
            val list = pick(lists(current().view)).apply { scrollToPosition(adapter!!.itemCount - 1) }
            settle({ list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1) != null })
        }
    }
}

/** The browse test classes: the stub server before the application starts. */
abstract class BrowseTestBase {
    companion object {
        @BeforeClass
        @JvmStatic
        fun prepare() = BrowseTestSupport.prepare()
    }
}
