package ad.webview.finder;

import ad.webview.finder.util.optional.Maybe;

/** Picks a tracker: the one the creator makes, or the fallback's when it makes none. */
public final class PlaylistEntry {
    private PlaylistEntry() {
    }

    public static <T> T select(Session2 session, Creator<T> creator, Creator<T> fallback) {
        Maybe<T> made = creator.make();
        return made.isPresent() ? made.get() : fallback.make().get();
    }
}
