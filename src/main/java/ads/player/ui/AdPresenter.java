/*
 * Plays a break's ads one after another in an AdView. The constructor builds a queue holding one
 * OverlayView per ad that has a playable media file. advance() takes the head of that queue, shows
 * and plays it, and resets the following entry so it is ready next. The presenter observes the
 * break, so each completed, stopped or failed ad calls advance() again, and an empty queue hides
 * the AdView and reports the break as completed. play() starts the first ad when none is current,
 * and destruction of the host or ad activity unregisters the lifecycle callbacks and closes the ad
 * on screen.
 */
package ads.player.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.spotxchange.v3.view.SpotXActivity;

import androidx.annotation.NonNull;

import video.ads.api.AdBreak;
import video.ads.api.AdMetadata;
import video.ads.core.util.Checks;
import app.ad.control.web.WebAdView;
import app.video.VideoAdContainer;
import ads.vast.LinearCreative;
import ads.vast.MediaFile2;
import ads.vast.VastAd;

import java.util.ArrayDeque;
import java.util.Map;

/**
 * Manages a group of {@link VastAd}sto be seamlessly inserted into an existing ad play as well as
 * the display of each individual ad and tracking of elapsed time.
 * <p>
 * This class isn't to be used directly, instead see {@link FrameAd}, {@link ActivityAd} or
 * {@link VideoAd}
 */
public abstract class AdPresenter implements AdBreak.AdBreakObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Used by createView to look up the parsed VAST ad behind each AdMetadata.
     */
    public final AdMetadata.AdMetadataFactory listener = AdMetadata.forHolder(this);

    public final AdBreak adGroup;
    public final AdView view;

    /**
     * Null when the host activity was already finishing at construction; takeFirst and peekNext
     * treat that as an empty queue.
     */
    public ArrayDeque<QueuedAd> queue;
    /**
     * Ad on screen; null before the first advance() and again once the break completes.
     */
    public QueuedAd current;

    public AdPresenter(@NonNull AdBreak adGroup, @NonNull AdView view) {
        Checks.check(view != null, "view must not be null");
        Checks.check(adGroup != null, "adGroup must not be null");

        this.view = view;
        this.adGroup = adGroup;

        // don't even try to present for a finishing Activity
        Activity activity = (Activity) view.getContext();
        // A finishing host gets no observers and no queue, so a later play() goes straight to
        // break completion.
        if (!activity.isFinishing()) {
            // lets listen in for some events
            adGroup.registerObserver(this);
            activity.getApplication().registerActivityLifecycleCallbacks(this);

            queue = buildQueue(adGroup);
        }
    }

    /**
     * Ads for which createView returns null are dropped, so the queue can be shorter than the
     * break, while the break's order is kept.
     */
    private ArrayDeque<QueuedAd> buildQueue(AdBreak adGroup) {
        ArrayDeque<QueuedAd> queue = new ArrayDeque<>();
        for (AdMetadata ad : adGroup.ads) {
            OverlayView view = createView(ad);
            if (view != null) {
                queue.add(new QueuedAd(ad, view));
            }
        }
        return queue;
    }

    private OverlayView createView(AdMetadata ad) {
        Activity activity = (Activity) view.getContext();
        if (!activity.isFinishing()) {
            VastAd source = listener.getSource(ad);
            if (source != null) {
                LinearCreative creative = source.getFirstCreative();
                // Returns on the first media file, in the map's iteration order, that is MP4 video
                // or VPAID JavaScript; later entries are not looked at.
                for (Map.Entry<String, MediaFile2> next : creative.mediaFiles.entrySet()) {
                    MediaFile2 mediaFile = next.getValue();
                    if (mediaFile.type.equals("video/mp4")) {
                        return new VideoAdContainer(activity, ad, adGroup);
                    } else if (mediaFile.apiFramework.equals("VPAID") && mediaFile.type.equals("application/javascript")) {
                        return new WebAdView(activity, ad, adGroup);
                    }
                }
            }
        }
        // Null for a finishing activity, an ad with no source, or a creative with neither kind of
        // file.
        return null;
    }

    private QueuedAd takeFirst(ArrayDeque<QueuedAd> queue) {
        return (queue != null && queue.size() > 0) ? queue.removeFirst() : null;
    }

    private QueuedAd peekNext(ArrayDeque<QueuedAd> queue) {
        return (queue != null && queue.size() > 0) ? queue.peekFirst() : null;
    }

    private void showAd(QueuedAd wrapper) {
        attachAd(wrapper.ad, wrapper.view);
        view.show(wrapper.view);
        wrapper.view.play();
    }

    private void advance() {
        QueuedAd wrapper = takeFirst(queue);
        // A null current means the break is just starting, so the start event fires and the first
        // view is reset before it is shown.
        if (current == null) {
            adGroup.compositeObserver.onBreakStarted();
            if (wrapper != null) {
                wrapper.view.reset();
            }
        }
        if (wrapper != null) {
            // new one is coming up...
            current = wrapper;
            showAd(wrapper);

            // Resets the following ad while this one plays. With ads A, B, C: the first call shows
            // A and resets B, A's completion shows B and resets C, and C's completion finds the
            // queue empty and ends the break.
            QueuedAd next = peekNext(queue);
            if (next != null) {
                next.view.reset();
            }
        } else {
            // nothing left ... finish break
            current = null;
            view.hide();
            adGroup.compositeObserver.onBreakCompleted();
        }
    }

    /**
     * Subclass hook that fires after an ad view has been created, but before it has been presented
     * @param ad The ad
     * @param view The view that has been created
     */
    public abstract void attachAd(AdMetadata ad, OverlayView view);

    /**
     * The cast is unchecked and erased, so asking for a type other than the AdView given to the
     * constructor fails only where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public <T extends AdView> T getView(Class<T> viewClass) {
        return (T) view;
    }

    @Override
    public void onAdStarted(AdMetadata ad) {
    }

    @Override
    public void onAdProgress(AdMetadata ad, int percent) {
        // ignore
    }

    /**
     * Completed, stopped and failed ads all move the break on in the same way.
     */
    @Override
    public void onAdCompleted(AdMetadata ad) {
        advance();
    }

    @Override
    public void onAdStopped(AdMetadata ad) {
        advance();
    }

    @Override
    public void onAdRemoved(AdMetadata ad) {
        // ignore
    }

    @Override
    public void onAdFailed(AdMetadata ad, Error error) {
        advance();
    }

    @Override
    public void onBreakStarted() {
    }

    @Override
    public void onBreakCompleted() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // nothing
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // nothing
    }

    public void pause() {
        if (current != null && current.view != null) {
            current.view.pause();
        }
    }

    /**
     * With no current ad this starts the break, or ends it straight away when the queue is empty.
     */
    public void play() {
        if (current != null && current.view != null) {
            current.view.play();
        } else {
            advance();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // ignore
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // ignore
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // nothing
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // nothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destruction of the dedicated ad activity or of the hosting activity detaches this presenter.
        if (activity instanceof SpotXActivity || activity == view.getContext()) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            // Remaining queued views are dropped without being closed; only the view on screen is
            // closed.
            if (current != null) {
                queue.clear();
                destroy();
            }
        }
    }

    public void destroy() {
        if (current != null && current.view != null) {
            current.view.close();
        }
    }

    /**
     * Target the presenter shows ad views in; getContext must return an Activity, since the
     * constructor and createView cast it.
     */
    public interface AdView {

        void show(@NonNull OverlayView view);

        void hide();

        @NonNull
        Context getContext();
    }

    public class QueuedAd {

        public final AdMetadata ad;
        public final OverlayView view;

        public QueuedAd(AdMetadata ad, OverlayView view) {
            this.ad = ad;
            this.view = view;
        }
    }
}
