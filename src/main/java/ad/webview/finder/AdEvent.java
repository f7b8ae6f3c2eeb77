package ad.webview.finder;

/** A video ad event handed to VideoTracker.onEvent; its callers read no member of it. */
public class AdEvent {
}
