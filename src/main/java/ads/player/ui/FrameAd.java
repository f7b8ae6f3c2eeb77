package ads.player.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import video.ads.api.AdBreak;
import video.ads.api.AdMetadata;
import video.ads.core.util.Checks;

/**
 * Manages a group of {@link VastAd}s to be seamlessly inserted into an existing ad play as well as
 * the display of each individual ad and tracking of elapsed time.
 */
public class FrameAd extends AdPresenter {

    /**
     * The container's context must be an Activity, because the base constructor casts it.
     */
    public FrameAd(AdBreak adGroup, FrameContainer container) {
        super(adGroup, container);
    }

    public FrameAd(@NonNull AdBreak adGroup, @NonNull FrameLayout container) {
        this(adGroup, new FrameContainer(container));
    }

    @Override
    public void attachAd(AdMetadata ad, OverlayView view) {
        // nothing
    }

    /**
     * Shows each ad view as the only child of the wrapped FrameLayout, filling it completely.
     */
    public static class FrameContainer implements AdView {

        public final FrameLayout container;

        public OverlayView currentView;

        public FrameContainer(@NonNull FrameLayout container) {
            Checks.check(container != null, "container must not be null");
            this.container = container;
        }

        @Override
        public void show(@NonNull OverlayView view) {
            currentView = view;
            // current view is always pinned to full screen
            view.setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Clears earlier children, including the previous ad, so exactly one ad view is
            // present at a time.
            container.removeAllViews();
            container.addView(currentView);
        }

        @Override
        public void hide() {
            // Calling hide twice does nothing; only the view added by show() is removed.
            if (currentView != null) {
                container.removeView(currentView);
                currentView = null;
            }
        }

        @Override
        @NonNull
        public Context getContext() {
            return container.getContext();
        }
    }
}
