package app.core

import StubServer
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.R
import app.ui.base.BaseActivity
import app.ui.dialogs.showNetworkError
import app.ui.overlay.OverlayDialog
import app.ui.overlay.TextInputDialog
import com.wealthfront.magellan.support.SingleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.search.SearchScreen

/** The shell behind the licence: toolbar, dialogs, close-app dialog. */
@RunWith(RobolectricTestRunner::class)
class CoreShellTest {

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

    private lateinit var controller: ActivityController<MobileActivity>

    private fun startLicensed(shared: com.google.gson.JsonObject.() -> Unit = {}): MobileActivity {
        publishConfig(app) { addProperty("licenseValidation", true); shared() }
        controller = Robolectric.buildActivity(MobileActivity::class.java)
        val activity = controller.setup().get()
        settle()
        return activity
    }

    private fun dialogs(activity: BaseActivity) = activity.findViewById<ViewGroup>(R.id.dialog_container)

    private fun currentScreen() = SingleActivity.getNavigator().currentScreen()

    @Test
    fun toolbarIconsOpenSearchAndOptionsAndInnerScreensGetABackIcon() {
        val activity = startLicensed {
            obj("navigation").addProperty("searchEnabled", true)
            obj("navigation").addProperty("optionsEnabled", true)
        }
        val search = activity.findViewById<View>(R.id.search_icon)
        val options = activity.findViewById<View>(R.id.options_icon)
        assertEquals(View.VISIBLE, search.visibility)
        assertEquals(View.VISIBLE, options.visibility)

        options.performClick()
        settle()
        assertTrue(currentScreen() is OptionsScreen)
        val toolbar = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        assertEquals(activity.getString(R.string.back), toolbar.navigationContentDescription)
        assertEquals(View.GONE, search.visibility)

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
        settle()
        val dialog = dialogs(activity).getChildAt(0) as OverlayDialog
        assertEquals(activity.getString(R.string.network_error_title),
                dialog.findViewById<TextView>(R.id.overlayDialogTitle).text.toString())
        activity.onBackPressed()
        assertEquals(0, dialogs(activity).childCount)
        assertTrue(currentScreen() is HomeScreen)
    }

    @Test
    fun textInputDialogEnablesOkOnlyForNonBlankText() {
        val activity = startLicensed()
        val dialog = TextInputDialog(activity)
        val ok = dialog.findViewById<Button>(R.id.overlayDialogPositiveButton)
        dialog.findViewById<EditText>(R.id.inputField).setText("   ")
        assertFalse(ok.isEnabled)
        dialog.findViewById<EditText>(R.id.inputField).setText("name")
        assertTrue(ok.isEnabled)
    }

    @Test
    fun closeAppDialogAsksAndConfirmClosesTheTask() {
        val activity = startLicensed()
        activity.menuPresenter.showCloseDialog()
        val dialog = dialogs(activity).getChildAt(0) as OverlayDialog
        assertEquals(activity.getString(R.string.close_app_dialog_message, "publisher"),
                dialog.findViewById<TextView>(R.id.overlayDialogMessage).text.toString())
        dialog.findViewById<Button>(R.id.overlayDialogPositiveButton).performClick()
        assertTrue(activity.isFinishing)
    }
}
