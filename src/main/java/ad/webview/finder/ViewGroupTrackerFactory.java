/*
 * Builds the tracker of an ad container that is held only weakly. While the group is still there,
 * the factory's view finder looks for a WebView inside it, and the web tracker factory makes the
 * tracker from that view. A collected group, or one with no WebView, yields an empty result.
 */
package ad.webview.finder;

import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import ad.webview.finder.util.optional.Maybe;

/** Makes the tracker of an ad container: it finds the one WebView inside and hands it to WebAdTrackerFactory. */
public class ViewGroupTrackerFactory implements Creator<VideoCategory> {
    public final AdTrackerFactory factory;
    public final WeakReference<ViewGroup> viewRef;
    public final Session2 session;

    public ViewGroupTrackerFactory(AdTrackerFactory factory, WeakReference<ViewGroup> viewRef, Session2 session) {
        this.factory = factory;
        this.viewRef = viewRef;
        this.session = session;
    }

    @Override
    public Maybe<VideoCategory> make() {
        ViewGroup group = viewRef.get();
        if (group == null) {
            // The error is logged only in an enabled session; the result is empty either way.
            if (session.isEnabled()) {
                Log.e("MoatFactory", "Target ViewGroup is null. Not creating WebAdTracker.");
            }
            return Maybe.empty();
        }
        Maybe<WebView> webView = AdTrackerFactory.getViewFinder(factory).findWebView(group);
        if (!webView.isPresent()) {
            return Maybe.empty();
        }
        return new WebAdTrackerFactory(factory, new WeakReference<>(webView.get()), session).make();
    }
}
