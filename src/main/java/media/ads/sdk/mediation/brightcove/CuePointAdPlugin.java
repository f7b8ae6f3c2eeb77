package media.ads.sdk.mediation.brightcove;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Component;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.model.CuePoint;

import androidx.annotation.NonNull;

import video.ads.core.util.Checks;
import video.ads.api.AdBreak;
import video.ads.api.AdMetadata;
import video.ads.api.AdRequest;
import video.ads.api.VideoAdSdk;
import ads.player.ui.FrameAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Brightcove player component that loads and plays an ad break whenever the
 * player reaches a cue point of type "AD", then resumes the content.
 */
@Emits(events = {
        "willInterruptContent",
        "willResumeContent",
        "adBreakCompleted",
        "adBreakStarted",
        "adCompleted",
        "adError",
        "adPaused",
        "adResumed",
        "adStarted",
        "adProgress",
        "registerPlugin",
})
@ListensFor(events = {"cuePoint"})
public class CuePointAdPlugin extends AbstractComponent implements Component {
    private static final String TAG = CuePointAdPlugin.class.getSimpleName();

    /**
     * The ad client using which to request.
     */
    private AdRequest adClient;

    /**
     * The {@link FrameAd} that may be active.
     */
    private FrameAd adManager;

    /**
     * The active view containing the ad.
     */
    private FrameLayout adContainer;

    /**
     * The view which will host the ad container.
     */
    private ViewGroup adParent;

    /**
     * The {@link AdBreak.AdBreakObserver} which will listen for events from
     * the ad player.
     */
    private final AdBreak.AdBreakObserver adListener = new AdBreak.AdBreakObserver() {
        @Override
        public void onAdCompleted(AdMetadata ad) {
            eventEmitter.emit("adCompleted");
        }

        @Override
        public void onAdStarted(AdMetadata ad) {
            eventEmitter.emit("adStarted");
        }

        @Override
        public void onBreakCompleted() {
            eventEmitter.emit("adBreakCompleted");
            resumeContent();
        }

        @Override
        public void onBreakStarted() {
            eventEmitter.emit("adBreakStarted");
        }

        @Override
        public void onAdFailed(AdMetadata ad, Error error) {
            eventEmitter.emit("adError");
            resumeContent();
        }

        @Override
        public void onAdProgress(AdMetadata ad, int playheadPos) {
            eventEmitter.emit("adProgress");
        }

        // Ignore these
        @Override
        public void onAdStopped(AdMetadata ad) {}

        @Override
        public void onAdRemoved(AdMetadata ad) {}
    };

    /**
     * The handle to any in-flight ad breaks.
     */
    private CueAdLoadTask loadTask;

    /**
     * The Original event that triggered an ad break.
     */
    private Event originalEvent;

    /**
     * The channel ID.
     */
    private String channelId;

    /**
     * The ad count requested when no time offset is set.
     */
    private int adPosition = 1;

    /**
     * The ad duration in seconds requested when positive.
     */
    private double adTimeOffset = 0;

    /**
     * The number of seconds to wait for an ad load to complete.
     */
    private long loadTimeoutSeconds = 10;

    static {
        /**
         * Ensures that the Brightcove SDK is available.
         */
        Checks.checkClass(
                "com.brightcove.player.event.AbstractComponent",
                "Unable to locate Brightcove SDK");
    }

    /**
     * Constructs the plugin and registers listeners.
     * @param eventEmitter Something to handle player events.
     * @param adParent A view to host the ad container.
     * @param channelId The channel ID with which to load ads.
     */
    public CuePointAdPlugin(EventEmitter eventEmitter,
                            ViewGroup adParent,
                            @NonNull String channelId) {
        super(eventEmitter, CuePointAdPlugin.class);
        // A null channelId fails here with NullPointerException rather than the
        // IllegalArgumentException below, so callers must pass a non-null, non-empty id.
        if (channelId.isEmpty()) {
            throw new IllegalArgumentException("channelId cannot be empty!");
        }
        this.channelId = channelId;
        this.adParent = adParent;
        // Prepare the ad client for re-use.
        adClient = VideoAdSdk.createRequest(channelId);

        // Register the plugin with the event emitter
        Map<String, Object> properties = new HashMap<>();
        // The plugin registers under its simple class name, before it starts listening for cue
        // points.
        properties.put("pluginName", TAG);
        this.eventEmitter.emit("registerPlugin", properties);

        // Register for and handle cue point events
        addListener("cuePoint", new CuePointListener());
    }

    /**
     * Not supported; always throws.
     *
     * {@link CuePointAdPlugin#CuePointAdPlugin(EventEmitter, ViewGroup, String)}
     * is to be used instead.
     */
    public CuePointAdPlugin(EventEmitter eventEmitter, Context context, ViewGroup adParent) {
        super(eventEmitter, CuePointAdPlugin.class);
        throw new UnsupportedOperationException("This "+ TAG
                + " constructor is not supported. Please consult documentation.");
    }

    /**
     * Loads an ad break in the background and shows it once loaded.
     */
    private class CueAdLoadTask extends AsyncTask<Void, Void, AdBreak> {
        @Override
        protected AdBreak doInBackground(Void... params) {
            Future<AdBreak> adLoadTask = null;
            // A positive duration takes precedence over the count. With the defaults (offset 0,
            // position 1) this asks for one ad. If neither is positive, nothing is requested, the
            // task yields null and content is not interrupted.
            if (adTimeOffset > 0) {
                adLoadTask = adClient.requestDuration(adTimeOffset);
            } else if (adPosition > 0) {
                adLoadTask = adClient.requestCount(adPosition);
            }

            if (adLoadTask != null) {
                try {
                    // This blocks the background thread for up to loadTimeoutSeconds (10 by
                    // default). A timeout, an interruption and a load failure all become null,
                    // which shows no ad.
                    return adLoadTask.get(loadTimeoutSeconds, TimeUnit.SECONDS);
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(AdBreak adBreak) {
            super.onPostExecute(adBreak);
            // On null, loadTask is left set. Its status is FINISHED once this method returns, so
            // the next cue point can still start a load.
            if (adBreak == null) {
                return;
            } else {

                // The observer is attached before play() so that events raised once playback
                // starts reach it.
                adBreak.registerObserver(adListener);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER);
                // Each break gets a new container that fills the parent and is centred.
                // resumeContent removes it and drops the reference.
                adContainer = new FrameLayout(adParent.getContext());
                adContainer.setLayoutParams(layoutParams);
                adParent.addView(adContainer);
                adManager = new FrameAd(adBreak, adContainer);
                // This is emitted before play(), so listeners see the interruption before any ad
                // event.
                eventEmitter.emit("willInterruptContent");
                adManager.play();
                // Clearing the handle lets the next AD cue point start a new load.
                loadTask = null;
            }
        }
    }

    /**
     * Accessor method for the ad client.
     */
    public AdRequest getAdClient() {
        return adClient;
    }

    /**
     * Class to handle cue point events received from the player.
     */
    private class CuePointListener implements EventListener {
        @Override
        public void processEvent(Event event) {
            // Only one load runs at a time. Cue points that arrive while a load is pending or
            // running are dropped, not queued.
            if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }

            // Start a task to load an ad for the first cue point of type "AD".
            try {
                // A missing list, a list that is not an ArrayList, or a cue point with a null type
                // throws. The catch below swallows it, ending the scan. Only the first "AD" cue
                // point, matched case-insensitively, starts a load.
                ArrayList cpList = (ArrayList) event.properties.get("cue_points");

                for (Iterator iterator = cpList.iterator(); iterator.hasNext();) {
                    CuePoint cuePoint = (CuePoint) iterator.next();
                    if (!cuePoint.getType().equalsIgnoreCase("AD")) continue;

                    // Keep the original event so that content can resume from it.
                    originalEvent = (Event) event.properties.get("original");

                    // The handle is cleared once a loaded ad break starts playing.
                    loadTask = new CueAdLoadTask();
                    loadTask.execute();
                    break;
                }
            }
            catch (Exception ex) {
                // Ignore events without a usable cue point list.
            }
        }
    }

    /**
     * Removes the ad container from the ad parent, clears the ad manager
     * and asks the player to resume content.
     */
    private void resumeContent() {
        // Both references are cleared so the next break builds its own container and manager.
        adParent.removeView(adContainer);
        adContainer = null;
        adManager = null;

        // Fall back to a plain play event when no original event was kept.
        if (originalEvent == null) {
            // The fallback event carries skipCuePoints, just like the properties emitted below.
            originalEvent = new Event("play");
            originalEvent.properties.put("skipCuePoints", true);
        }

        Map<String, Object> properties = new HashMap<>();
        properties.put("original", originalEvent);
        // originalEvent is not cleared after resuming. The next AD cue point overwrites it,
        // possibly with null, which leads back to the fallback above.
        properties.put("skipCuePoints", true);
        eventEmitter.emit("willResumeContent", properties);
    }
}
