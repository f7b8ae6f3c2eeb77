package ad.webview.finder;

import ad.webview.finder.util.optional.Maybe;

/** Makes a tracker, or nothing when it cannot. */
public interface Creator<T> {
    Maybe<T> make();
}
