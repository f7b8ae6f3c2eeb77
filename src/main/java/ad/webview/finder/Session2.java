/*
 * Contract for the shared session: its current state, its enabled flag, and registration of
 * tracked entries.
 */
package ad.webview.finder;

public interface Session2 {

    State getState();

    void addTracker(TrackedEntry tracker);

    boolean isEnabled();
}
