/*
 * Declares the calls a native video ad tracker takes: its view, playback, mute state, parameters
 * and ad events.
 */
package ad.webview.finder;

import android.media.MediaPlayer;
import android.view.View;

import java.util.Map;

/** Tracks a native video ad. */
public interface VideoTracker {
    void attach(View view);

    boolean play(Map<String, String> data, MediaPlayer player, View host);

    void setMuted(boolean muted);

    void setParameters(Map<String, Object> params);

    void onEvent(AdEvent event);
}
