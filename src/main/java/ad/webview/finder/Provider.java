/*
 * Generic factory: create builds a T from an ActivityHolder and a Session2, and get returns a T.
 */
package ad.webview.finder;

public interface Provider<T> {
    T create(ActivityHolder activity, Session2 session);
    T get();
}
