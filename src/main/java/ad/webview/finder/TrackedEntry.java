/*
 * Entry kept in a session queue. SessionManager2 drops it once isExpired is true or its timestamp
 * is five minutes old.
 */
package ad.webview.finder;

public interface TrackedEntry {

    long getTimestamp();

    boolean isExpired();

    void start();

    void stop();
}
