/*
 * Tracker placeholder whose isSupported always returns false.
 */
package ad.webview.finder;

public class NoOpTracker implements VideoCategory {

    @Override
    public boolean isSupported() {
        return false;
    }
}
