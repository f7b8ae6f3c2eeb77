package ad.webview.finder;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;

/** The tracker of a native display ad's view; it tracks only once started. */
public class NativeDisplayTracker implements DisplayTracker {
    public final WeakReference<View> view;
    public final String slotId;
    public final ActivityHolder activity;
    public final Session2 session;
    public boolean started;

    public NativeDisplayTracker(View view, String slotId, ActivityHolder activity, Session2 session) {
        this.view = new WeakReference<>(view);
        this.slotId = slotId;
        this.activity = activity;
        this.session = session;
    }

    @Override
    public void start() {
        started = true;
    }

    /** True when the data was taken: the tracker is started and its view is still there. */
    @Override
    public boolean track(Map<String, String> map) {
        return started && view.get() != null;
    }
}
