package ad.webview.finder;

import android.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ad.webview.finder.util.optional.Maybe;

/** Finds the WebViewClient a WebView holds. */
public interface ClientLookup {
    Pair<LoadResult, Maybe<WebViewClient>> lookup(WebView webView);
}
