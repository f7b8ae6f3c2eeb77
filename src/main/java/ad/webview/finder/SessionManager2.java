/*
 * Process-wide session whose state, enabled flag, pending-tracker queue and executor are all
 * static, so every instance shares them. The first constructor to install the executor submits one
 * FetchTask on a single-thread executor; later constructors do nothing. Static setters let other
 * classes change the state and the enabled flag. addTracker prunes the queue before each
 * insertion.
 */
package ad.webview.finder;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class SessionManager2 implements Session2 {
    /**
     * Holds the single executor. It is set at most once, through compareAndSet.
     */
    public static final AtomicReference<ExecutorService> executorRef = new AtomicReference<>();

    /**
     * A concurrent queue, but pruning also synchronizes on it so that the sweep and the bulk trim
     * run as one step.
     */
    public static final Queue<TrackedEntry> pendingTrackers = new ConcurrentLinkedQueue<>();
    /**
     * volatile, so a value written by one thread through the static setters is seen by readers on
     * other threads.
     */
    public static volatile State sessionState = State.OFF;
    public static volatile boolean enabled = false;

    public SessionManager2(StringFetcher fetch) {
        if (executorRef.get() == null) {
            ExecutorService service = Executors.newSingleThreadExecutor(new PlaybackDetails(this));
            // If constructors race, only the thread whose compareAndSet succeeds submits the fetch
            // task.
            if (executorRef.compareAndSet(null, service)) {
                executorRef.get().submit(new FetchTask("SPOTX", fetch, new ForegroundListener(this), null));
            }
        }
    }

    // Drops finished entries and those older than five minutes; if 15 or more remain, drops the five oldest.
    private void removeExpired() {
        synchronized (pendingTrackers) {
            long now = System.currentTimeMillis();
            Iterator<TrackedEntry> entries = pendingTrackers.iterator();
            while (entries.hasNext()) {
                TrackedEntry entry = entries.next();
                // Age uses >=, so an entry exactly 300000 ms (five minutes) old is removed.
                if (entry.isExpired() || now - entry.getTimestamp() >= 300000) {
                    entries.remove();
                }
            }

            // Trimming takes entries from the queue head, which holds the earliest added. With 17
            // left after the sweep, 12 remain.
            if (pendingTrackers.size() >= 15) {
                for (int i = 0; i < 5; i++) {
                    pendingTrackers.remove();
                }
            }
        }
    }

    @Override
    public State getState() {
        return sessionState;
    }

    public static void flushPending(SessionManager2 manager) {
        manager.removeExpired();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns its argument so callers can use the assignment inline.
     */
    public static boolean setEnabled(boolean enabledState) {
        enabled = enabledState;
        return enabledState;
    }

    public static Queue<TrackedEntry> getPendingTrackers() {
        return pendingTrackers;
    }

    @Override
    public void addTracker(TrackedEntry tracker) {
        // Pruning runs before the insert, so the size check never counts the new entry. With 14
        // live entries, adding one leaves 15, which is trimmed only on the next call.
        removeExpired();
        pendingTrackers.add(tracker);
    }

    public static State setSessionState(State state) {
        sessionState = state;
        return state;
    }

    public static State getSessionState() {
        return sessionState;
    }
}
