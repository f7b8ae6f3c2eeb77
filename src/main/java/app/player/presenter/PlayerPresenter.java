/*
 * Adapts the video ad SDK to the app's AdAdapter contract. initialize starts the SDK and keeps the
 * ads config. startAd then requests ads for the config's channel and count off the main thread,
 * stores the returned AdBreak and reports through the AdListener. playAd attaches a PlayerListener
 * that relays the break's callbacks to the TrackingObserver, then launches ActivityAd with that
 * break. The calls must come in that order, with setAdListener before startAd and
 * setTrackingObserver before playAd, because each step reads a field an earlier one filled; apart
 * from the adListener getter and setter, the other overrides return null or have empty bodies.
 */
package app.player.presenter;

import android.content.Context;

import ads.AdManager.AdAdapter;
import ads.AdManager.AdListener;
import ads.AdManager.AdType;
import ads.AdManager.AdViewListener;
import ads.AdManager.TrackingObserver;
import app.video.model.ContentItem2;
import app.video.model.CuePoint2;
import app.player.control.PlayerControl;
import app.player.control.PlayerDelegate;
import app.ui.base.BaseActivity;

import video.ads.api.VideoAdSdk;
import video.ads.api.AdMetadata;
import ads.player.ui.ActivityAd;
import video.ads.api.AdBreak;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.floatleft.flicore.config.FLIConfigModel;

public class PlayerPresenter implements AdAdapter {
    /**
     * Written by initialize and read by startAd for the channel id and request count; null until
     * initialize runs.
     */
    public FLIConfigModel.Ads adsConfig;
    /**
     * Holds the last AdBreak emitted by a startAd request; playAd registers on, and launches,
     * whichever break is stored when it runs.
     */
    public AdBreak adBreak;
    /**
     * Set by setTrackingObserver and handed to each PlayerListener that playAd creates; if it was
     * never set, null reaches the listener unchanged.
     */
    public TrackingObserver trackingObserver;
    public AdListener adListener;

    // Forwards the ad SDK's callbacks to the tracking observer.
    public class PlayerListener implements AdBreak.AdBreakObserver {
        /**
         * Fixed at construction; every SDK callback below forwards to it, identifying the ad only
         * by its adId.
         */
        public final TrackingObserver observer;
        public final AdBreak adBreak;

        public PlayerListener(TrackingObserver observer, AdBreak adBreak) {
            this.observer = observer;
            this.adBreak = adBreak;
        }

        @Override
        public void onAdStopped(AdMetadata adInfo) {
            // An ad closed before its end goes on to content as a failed one does; an ad played to
            // its end is onAdComplete, as DefaultAdAdapter reports it.
            this.observer.onAdError(adInfo.adId);
        }

        @Override
        public void onAdCompleted(AdMetadata adInfo) {
            this.observer.onAdComplete(adInfo.adId);
        }

        @Override
        public void onAdStarted(AdMetadata adInfo) {
            this.observer.onAdStart(adInfo.adId);
        }

        @Override
        public void onBreakStarted() {
            this.observer.onPodStart();
        }

        @Override
        public void onBreakCompleted() {
            this.observer.onPodComplete();
        }

        /**
         * The stack trace is printed before the failure is reported, and the Error itself is not
         * passed on, so the observer sees only the ad id.
         */
        @Override
        public void onAdFailed(AdMetadata adInfo, Error error) {
            error.printStackTrace();
            this.observer.onAdError(adInfo.adId);
        }

        /**
         * The SDK gives the ad first and the progress value second; the observer takes them in the
         * reverse order.
         */
        @Override
        public void onAdProgress(AdMetadata adInfo, int i) {
            this.observer.onAdProgress(i, adInfo.adId);
        }

        @Override
        public void onAdRemoved(AdMetadata adInfo) {
            this.observer.onAdClicked(adInfo.adId);
        }
    }

    /**
     * getDelegate, getViewListener and getTrackingObserver all return null, and the delegate and
     * view-listener setters discard their argument.
     */
    @Override
    @Nullable
    public PlayerDelegate getDelegate() {
        return null;
    }

    /**
     * endAd, onAdReady, resume, attach and pause have empty bodies, so they change no state of
     * this adapter.
     */
    @Override
    public void endAd() {
    }

    @Override
    @Nullable
    public AdViewListener getViewListener() {
        return null;
    }

    @Override
    @Nullable
    public TrackingObserver getTrackingObserver() {
        return null;
    }

    @Override
    public void onAdReady() {
    }

    @Override
    public void resume(@Nullable CuePoint2 cuePoint) {
    }

    @Override
    public void setDelegate(@Nullable PlayerDelegate delegate) {
    }

    @Override
    public void setViewListener(@NotNull AdViewListener listener) {
    }

    @Override
    public void attach(Context context) {
    }

    @Override
    public void pause(@Nullable CuePoint2 cuePoint) {
    }

    /**
     * The SDK is initialised before its settings are written. The config is kept for startAd, so
     * initialize has to run before any request.
     */
    @Override
    public void initialize(Context context, FLIConfigModel.Ads config) {
        VideoAdSdk.init(context);
        VideoAdSdk.setString("skippableTime", "0");
        VideoAdSdk.setBoolean("useHTTPS", true);
        this.adsConfig = config;
    }

    @Override
    public void setTrackingObserver(TrackingObserver observer) {
        this.trackingObserver = observer;
    }

    @Override
    public void startAd(@NotNull AdType type, @NotNull CuePoint2 cuePoint) {
        // The listener hears onAdRequested synchronously, before the request starts, so
        // setAdListener must already have run or this line throws a NullPointerException.
        this.adListener.onAdRequested();
        // subscribeOn runs the request on the io scheduler and observeOn delivers all three
        // callbacks on the Android main thread. If several AdBreaks arrive, each onNext overwrites
        // the field and only the last survives. onCompleted then reports the cuePoint passed to
        // startAd, while an error reports onAdsUnavailable, and by the Rx contract no onCompleted
        // follows it.
        Observable.from(VideoAdSdk.createRequest(this.adsConfig.getChannelId()).requestCount(this.adsConfig.getCount())).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<AdBreak>() {
            @Override
            public void onError(Throwable th) {
                PlayerPresenter.this.adListener.onAdsUnavailable();
            }

            @Override
            public void onCompleted() {
                PlayerPresenter.this.adListener.onAdLoaded(cuePoint);
            }

            @Override
            public void onNext(AdBreak adBreak) {
                PlayerPresenter.this.adBreak = adBreak;
            }
        });
    }

    /**
     * Returns whatever setAdListener last stored, or null before the first call.
     */
    @Override
    @Nullable
    public AdListener getAdListener() {
        return this.adListener;
    }

    @Override
    public void setAdListener(@NotNull AdListener listener) {
        this.adListener = listener;
    }

    @Override
    public void playAd(CuePoint2 cuePoint, @Nullable PlayerControl playerControl, @Nullable BaseActivity baseActivity, @NotNull ContentItem2 contentItem, long position) {
        // Needs the adBreak from a completed startAd. The cuePoint, playerControl, contentItem and
        // position arguments go unused, and each call registers a fresh PlayerListener built from
        // the current trackingObserver.
        this.adBreak.registerObserver(new PlayerListener(this.trackingObserver, this.adBreak));
        ActivityAd.launch(baseActivity, this.adBreak);
    }
}
