package ad.webview.finder;

import android.app.Activity;

/** The activity that the trackers watch (ActivityTracker); the finder also calls it TrackerContext. */
public interface ActivityHolder {
    boolean isReady();

    void registerCallbacks();

    Activity getActivity();
}
