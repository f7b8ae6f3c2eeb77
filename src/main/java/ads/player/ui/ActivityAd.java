package ads.player.ui;

import android.content.Context;
import android.content.Intent;

import com.spotxchange.v3.view.SpotXActivity;

import androidx.annotation.NonNull;

import video.ads.api.AdBreak;
import video.ads.api.AdMetadata;
import video.ads.core.util.Checks;

/**
 * Manages ad presentation for ads that are presented over the top of another activity.  In this
 * case any running video will be detached and the full ad break presented in a dedicated activity
 */
public class ActivityAd extends AdPresenter {

    /**
     * Launches the ad activity
     * @param context The context to start the activity
     * @param adGroup The ad break to be played
     */
    public static void launch(@NonNull Context context, @NonNull AdBreak adGroup) {
        Checks.check(context != null, "context must not be null");
        Checks.check(adGroup != null, "adGroup must not be null");

        SpotXActivity.f.add(adGroup);
        context.startActivity(new Intent(context, SpotXActivity.class));
    }

    /**
     * The host must implement ActivityHost, and its context must be an Activity, because the base
     * constructor casts it.
     */
    public ActivityAd(@NonNull AdBreak adGroup, @NonNull ActivityHost activity) {
        super(adGroup, activity);
    }

    @Override
    public void attachAd(AdMetadata ad, OverlayView view) {
        // nothing
    }

    @Override
    public void onBreakCompleted() {
        super.onBreakCompleted();
        // Where VideoAd resumes content, this presenter finishes the dedicated host activity,
        // after the base handler has run.
        getView(ActivityHost.class).finish();
    }

    /**
     * Defines the basic requirements for the host {@link android.app.Activity} for use with this
     * ad presenter.
     */
    public interface ActivityHost extends AdView {

        void finish();
    }
}
