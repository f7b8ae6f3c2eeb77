package app.core

import StubServer
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.R
import app.config.FLIConfig
import app.config.getAppInfo
import app.ui.overlay.OverlayDialog
import com.wealthfront.magellan.support.SingleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.home.HomeScreen

@RunWith(RobolectricTestRunner::class)
class CoreStartTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            StubServer.start(StubServer.DEFAULT_PORT)
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun shipped() = resetCore(app)

    private fun start(): MobileActivity {
        val activity = Robolectric.buildActivity(MobileActivity::class.java).setup().get()
        settle()
        return activity
    }

    @Test
    fun startShowsTheLicenceDialogOverTheShell() {
        val activity = start()
        val dialogs = activity.findViewById<android.view.ViewGroup>(R.id.dialog_container)
        assertTrue(dialogs.childCount > 0 && dialogs.getChildAt(0) is OverlayDialog)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.license_facade).visibility)
        // the shell stays underneath: the toolbar is there
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbar).visibility)
    }

    @Test
    fun behindTheLicenceTheRootScreenShowsWithItsToolbar() {
        publishConfig(app) { addProperty("licenseValidation", true) }
        val activity = start()
        assertTrue(SingleActivity.getNavigator().currentScreen() is HomeScreen)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.license_facade).visibility)
        assertEquals(0, activity.findViewById<android.view.ViewGroup>(R.id.dialog_container).childCount)
        assertEquals("HOME", activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
    }

    @Test
    fun remoteConfigIsMergedOntoTheShippedOne() {
        val before = FLIConfig.requireConfig()
        FLIConfig.getManager(app).start()
        settle({ FLIConfig.model !== before }, 5000)
        assertNotSame(before, FLIConfig.model)
        assertEquals("Video streaming client (stub server)", getAppInfo().appDescription)
    }

}
