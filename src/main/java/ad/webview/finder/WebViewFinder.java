/*
 * Contract for locating a WebView under a ViewGroup. It returns a Maybe that can be empty.
 */
package ad.webview.finder;

import android.view.ViewGroup;
import android.webkit.WebView;

import ad.webview.finder.util.optional.Maybe;

public interface WebViewFinder {
    Maybe<WebView> findWebView(ViewGroup activity);
}
