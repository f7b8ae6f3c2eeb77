package ad.webview.finder;

import android.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

import ad.webview.finder.util.optional.Maybe;

/**
 * The tracker of an ad web view: it looks up the WebViewClient the view holds and puts a
 * WebViewClientWrapper in its place, which tells a PageTracker of every page the ad finishes.
 * It is supported only when the lookup worked.
 */
public class StreamInfo implements VideoCategory {
    public final WeakReference<WebView> webView;
    public final ActivityHolder activity;
    public final Session2 session;
    public final PageTracker pageTracker = new PageTracker();
    public final boolean supported;

    public StreamInfo(WebView webView, ActivityHolder activity, Session2 session) {
        this.webView = new WeakReference<>(webView);
        this.activity = activity;
        this.session = session;
        Pair<LoadResult, Maybe<WebViewClient>> found = new WebViewClientFinder(webView.getContext()).lookup(webView);
        supported = found.first == LoadResult.OKAY;
        if (supported) {
            // A view without a client of its own gets a plain one, which is what it behaved as.
            WebViewClient client = found.second.isPresent() ? found.second.get() : new WebViewClient();
            webView.setWebViewClient(new WebViewClientWrapper(client, pageTracker));
        }
    }

    @Override
    public boolean isSupported() {
        return supported;
    }
}
