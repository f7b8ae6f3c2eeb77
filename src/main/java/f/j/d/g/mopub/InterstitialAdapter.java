/*
 * Adapts the video ad SDK to MoPub's custom interstitial contract. loadInterstitial merges MoPub's
 * configuration and extras, requires a non-empty channel_id, builds an ad request and runs it
 * through AdFetchTask. InterstitialLoadCallback stores the resulting break and reports loaded, no
 * fill or a mapped error to the MoPub listener. Once a break has loaded, its observer turns
 * playback events into shown, clicked, dismissed and failed notifications. showInterstitial needs
 * both the stored context and a loaded ad, so it works only after a successful load and before
 * onInvalidate.
 */
package f.j.d.g.mopub;

import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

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
 * An interstitial ad adapter for the MoPub (mediation platform) SDK.
 */

public class InterstitialAdapter
        extends CustomEventInterstitial {

    private static final String TAG = InterstitialAdapter.class.getSimpleName();

    static {
        /*
        Checks that the MoPub SDK is provided by the host application.
         */
        Checks.checkClass(
                "com.mopub.mobileads.CustomEventInterstitial",
                "Unable to locate MoPub SDK");
    }

    /**
     * The context used to show the ad.
     */
    private Context context;

    /**
     * Notifications about events are dispatched to this listener.
     */
    private CustomEventInterstitialListener listener;

    private AdBreak ad;

    /**
     * Provide AdBreak callbacks to convert ad SDK events to MoPub events.
     */
    private final AdBreak.AdBreakObserver loaderCallback = new AdBreak.AdBreakObserver() {
        @Override public void onAdStarted(AdMetadata ad) {}
        @Override public void onAdProgress(AdMetadata ad, int playheadPosition) {}
        @Override public void onAdStopped(AdMetadata ad) {}
        @Override public void onAdCompleted(AdMetadata ad) {}

        @Override
        public void onBreakCompleted() {
            if (listener != null) {
                listener.onInterstitialDismissed();
            }
        }

        @Override
        public void onBreakStarted() {
            if (listener != null) {
                listener.onInterstitialShown();
            }
        }

        // Any ad failure inside the break is reported as UNSPECIFIED; the SDK Error itself is not
        // passed on.
        @Override
        public void onAdFailed(AdMetadata ad, Error error) {
            failWith(MoPubErrorCode.UNSPECIFIED);
        }

        // Removal of an ad is reported to MoPub as a click.
        @Override
        public void onAdRemoved(AdMetadata ad) {
            if (listener != null) {
                listener.onInterstitialClicked();
            }
        }
    };

    /**
     * Used to notify the MoPub framework that an error occurred when loading an interstitial.
     * @param code The error code to provide.
     */
    private void notifyFailed(MoPubErrorCode code) {
        if (listener != null) {
            listener.onInterstitialFailed(code);
        }
    }

    public InterstitialAdapter() {}

    @Override
    protected void loadInterstitial(Context context,
                                    final CustomEventInterstitialListener listener,
                                    final Map<String, Object> configurationMap,
                                    final Map<String, String> extras) {

        // The listener is kept for the asynchronous callbacks from AdFetchTask and the break
        // observer, and the context for showInterstitial.
        this.context = context;
        this.listener = listener;

        // Values from configurationMap override same-named extras, and the returned map may be the
        // extras map itself.
        final Map<String, String> settings = SettingsUtils.mergeSettings(configurationMap, extras);

        VideoAdSdk.init(this.context);
        // A missing or empty channel_id fails at once with ADAPTER_CONFIGURATION_ERROR, and no
        // request is started.
        if (!settings.containsKey("channel_id") || settings.get("channel_id").isEmpty()) {
            notifyFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        AdRequest response = VideoAdSdk.createRequest(settings.get("channel_id"));
        SettingsUtils.applySettings(response, settings);

        // The fetch runs off the main thread and calls back on it, so the result arrives later
        // through InterstitialLoadCallback rather than from this method.
        new AdFetchTask(response, new InterstitialLoadCallback()).execute();
    }

    @Override // Clean up resources to avoid memory leaks.
    protected void onInvalidate() {
        // Only the ad is cleared, which makes showInterstitial a no-op; listener and context stay
        // set.
        ad = null;
    }

    @Override // Show the interstitial here.
    protected void showInterstitial() {
        if (ad != null && context != null) {
            ActivityAd.launch(context, ad);
        }
    }

    /**
     * Reports a failure to the listener.
     * @param code The failure code.
     */
    private void failWith(final MoPubErrorCode code) {
        notifyFailed(code);
    }


    private class InterstitialLoadCallback implements AdFetchTask.LoadCallback {
        @Override
        public void onStart() {}

        @Override
        public void onLoaded(@Nullable AdBreak ad) {
            // The field is overwritten even with null, so a failed fetch also drops a previously
            // loaded break. On failure AdFetchTask has already called onError, which reported to
            // MoPub, so a null here returns without a second report.
            InterstitialAdapter.this.ad = ad;
            if (InterstitialAdapter.this.ad == null) return;

            // A break with no ads counts as no fill: it stays in the field, but no observer is
            // registered and MoPub receives NETWORK_NO_FILL.
            if (InterstitialAdapter.this.ad.isEmpty()) {
                failWith(MoPubErrorCode.NETWORK_NO_FILL);
            } else {
                InterstitialAdapter.this.ad.registerObserver(loaderCallback);
                if (listener != null) {
                    listener.onInterstitialLoaded();
                }
            }
        }

        @Override
        public void onError(Exception e) {
            // Maps the exception from AdFetchTask's bounded wait: an interrupted wait becomes
            // CANCELLED, exceeding the 10-second limit becomes NETWORK_TIMEOUT, and a failed
            // request (ExecutionException) or anything else becomes UNSPECIFIED.
            if (e instanceof InterruptedException) {
                failWith(MoPubErrorCode.CANCELLED);
            } else if (e instanceof ExecutionException) {
                failWith(MoPubErrorCode.UNSPECIFIED);
            } else if (e instanceof TimeoutException) {
                failWith(MoPubErrorCode.NETWORK_TIMEOUT);
            } else {
                failWith(MoPubErrorCode.UNSPECIFIED);
            }
        }
    }
}
