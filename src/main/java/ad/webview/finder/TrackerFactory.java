package ad.webview.finder;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/** Creates the trackers of ad views: display, video, view group and web view. */
public abstract class TrackerFactory {
    public abstract <T> T provide(Provider<T> v);

    public abstract DisplayTracker displayTracker(View target, String identifier);

    public abstract VideoTracker videoTracker(String identifier);

    public abstract VideoCategory viewGroupTracker(ViewGroup target);

    public abstract VideoCategory webViewTracker(WebView target);

    public abstract VideoCategory groupTracker(ViewGroup target);

    public abstract VideoCategory webTracker(WebView target);
}
