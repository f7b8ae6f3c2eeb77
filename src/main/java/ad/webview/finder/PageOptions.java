package ad.webview.finder;

/** Options of a WebViewClientWrapper; the wrapper takes them but reads none. */
public class PageOptions {
}
