package ad.webview.finder.util.optional;

import java.util.NoSuchElementException;

/** A value that may be absent (the finder's Optional, which Android 21 lacks). */
public final class Maybe<T> {
    private static final Maybe<?> EMPTY = new Maybe<>(null);

    private final T value;

    private Maybe(T value) {
        this.value = value;
    }

    /**
     * Same as ofNullable: WebViewClientFinder wraps a search result that is null when nothing was
     * found and checks isPresent afterwards.
     */
    public static <T> Maybe<T> of(T value) {
        return ofNullable(value);
    }

    public static <T> Maybe<T> ofNullable(T value) {
        return value == null ? Maybe.<T>empty() : new Maybe<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Maybe<T> empty() {
        return (Maybe<T>) EMPTY;
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }
}
