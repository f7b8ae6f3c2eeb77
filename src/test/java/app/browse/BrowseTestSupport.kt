package app.browse

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.core.publishConfig
import app.core.resetCore
import app.core.settle
import com.wealthfront.magellan.Screen
import com.wealthfront.magellan.support.SingleActivity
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
}
