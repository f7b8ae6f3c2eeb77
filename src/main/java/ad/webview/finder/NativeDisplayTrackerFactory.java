/*
 * Creator that builds a NativeDisplayTracker for a view held weakly. It uses the owning
 * AdTrackerFactory's activity holder and the shared session, and yields empty if the view has
 * already been collected.
 */
package ad.webview.finder;

import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

import ad.webview.finder.util.optional.Maybe;

public class NativeDisplayTrackerFactory implements Creator<DisplayTracker> {
    public final AdTrackerFactory factory;
    public final String slotId;
    public final WeakReference<View> viewRef;
    public final Session2 session;

    public NativeDisplayTrackerFactory(AdTrackerFactory factory, WeakReference<View> viewRef, Session2 session, String slotId) {
        this.factory = factory;
        this.viewRef = viewRef;
        this.session = session;
        this.slotId = slotId;
    }

    @Override
    public Maybe<DisplayTracker> make() {
        // The view may have been collected since the request was made. In that case the result is
        // empty, and an error is logged only while the session is enabled.
        View view = viewRef.get();
        boolean enabled = session.isEnabled();
        if (view == null) {
            if (enabled) {
                Log.e("MoatFactory", "Target view is null. Not creating NativeDisplayTracker.");
            }
            return Maybe.<DisplayTracker>empty();
        }

        if (enabled) {
            String name = view.getClass().getSimpleName();
            int hashCode = view.hashCode();
        }
        ActivityHolder context = AdTrackerFactory.getFactory(factory);
        // The slot id and session pass through unchanged to the tracker.
        NativeDisplayTracker nativeTracker = new NativeDisplayTracker(view, slotId, context, session);
        // Wraps a freshly constructed object, so the result is present whenever this line is
        // reached.
        return Maybe.ofNullable(nativeTracker);
    }
}
