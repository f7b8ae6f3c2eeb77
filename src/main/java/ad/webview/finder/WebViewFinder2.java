/*
 * Searches a view tree breadth-first for exactly one WebView. A container that is itself a WebView
 * is returned at once; otherwise ViewGroups are queued, deduplicated with a visited set and polled
 * at most 100 times. The result is empty when no WebView is found or when a second one turns up,
 * since the match is then ambiguous.
 */
package ad.webview.finder;

import ad.webview.finder.util.optional.Maybe;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class WebViewFinder2 implements WebViewFinder {
  private static final String TAG = "MoatWebViewHound";

  // Upper bound on the number of view groups searched
  private static final int MAX_IDENTIFY_COUNT = 100;

  @Override
  public Maybe<WebView> findWebView(ViewGroup container) {
    if (container instanceof WebView) return Maybe.of((WebView) container);
    Queue<ViewGroup> breathQueue = new LinkedList<>();
    breathQueue.add(container);
    Set<ViewGroup> visited = new HashSet<>();
    WebView webView = null;
    int visitCount = 0;
    // The search stops after 100 groups have been dequeued, so a WebView that would only be
    // reached later is reported as absent.
    while (breathQueue.size() != 0 && MAX_IDENTIFY_COUNT > visitCount) {
      ++visitCount;
      ViewGroup queued = breathQueue.poll();
      for (View v : new ChildViewIterable(queued, null)) {
        // WebView is itself a ViewGroup, so a matched WebView also passes the check below and its
        // own children are searched.
        if (v instanceof WebView) {
          if (webView == null)
            webView = (WebView) v;
          else {
            Log.e(TAG, "Ambiguous ad container: multiple WebViews reside within it.");
            // Drop the match and return no WebView
            webView = null;
            return Maybe.ofNullable(webView);
          }
        }
        // The visited set keeps a group from being queued twice; the starting container is never
        // added to it.
        if (v instanceof ViewGroup && !visited.contains(v)) {
          visited.add((ViewGroup) v);
          breathQueue.add((ViewGroup) v);
        }
      }
    }
    return Maybe.ofNullable(webView);
  }

}
