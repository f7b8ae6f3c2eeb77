package ad.webview.finder;

import android.os.Handler;
import android.os.Looper;

import ad.webview.finder.util.optional.Maybe;

/**
 * Fetches the partner's tracking state ("ON" or "OFF") from statusUrl + partner and tells the
 * listener on the main thread. A failed fetch or any other answer counts as OFF.
 */
public class FetchTask extends ListenerHolder implements Runnable {
    /** Where partner states are served; empty (no fetch possible) until the host sets it. */
    public static volatile String statusUrl = "";

    public final String partner;
    public final StringFetcher fetcher;

    public FetchTask(String partner, StringFetcher fetcher, StateListener listener, ConstructorMarker marker) {
        super(listener);
        this.partner = partner;
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        Maybe<String> answer = fetcher.fetch(statusUrl + partner);
        State state = answer.isPresent() && answer.get().trim().equals("ON") ? State.ON : State.OFF;
        new Handler(Looper.getMainLooper()).post(new DispatchTask(this, state));
    }
}
