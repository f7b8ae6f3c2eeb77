/*
 * Tracker factory that returns a fresh inert tracker from every tracker method and null from
 * provide. It touches no session, view or network.
 */
package ad.webview.finder;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class NoOpTrackerFactory extends TrackerFactory {

    @Override
    public <T> T provide(Provider<T> v) {
        // Returns null without calling the provider, unlike AdTrackerFactory, which falls back to
        // the provider's get().
        return null;
    }

    @Override
    public DisplayTracker displayTracker(View target, String identifier) {
        return new NoOpDisplayTracker();
    }

    @Override
    public VideoTracker videoTracker(String identifier) {
        return new NoOpVideoTracker();
    }

    @Override
    public VideoCategory viewGroupTracker(ViewGroup target) {
        return new NoOpTracker();
    }

    @Override
    public VideoCategory webViewTracker(WebView target) {
        return new NoOpTracker();
    }

    @Override
    public VideoCategory groupTracker(ViewGroup target) {
        // Builds a no-op tracker directly instead of delegating to viewGroupTracker. The result is
        // the same either way.
        return new NoOpTracker();
    }

    @Override
    public VideoCategory webTracker(WebView target) {
        return new NoOpTracker();
    }
}
