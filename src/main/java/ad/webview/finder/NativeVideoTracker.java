package ad.webview.finder;

import android.media.MediaPlayer;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/** The tracker of a native video ad: the view it is attached to and the parameters it was given. */
public class NativeVideoTracker implements VideoTracker {
    public final String slotId;
    public final ActivityHolder activity;
    public final Session2 session;
    public final Map<String, Object> parameters = new HashMap<>();
    public WeakReference<View> view = new WeakReference<>(null);
    public boolean muted;

    public NativeVideoTracker(String slotId, ActivityHolder activity, Session2 session) {
        this.slotId = slotId;
        this.activity = activity;
        this.session = session;
    }

    @Override
    public void attach(View view) {
        this.view = new WeakReference<>(view);
    }

    /** True when playback is tracked: the player and its host view are given. */
    @Override
    public boolean play(Map<String, String> data, MediaPlayer player, View host) {
        if (player == null || host == null) {
            return false;
        }
        attach(host);
        return true;
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public void setParameters(Map<String, Object> params) {
        parameters.putAll(params);
    }

    @Override
    public void onEvent(AdEvent event) {
    }
}
