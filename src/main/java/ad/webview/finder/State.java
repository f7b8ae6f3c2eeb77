/*
 * Two-value session state. OFF is the initial value in SessionManager2 and the fixed value of
 * NoOpSession.
 */
package ad.webview.finder;

public enum State {
    OFF,
    ON
}
