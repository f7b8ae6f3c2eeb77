/*
 * Outcome of a WebViewClient lookup: OKAY when the reflected value could be used, FAIL otherwise.
 */
package ad.webview.finder;

public enum LoadResult {

    OKAY, FAIL
}
