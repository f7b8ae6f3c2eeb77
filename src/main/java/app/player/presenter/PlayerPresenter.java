package app.player.presenter;

import android.content.Context;

import ads.AdAdapter;
import ads.AdManager.AdListener;
import ads.AdType;
import ads.AdManager.AdViewListener;
import ads.AdManager.TrackingObserver;
import app.main.base.content.model.ContentItem;
import app.main.base.content.model.CuePoint;
import app.player.control.PlayerControl;
import app.player.control.PlayerDelegate;
import app.ui.base.BaseActivity;

import video.ads.api.c;
import video.ads.api.f_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.floatleft.flicore.config.FLIConfigModel;

/**
 * AdAdapter where only initialize, startAd, playAd and the listener and observer setters do work.
 * The other overrides are empty or return null.
 */
public class PlayerPresenter implements AdAdapter {
    public FLIConfigModel.Ads adsConfig;
    public f_2 adBreak;
    public TrackingObserver trackingObserver;
    public AdListener adListener;

    // Forwards the ad SDK's callbacks to the tracking observer.
    public class PlayerListener implements f_2.a {
        public final TrackingObserver observer;
        public final f_2 adBreak;

        public PlayerListener(TrackingObserver observer, f_2 adBreak) {
            this.observer = observer;
            this.adBreak = adBreak;
        }

        @Override
        public void a(f.j.d.d_2 adInfo) {
            this.observer.onAdStart(adInfo.a);
        }

        @Override
        public void b(f.j.d.d_2 adInfo) {
            this.observer.onAdClicked(adInfo.a);
        }

        @Override
        public void c(f.j.d.d_2 adInfo) {
            this.observer.onAdComplete(adInfo.a);
        }

        @Override
        public void d() {
            this.observer.onPodStart();
        }

        @Override
        public void e() {
            this.observer.onPodComplete();
        }

        @Override
        public void f(f.j.d.d_2 adInfo, Error error) {
            error.printStackTrace();
            this.observer.onAdPaused(adInfo.a);
        }

        @Override
        public void g(f.j.d.d_2 adInfo, int i) {
            this.observer.onAdProgress(i, adInfo.a);
        }

        @Override
        public void h(f.j.d.d_2 adInfo) {
            this.observer.onAdError(adInfo.a);
        }
    }

    @Override
    @Nullable
    public PlayerDelegate getDelegate() {
        return null;
    }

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
        // Always null. The observer stored by setTrackingObserver is read only by playAd.
        return null;
    }

    @Override
    public void onAdReady() {
    }

    @Override
    public void resume(@Nullable CuePoint cuePoint) {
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
    public void pause(@Nullable CuePoint cuePoint) {
    }

    @Override
    public void initialize(Context context, FLIConfigModel.Ads config) {
        c.c(context);
        c.e("skippableTime", "0");
        c.f("useHTTPS", true);
        // startAd reads the channel id and count from this. If adsConfig is still null at that
        // point, startAd throws NullPointerException.
        this.adsConfig = config;
    }

    @Override
    public void setTrackingObserver(TrackingObserver observer) {
        this.trackingObserver = observer;
    }

    @Override
    public void startAd(@NotNull AdType type, @NotNull CuePoint cuePoint) {
        // adListener must be set before startAd. It is called before loading begins, so a null
        // listener throws here.
        this.adListener.onAdRequested();
        // The ad request runs on an io thread. Its callbacks arrive on the Android main thread,
        // where adBreak and the cue point are handled.
        Observable.from(c.d(this.adsConfig.getChannelId()).f(this.adsConfig.getCount())).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<f_2>() {
            @Override
            public void onError(Throwable th) {
            }

            @Override
            public void onCompleted() {
                PlayerPresenter.this.adListener.onAdLoaded(cuePoint);
            }

            @Override
            public void onNext(f_2 adBreak) {
                PlayerPresenter.this.adBreak = adBreak;
            }
        });
    }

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
    public void playAd(CuePoint cuePoint, @Nullable PlayerControl playerControl, @Nullable BaseActivity baseActivity, @NotNull ContentItem contentItem, long position) {
        // adBreak must have arrived through startAd first, or this throws NullPointerException.
        // Every call registers one more listener.
        this.adBreak.registerObserver(new PlayerListener(this.trackingObserver, this.adBreak));
        f.j.d.h.c.t(baseActivity, this.adBreak);
    }
}
