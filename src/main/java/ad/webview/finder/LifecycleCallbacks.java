/*
 * Listens to every activity's lifecycle in the application but acts only on the activity its
 * ActivityTracker holds. Resume sets the tracker's ready flag, pause and destroy clear it, and
 * destroy also unregisters the listener so it does not outlive that activity.
 */
package ad.webview.finder;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Keeps an ActivityTracker's ready flag: set while its activity is resumed. */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public final ActivityTracker tracker;

    public LifecycleCallbacks(ActivityTracker tracker, ConstructorMarker marker) {
        this.tracker = tracker;
    }

    /**
     * Matches by identity, not equals, so another instance of the same activity class is ignored.
     */
    private boolean isTracked(Activity activity) {
        return activity == tracker.getActivity();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isTracked(activity)) {
            ActivityTracker.setReady(tracker, true);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isTracked(activity)) {
            ActivityTracker.setReady(tracker, false);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isTracked(activity)) {
            ActivityTracker.setReady(tracker, false);
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    /**
     * The other lifecycle steps leave the flag as it is.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
