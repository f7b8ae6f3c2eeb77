package ad.webview.finder;

import java.util.Map;

/** Tracks a native display ad's view. */
public interface DisplayTracker {
    void start();

    boolean track(Map<String, String> map);
}
