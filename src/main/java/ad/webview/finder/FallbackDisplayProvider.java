package ad.webview.finder;

import ad.webview.finder.util.optional.Maybe;

/** The display tracker used when no native one can be made: a no-op. */
public class FallbackDisplayProvider implements Creator<DisplayTracker> {
    @Override
    public Maybe<DisplayTracker> make() {
        return Maybe.<DisplayTracker>of(new NoOpDisplayTracker());
    }
}
