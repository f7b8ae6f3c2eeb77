package ad.webview.finder;

import ad.webview.finder.util.optional.Maybe;

/** The video tracker used when no native one can be made: a no-op. */
public class VideoListBase implements Creator<VideoTracker> {
    @Override
    public Maybe<VideoTracker> make() {
        return Maybe.<VideoTracker>of(new NoOpVideoTracker());
    }
}
