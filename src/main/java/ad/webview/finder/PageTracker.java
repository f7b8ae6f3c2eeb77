package ad.webview.finder;

import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Follows the pages that a tracked ad web view finishes loading. */
public class PageTracker {
    public final List<String> finishedPages = new CopyOnWriteArrayList<>();

    public static void pageFinished(PageTracker tracker, WebView view) {
        tracker.finishedPages.add(String.valueOf(view.getUrl()));
    }

    /** Never takes a navigation over: the page's own client decides. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
