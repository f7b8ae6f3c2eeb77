/*
 * Creator that builds a StreamInfo tracker for a WebView held weakly, using the owning
 * AdTrackerFactory's activity holder and the session. It yields empty if the WebView has already
 * been collected.
 */
package ad.webview.finder;

import android.util.Log;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import ad.webview.finder.util.optional.Maybe;

public class WebAdTrackerFactory implements Creator<VideoCategory> {

    public final AdTrackerFactory factory;
    public final WeakReference<WebView> viewRef;
    public final Session2 session;

    public WebAdTrackerFactory(AdTrackerFactory factory, WeakReference<WebView> viewRef, Session2 session) {
        this.factory = factory;
        this.viewRef = viewRef;
        this.session = session;
    }

    @Override
    public Maybe<VideoCategory> make() {
        Maybe<VideoCategory> tracker;
        // When the WebView is gone the result is empty, and an error is logged only while the
        // session is enabled.
        WebView browser = viewRef.get();
        boolean enabled = session.isEnabled();
        if (browser == null) {
            if (enabled) {
                Log.e("MoatFactory", "Target ViewGroup is null. Not creating WebAdTracker.");
            }
            tracker = Maybe.empty();
        } else {
            if (enabled) {
                String className = browser.getClass().getSimpleName();
                int hashCode = browser.hashCode();
            }
            ActivityHolder tmp = AdTrackerFactory.getFactory(factory);
            // Wraps a new object, so this branch always yields a present result.
            tracker = Maybe.<VideoCategory>ofNullable(new StreamInfo(browser, tmp, session));
        }
        return tracker;
    }
}
