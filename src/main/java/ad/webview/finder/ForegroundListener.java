/*
 * When the incoming state differs from SessionManager2's, stores it and, under the lock of the
 * pending-tracker collection, starts every pending TrackedEntry for ON or stops it otherwise.
 * flushPending runs afterwards whether or not the state changed.
 */
package ad.webview.finder;

import java.util.Iterator;

public class ForegroundListener implements StateListener {
  public final SessionManager2 manager;

  public ForegroundListener(SessionManager2 manager) {
    this.manager = manager;
  }

  @Override
  public void onStateChanged(final State state) {
    if (SessionManager2.getSessionState() != state) {
      synchronized (SessionManager2.getPendingTrackers()) {
        SessionManager2.setSessionState(state);
        for (Iterator<TrackedEntry> it = SessionManager2.getPendingTrackers().iterator(); it.hasNext(); ) {
          TrackedEntry tracker = it.next();
          if (state == State.ON) {
            tracker.start();
          } else {
            tracker.stop();
          }
          // Each entry is removed once it has been handled, so the next state change does not
          // start or stop it again.
          it.remove();
        }
      }
    }
    // Runs even when the state was unchanged and no tracker was touched.
    SessionManager2.flushPending(manager);
  }
}
