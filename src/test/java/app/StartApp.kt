package app

import StubServer
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import tv.floatleft.flicore.ui.MobileActivity
import java.io.File
import java.time.Duration

/**
 * The start command (not a test; kept out of the default surefire run): starts the stub server,
 * starts ClientApp with its launcher MobileActivity under Robolectric, lets the main looper run
 * until the first screen settles, prints the visible view tree with its texts and writes the
 * window as target/start.png. pom.xml's surefire settings (analytics.ga.*, analytics.jw.scheme,
 * mail.smtp.*) point the analytics hits and the support mail at the stub server.
 *
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartApp {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            StubServer.start(StubServer.DEFAULT_PORT)
        }
    }

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MobileActivity::class.java).setup().get()
        settle()
        val decor = activity.window.decorView
        println("---- visible screen: ${activity.javaClass.simpleName}, " +
                "current screen: ${runCatching { com.wealthfront.magellan.support.SingleActivity.getNavigator().currentScreen().javaClass.simpleName }.getOrElse { it.toString() }}")
        printTree(decor, 0)
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File("target/start.png")
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- wrote ${out.absolutePath} (${decor.width}x${decor.height})")
    }

    /** Runs the main looper in steps, giving the network threads time, until nothing is left. */
    private fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(30) {
            looper.idleFor(Duration.ofMillis(100))
            Thread.sleep(30)
        }
        looper.idle()
    }

    private fun printTree(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") +
                " [${view.left},${view.top} ${view.width}x${view.height}]" + text)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printTree(view.getChildAt(i), depth + 1)
        }
    }
}
