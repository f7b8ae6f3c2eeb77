package ads.player.ui;

import android.widget.VideoView;

import androidx.annotation.NonNull;

import video.ads.api.AdBreak;
import video.ads.api.AdMetadata;
import video.ads.core.util.Checks;

/**
 * Manages a group of {@link VastAd}s to be seamlessly inserted into an existing ad play as well as
 * the display of each individual ad and tracking of elapsed time.
 *
 */
public class StubVideoAd extends AdPresenter {

    /**
     * Presents the break in any supplied AdView, with no handling of its own.
     */
    public StubVideoAd(@NonNull AdBreak adGroup, @NonNull AdView view) {
        super(adGroup, view);
    }

    public StubVideoAd(@NonNull AdBreak adGroup, VideoView container) {
        super(adGroup, null);

        Checks.check(false, "Not Yet Implemented");
    }

    @Override
    public void attachAd(AdMetadata ad, OverlayView view) {
        // nothing
    }

}
