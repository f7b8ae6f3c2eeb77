/*
 * Adapts the video ad SDK to MoPub's rewarded video contract and reports everything through
 * MoPubRewardedVideoManager's static callbacks, keyed by this class and AD_NETWORK_ID.
 * checkAndInitializeSdk must run first, because it stores the launcher activity that showVideo
 * uses and initialises the SDK. loadWithSdkInitialized resolves a channel ID, reads the reward
 * values and starts an AdFetchTask. RewardedLoadCallback then stores the break, sets the
 * availability flag and registers RewardedVideoListener, which turns break events into started,
 * clicked, rewarded-completion and failure notifications. onInvalidate resets all load state to
 * its defaults.
 */
package f.j.d.g.mopub;

import android.app.Activity;
import android.content.Context;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import video.ads.core.util.Checks;
import video.ads.api.AdBreak;
import video.ads.api.AdMetadata;
import video.ads.api.AdRequest;
import video.ads.api.VideoAdSdk;
import ads.player.ui.ActivityAd;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * A rewarded video adapter for the MoPub (mediation platform) SDK.
 */
public class RewardedVideoAdapter
        extends CustomEventRewardedVideo {

    private static final String TAG = RewardedVideoAdapter.class.getSimpleName();

    static {
        /*
        Checks that the MoPub SDK is provided by the host application.
         */
        Checks.checkClass(
                "com.mopub.mobileads.MoPubRewardedVideoManager",
                "Unable to locate MoPub SDK");
    }

    /**
     * Used to tag calls to the MoPubRewardedVideoManager. The MoPubRewardedVideoManager uses
     *   this for tracking rewarded ad events.
     */
    public static final String AD_NETWORK_ID = "spotx";

    /**
     * Used to store context in order to show video ads.
     */
    @Nullable
    private Context context;

    /**
     * Per-instance flag, tested under the class-wide lock in checkAndInitializeSdk.
     */
    private boolean initialized = false;

    /**
     * Availability flag returned by hasVideoAvailable. It is true only between a non-empty load
     * and the break completing, an ad failing, a failed load or invalidation.
     */
    private boolean rewarded = false;

    /**
     * Handle callbacks within the scope of the ads SDK and convert them
     * for use in the rewards system.
     */
    @Nullable
    private RewardedVideoListener rewardListener = new RewardedVideoListener();

    /**
     * The label and amount are sent with the completion callback. parseRewardSettings overrides
     * them from reward_label and reward_amount, and onInvalidate restores these defaults.
     */
    private String rewardLabel = "";

    /**
     * This value stays unchanged when reward_amount is absent or is not a valid integer.
     */
    private int rewardAmount = -123;

    /**
     * Convert callbacks from the video player to rewarded video callbacks.
     */
    private class RewardedVideoListener
            implements
            CustomEventRewardedVideo.CustomEventRewardedVideoListener,
            AdBreak.AdBreakObserver {

        // Ignore these
        @Override public void onAdStarted(AdMetadata ad) {}
        @Override public void onAdProgress(AdMetadata ad, int playheadPosition) {}
        @Override public void onAdStopped(AdMetadata ad) {}
        @Override public void onAdCompleted(AdMetadata ad) {}

        @Override
        public void onBreakCompleted() {
            // Each completed break reports success with the label and amount parsed at load time.
            // It then clears availability, so the same break is no longer offered.
            MoPubRewardedVideoManager.onRewardedVideoCompleted(
                    RewardedVideoAdapter.class,
                    AD_NETWORK_ID,
                    MoPubReward.success(rewardLabel, rewardAmount));

            rewarded = false;
        }

        @Override
        public void onBreakStarted() {
            MoPubRewardedVideoManager.onRewardedVideoStarted(
                    RewardedVideoAdapter.class,
                    AD_NETWORK_ID);
        }

        @Override
        public void onAdFailed(AdMetadata ad, Error error) {
            // Playback failures go through the load-failure callback with UNSPECIFIED and also
            // clear availability.
            notifyError(MoPubErrorCode.UNSPECIFIED);
            rewarded = false;
        }

        @Override
        public void onAdRemoved(AdMetadata ad) {
            // Removal of an ad is reported to MoPub as a click.
            MoPubRewardedVideoManager.onRewardedVideoClicked(
                    RewardedVideoAdapter.class,
                    AD_NETWORK_ID);
        }
    }

    /**
     * Notify the MoPub library about a load failure.
     *
     * @param code The error to report.
     */
    private void notifyError(MoPubErrorCode code) {
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                RewardedVideoAdapter.class,
                AD_NETWORK_ID,
                code);
    }

    /**
     * A reference to the ad that may be shown to a user, or is currently on-screen.
     */
    @Nullable
    private AdBreak ad;

    public RewardedVideoAdapter() {
        super();
    }

    @Override
    protected boolean checkAndInitializeSdk(Activity launcherActivity,
                                            Map<String, Object> configurationMap,
                                            Map<String, String> extras)
                                            throws Exception {

        // The lock is the class object and is shared by all instances, while the flag it guards
        // belongs to each instance.
        synchronized (RewardedVideoAdapter.class) {
            if (!initialized) {
                context = launcherActivity;
                VideoAdSdk.init(launcherActivity);
                initialized = true;
                // Returns true only when this call did the initialisation. Later calls return
                // false and leave context unchanged.
                return true;
            } else {
                return false;
            }
        }
    }

    protected @Nullable CustomEventRewardedVideoListener getVideoListener() {
        return rewardListener;
    }

    @Override
    public boolean hasVideoAvailable() {
        return rewarded;
    }


    @Override
    protected void loadWithSdkInitialized(Activity activity,
                                          Map<String, Object> configurationMap,
                                          Map<String, String> extras) throws Exception {

        String moPubAdUnitId = (String) configurationMap.get("com_mopub_ad_unit_id");
        // Values from configurationMap win over same-named extras. The result may be the extras
        // map itself, so the put below can write into it.
        Map<String, String> settings = SettingsUtils.mergeSettings(configurationMap, extras);

        // Use the channel id from the ad unit's mediation settings, if one was provided
        final RewardedMediationSettings localSettings = MoPubRewardedVideoManager.getInstanceMediationSettings(
                RewardedMediationSettings.class,
                moPubAdUnitId);

        // A non-empty channel ID from the ad unit's mediation settings replaces any _channelID
        // from server settings. A null or empty one leaves the merged value in place.
        if (localSettings != null
                && RewardedMediationSettings.getChannelId(localSettings) != null
                && !RewardedMediationSettings.getChannelId(localSettings).isEmpty()) {
            settings.put("_channelID", RewardedMediationSettings.getChannelId(localSettings));
        }

        // Only the presence of the key is checked, so an empty _channelID from server settings
        // still creates a request.
        if (!settings.containsKey("_channelID")) {
            notifyError(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        AdRequest response = VideoAdSdk.createRequest(settings.get("_channelID"));
        // Reward values are parsed before the fetch starts, so they are set before any completion
        // can be reported.
        parseRewardSettings(settings);
        SettingsUtils.applySettings(response, settings);

        new AdFetchTask(response, new RewardedLoadCallback()).execute();
    }


    @Override // Clean up resources to avoid memory leaks.
    public void onInvalidate() {
        // The listener is dropped as well. A load after invalidation therefore still reports
        // success, but it registers no observer, so MoPub gets no started, clicked or completion
        // events.
        ad = null;
        rewardListener = null;
        rewarded = false;
        rewardLabel = "";
        rewardAmount = -123;
    }

    @Override // Show the video ad.
    protected void showVideo() {
        // context is set only by the first checkAndInitializeSdk call on this instance. Without
        // it, or without a loaded break, nothing is shown.
        if (context != null && ad != null) {
            ActivityAd.launch(context, ad);
        }
    }

    @Override // Provide the ad network's unique identifier.
    public @NonNull String getAdNetworkId() {
        return AD_NETWORK_ID;
    }

    @Override // Provide a hook to notify the ad SDK of lifecycle events if necessary.
    public @Nullable LifecycleListener getLifecycleListener() {
        return null;
    }

    private class RewardedLoadCallback implements AdFetchTask.LoadCallback {
        @Override
        public void onStart() {}

        @Override
        public void onLoaded(@Nullable AdBreak ad) {
            // The field is overwritten even with null. A null result means AdFetchTask has already
            // reported the failure through onError, so only availability is cleared here.
            RewardedVideoAdapter.this.ad = ad;
            if (RewardedVideoAdapter.this.ad == null) {
                rewarded = false;
                return;
            }

            // An empty break counts as no fill: availability stays false and no observer is
            // registered.
            if (RewardedVideoAdapter.this.ad.isEmpty()) {
                rewarded = false;
                notifyError(MoPubErrorCode.NETWORK_NO_FILL);
            } else {
                // Availability is set before MoPub is told of the load, so hasVideoAvailable
                // already returns true when MoPub reacts.
                rewarded = true;
                if (rewardListener != null) {
                    RewardedVideoAdapter.this.ad.registerObserver(rewardListener);
                }
                MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(
                        RewardedVideoAdapter.class,
                        AD_NETWORK_ID);
            }
        }

        @Override
        public void onError(Exception e) {
            // Clears availability first, then maps the exception: an interrupted wait becomes
            // CANCELLED, exceeding AdFetchTask's 10-second limit becomes NETWORK_TIMEOUT, and a
            // failed request or anything else becomes UNSPECIFIED.
            rewarded = false;
            if (e instanceof InterruptedException) {
                notifyError(MoPubErrorCode.CANCELLED);
            } else if (e instanceof ExecutionException) {
                notifyError(MoPubErrorCode.UNSPECIFIED);
            } else if (e instanceof TimeoutException) {
                notifyError(MoPubErrorCode.NETWORK_TIMEOUT);
            } else {
                notifyError(MoPubErrorCode.UNSPECIFIED);
            }
        }
    }

    /**
     * Per-ad-unit settings looked up from MoPub in loadWithSdkInitialized. They carry only a
     * channel ID, which is set through the builder and read through the static accessor.
     */
    public static class RewardedMediationSettings
            implements MediationSettings {

        private final String channelId;

        private RewardedMediationSettings(RewardedMediationSettingsBuilder builder) {
            channelId = RewardedMediationSettingsBuilder.getChannelId(builder);
        }

        public static String getChannelId(RewardedMediationSettings instance) {
            return instance.channelId;
        }

        public static class RewardedMediationSettingsBuilder {

            private String channelId;

            public static String getChannelId(RewardedMediationSettingsBuilder instance) {
                return instance.channelId;
            }

            public RewardedMediationSettingsBuilder setChannelId(String channelId) {
                this.channelId = channelId;
                return this;
            }

            public RewardedMediationSettings build() {
                return new RewardedMediationSettings(this);
            }
        }

    }

    /**
     * For example, reward_amount "5" sets the amount to 5, while "five" leaves it as it was. A
     * present reward_label replaces the label even when its mapped value is null.
     */
    private void parseRewardSettings(Map<String, String> settings) {
        if (settings.containsKey("reward_amount")) {
            try {
                rewardAmount = Integer.parseInt(settings.get("reward_amount"));
            } catch (NumberFormatException e) {}
        }
        if (settings.containsKey("reward_label")) {
            rewardLabel = settings.get("reward_label");
        }
    }
}
