package app.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.view.delegate.debounce as observable
import kotlin.properties.Delegates

enum class ApplicationVisibility {
    Foreground,
    Background;

    interface VisibilityListener {
        var visibility: ApplicationVisibility

        fun onForeground()
        fun onBackground()

    }

    abstract class VisibilityObserver : VisibilityListener {

        /**
         * Callbacks fire only on an actual change. Because the value starts as Background, the
         * first Foreground assignment calls onForeground.
         */
        override var visibility: ApplicationVisibility by Delegates.observable(Background, 0L) {
            _,
            old,
            new ->
            if (old != new) {
                when (new) {
                    Foreground -> onForeground()
                    Background -> onBackground()
                }
            }
        }
    }

    class VisibilityLifecycleCallbacks(
        private val application: VisibilityListener
    ) : Application.ActivityLifecycleCallbacks {
        val tag = "AppVisibilityLcCallback"
        /**
         * Incremented on each start and decremented on each stop. When it drops to zero or
         * below, visibility becomes Background. The next activity starts before the one it
         * covers stops, so moving between the app's activities keeps it above zero.
         */
        var startedCount = 0

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            activity.localClassName
        }

        override fun onActivityDestroyed(activity: Activity) {

            activity.localClassName
        }

        override fun onActivityPaused(activity: Activity) {

            activity.localClassName
        }

        override fun onActivityResumed(activity: Activity) {

            activity.localClassName
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            activity.localClassName
        }

        override fun onActivityStarted(activity: Activity) {
            activity.localClassName
            // Assigning Foreground on every start is harmless, since the observer ignores
            // unchanged values.
            startedCount++
            application.visibility = Foreground
        }

        override fun onActivityStopped(activity: Activity) {
            activity.localClassName
            if (--startedCount <= 0) {
                application.visibility = Background
            }
        }

    }
}
