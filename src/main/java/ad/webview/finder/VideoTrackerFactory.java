/*
 * Creator that builds a NativeVideoTracker for a slot id, using the owning AdTrackerFactory's
 * activity holder and the session. It holds no view, so it does not depend on any target staying
 * alive.
 */
package ad.webview.finder;

import ad.webview.finder.util.optional.Maybe;

public class VideoTrackerFactory implements Creator<VideoTracker> {

    public final AdTrackerFactory factory;
    public final String slotId;
    public final Session2 session;

    public VideoTrackerFactory(AdTrackerFactory factory, Session2 session, String slotId) {
        this.factory = factory;
        this.session = session;
        this.slotId = slotId;
    }

    @Override
    public Maybe<VideoTracker> make() {
        Session2 tmp = this.session;
        this.session.isEnabled();
        ActivityHolder activityHolder = AdTrackerFactory.getFactory(factory);
        NativeVideoTracker nativeTracker = new NativeVideoTracker(this.slotId, activityHolder, tmp);
        // The wrapped object is newly constructed, so the result is present unless the constructor
        // throws.
        return Maybe.ofNullable(nativeTracker);
    }
}
