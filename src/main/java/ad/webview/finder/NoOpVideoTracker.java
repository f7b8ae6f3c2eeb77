/*
 * Video tracker that ignores every call. play always returns false, and attach, setMuted,
 * setParameters and onEvent have empty bodies.
 */
package ad.webview.finder;

import android.media.MediaPlayer;
import android.view.View;

import java.util.Map;

public class NoOpVideoTracker implements VideoTracker {

    @Override
    public void attach(View view) {
    }

    @Override
    public boolean play(Map<String, String> data, MediaPlayer player, View host) {
        return false;
    }

    @Override
    public void setMuted(boolean muted) {
    }

    @Override
    public void setParameters(Map<String, Object> params) {
    }

    @Override
    public void onEvent(AdEvent event) {
    }
}
