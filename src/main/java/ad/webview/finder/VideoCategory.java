package ad.webview.finder;

/** A tracker of an ad container (a view group or a web view). */
public interface VideoCategory {
    boolean isSupported();
}
