package app.core

import android.content.Context
import android.os.Looper
import app.common.InstallationInfo
import app.config.ConfigParser
import app.config.FLIConfig
import com.github.kittinunf.fuel.core.FuelManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Shadows.shadowOf
import tv.floatleft.flicore.config.FLIConfigModel
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor

/**
 * Publishes, in the calling test, a config built from the shipped asset with the given changes
 * to its "shared" section (for example licenseValidation = true).
 */
fun publishConfig(ctx: Context, change: JsonObject.() -> Unit): FLIConfigModel {
    awaitFetches()
    val root = JsonParser.parseString(ctx.assets.open("config/release.json").reader().readText()).asJsonObject
    root.getAsJsonObject("shared").change()
    val model = FLIConfigModel(ctx.assets, ConfigParser.parse(root.toString()), InstallationInfo(ctx))
    FLIConfig.model = model
    return model
}

/**
 * Each start of the app fetches the remote config (FLIConfigManager, through Fuel, whose callbacks
 * run on its own threads here) and applies it when it arrives: waits for Fuel's requests to end,
 * so that the fetched config does not replace the one a test publishes after this.
 */
fun awaitFetches() {
    val pool = FuelManager.instance.executorService as ThreadPoolExecutor
    val end = System.currentTimeMillis() + 10_000
    while (pool.activeCount > 0 && System.currentTimeMillis() < end) Thread.sleep(10)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Runs the main looper in steps, giving network threads time, until [done] or the time is up. */
fun settle(done: () -> Boolean = { false }, millis: Long = 3000) {
    val looper = shadowOf(Looper.getMainLooper())
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end && !done()) {
        looper.idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
    looper.idle()
}

fun JsonObject.obj(name: String): JsonObject = getAsJsonObject(name)

/**
 * Tests share one process: each begins with the shipped config published (licence refused) and
 * with no navigator left over from an earlier test's activity.
 */
fun resetCore(ctx: Context) {
    publishConfig(ctx) {}
    com.wealthfront.magellan.support.SingleActivity::class.java.getDeclaredField("navigator")
        .apply { isAccessible = true }.set(null, null)
}

/** What the core test classes share: the stub server for the class, the shipped config before each test. */
abstract class CoreTestBase {
    companion object {
        @org.junit.BeforeClass
        @JvmStatic
        fun server() {
            StubServer.start(StubServer.DEFAULT_PORT)
        }
    }

    protected val app: android.app.Application = org.robolectric.RuntimeEnvironment.getApplication()

    @org.junit.Before
    fun shipped() = resetCore(app)

    protected lateinit var controller: org.robolectric.android.controller.ActivityController<tv.floatleft.flicore.ui.MobileActivity>

    /** Starts MobileActivity behind the licence, with the given changes to the config's "shared". */
    protected fun startLicensed(shared: JsonObject.() -> Unit = {}): tv.floatleft.flicore.ui.MobileActivity {
        publishConfig(app) { addProperty("licenseValidation", true); shared() }
        controller = org.robolectric.Robolectric.buildActivity(tv.floatleft.flicore.ui.MobileActivity::class.java)
        val activity = controller.setup().get()
        settle()
        // coming to the foreground fetched the remote config, which replaced this one: again
        publishConfig(app) { addProperty("licenseValidation", true); shared() }
        return activity
    }

    protected fun currentScreen() = com.wealthfront.magellan.support.SingleActivity.getNavigator().currentScreen()
}
