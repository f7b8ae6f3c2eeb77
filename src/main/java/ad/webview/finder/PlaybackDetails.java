package ad.webview.finder;

import java.util.concurrent.ThreadFactory;

/** Makes the session's one background thread (a daemon, so it never keeps the process alive). */
public class PlaybackDetails implements ThreadFactory {
    public final SessionManager2 manager;

    public PlaybackDetails(SessionManager2 manager) {
        this.manager = manager;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "ViewabilitySession");
        thread.setDaemon(true);
        return thread;
    }
}
