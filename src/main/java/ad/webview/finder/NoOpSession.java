/*
 * Session that is always OFF and disabled and discards added trackers. AdTrackerFactory uses it
 * when the real session cannot be built.
 */
package ad.webview.finder;

public class NoOpSession implements Session2 {

    @Override
    public State getState() {
        return State.OFF;
    }

    @Override
    public void addTracker(TrackedEntry tracker) {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
