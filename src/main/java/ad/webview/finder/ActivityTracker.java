/*
 * Keeps weak references to an Activity and its Application, plus a Session2 config, and serves
 * them through ActivityHolder and static accessors. registerCallbacks builds a LifecycleCallbacks
 * bound to this tracker and registers it on the Application, guarded by the registered flag, which
 * the constructor sets to false. The ready flag is written only through setReady and read through
 * isReady. Because both references are weak, getActivity can return null once the activity has
 * been collected.
 */
package ad.webview.finder;

import check.Preconditions;
import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

/**
 * This class is used to register Activity ActivityLifecycleCallbacks.
 */
public class ActivityTracker implements ActivityHolder {

  public final WeakReference<Application> application;
  public final WeakReference<Activity> activity;
  public final Session2 config;
  public boolean registered;
  public boolean ready;

  public ActivityTracker(Activity activity, Session2 config) {
    Preconditions.requireNonNull(activity);
    if (config.isEnabled() && activity != null) {

      StringBuilder identifier = new StringBuilder();
      identifier.append(activity.getClass())
          .append("@").append(activity.hashCode());
    }
    // The Application is read from the activity once, here; registerCallbacks later calls get() on
    // this reference, which is null if the Application has been collected.
    this.application = new WeakReference<>(activity.getApplication());
    this.activity = new WeakReference<>(activity);
    this.config = config;
    registered = false;
  }

  public static Session2 configOf(ActivityTracker tracker) {
    return tracker.config;
  }

  /**
   * Returns the value it stores, so a caller can set the flag and test it in one expression.
   */
  public static boolean setReady(ActivityTracker tracker, boolean ready) {
    tracker.ready = ready;
    return ready;
  }

  public static WeakReference applicationOf(ActivityTracker tracker) {
    return tracker.application;
  }

  public static WeakReference activityOf(ActivityTracker tracker) {
    return tracker.activity;
  }

  @Override
  public boolean isReady() {
    return ready;
  }

  @Override
  public void registerCallbacks() {
    if (!registered) {
      // Passes this tracker so the callbacks can reach its activity and config.
      LifecycleCallbacks callbacks = new LifecycleCallbacks(this, null);
      application.get().registerActivityLifecycleCallbacks(callbacks);
    }
  }

  @Override
  public Activity getActivity() {
    return activity.get();
  }
}
