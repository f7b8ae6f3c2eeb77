package ad.webview.finder;

import ad.webview.finder.util.optional.Maybe;

/** The container tracker used when no web view tracker can be made: a no-op. */
public class FallbackCategory implements Creator<VideoCategory> {
    @Override
    public Maybe<VideoCategory> make() {
        return Maybe.<VideoCategory>of(new NoOpTracker());
    }
}
