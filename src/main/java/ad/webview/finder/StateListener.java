package ad.webview.finder;

/** Told when the tracking session turns on or off. */
public interface StateListener {
    void onStateChanged(State state);
}
