/*
 * Display tracker that does nothing; track always returns false.
 */
package ad.webview.finder;

import java.util.Map;

public class NoOpDisplayTracker implements DisplayTracker {

    @Override
    public void start() {
    }

    @Override
    public boolean track(Map<String, String> map) {
        return false;
    }
}
