package app.content

import android.os.Looper
import app.base.MainApplication
import app.config.FLIConfig
import tv.floatleft.flicore.config.FLIConfigModel
import app.video.model.MediaService
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What the content tests share: the stub back end, the application that ClientApp builds, and a
 * wait for callbacks that the presenters deliver on the main thread.
 */
object DataTestSupport {
    fun app(): MainApplication {
        // StubServer sits in the unnamed package (stubs/server), so it is reached by name.
        try {
            Class.forName("StubServer").getMethod("start", Int::class.javaPrimitiveType).invoke(null, 8089)
        } catch (e: java.lang.reflect.InvocationTargetException) {
            // the port is taken when another run's stub server already serves it
            if (e.cause !is java.net.BindException) throw e
        }
        return RuntimeEnvironment.getApplication() as MainApplication
    }

    /** The session ClientApp sets: ContentRepository over AppDataStore and CatalogDataSource. */
    fun session(): MediaService = app().session!!

    /** Runs the main looper until [done] holds, for at most ten seconds. */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        check(done()) { "timed out" }
    }

    /** Calls [start] with a callback and waits for it on the main thread: (error, result). */
    fun <T> call(start: ((Throwable?, T?) -> Unit) -> Unit): Pair<Throwable?, T?> {
        var result: Pair<Throwable?, T?>? = null
        start { e, r -> if (result == null) result = e to r }
        await { result != null }
        return result!!
    }

    /** Publishes the current config with one top-level section changed, as a remote config would, after the app's own config fetch. */
    @Suppress("UNCHECKED_CAST")
    fun publishConfig(section: String, vararg values: Pair<String, Any?>) {
        app.core.awaitFetches()
        val model = FLIConfig.requireConfig()
        val raw = FLIConfigModel::class.java.getDeclaredField("_map").apply { isAccessible = true }.get(model) as Map<String, Any?>
        val changed = (raw[section] as Map<String, Any?>) + values
        FLIConfig.model = FLIConfigModel(model.assets, raw + (section to changed), model.installInfo)
    }
}
