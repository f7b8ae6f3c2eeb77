/*
 * Fires VAST tracking beacons for one ad as playback events arrive from its AdBreak. Start,
 * completion, failure and removal take URL sets from the first creative's tracking events or the
 * ad's impressions and errors, and submit one BeaconRequest per URL on the task executor without
 * waiting for a result. Quartile beacons sit in a queue ordered by offset and are drained by
 * progress updates, so each fires at most once. Macros in a URL are expanded when its request
 * builds the URL.
 */
package ad.tracking;

import androidx.annotation.VisibleForTesting;
import androidx.collection.ArrayMap;
import androidx.core.util.Pair;

import video.sdk.core.network.NetworkRequest;
import spotx.env.api.SdkEnvironment;
import video.sdk.core.util.Logger;
import ads.vast.VastAd;
import video.ads.api.AdMetadata;
import video.ads.api.AdBreak;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

public class BeaconTracker
        implements AdBreak.AdBreakObserver {

    public static final String TAG = "a";

    public final AdMetadata.AdMetadataFactory helper =
            AdMetadata.forFetch(this);

    public final SdkEnvironment context;
    public final AdMetadata ad;
    public final VastAd adData;
    /**
     * Kept in ascending offset order; onAdProgress relies on that since it only checks the head.
     */
    public final Deque<Pair<Integer, Set<String>>>
            quartileQueue;
    public final String assetUri;

    public BeaconTracker(SdkEnvironment context, AdMetadata ad, String assetUri) {
        this(context, ad, assetUri,
                null, null);
    }

    // Pairs the playback offset in milliseconds with the beacons for that event.
    private Pair<Integer, Set<String>> createQuartile(String metric,
                                                      double multiplier) {
        Map<String, Set<String>> trackings = getTrackingMap();

        // For a 30-second duration this gives 7500, 15000 and 22500 for the three quartiles.
        int milli = (int) (multiplier * ad.duration * 1000);

        // Null when the creative has no such event; fireBeacons skips null sets.
        Set<String> urls = trackings.get(metric);
        return new Pair<>(milli, urls);
    }

    private Deque<Pair<Integer, Set<String>>> createQuartiles() {
        Deque<Pair<Integer, Set<String>>> q =
                new ArrayDeque<>();
        q.add(this.createQuartile("firstQuartile", 0.25));
        q.add(this.createQuartile("midpoint", 0.50));
        q.add(this.createQuartile("thirdQuartile", 0.75));

        return q;
    }


    /**
     * The ad argument here and in the other callbacks is not read; events use the ad and data
     * given at construction.
     */
    @Override
    public void onAdCompleted(AdMetadata ad) {
        String metric = "complete";

        Set<String> beacons = getTrackingMap().get(metric);
        this.fireBeacons(beacons);
    }

    @Override
    public void onAdStarted(AdMetadata ad) {
        // Impressions fire first, then start and creativeView beacons.
        this.fireBeacons(adData.impressions);

        String metric = "start";
        Set<String> beacons = getTrackingMap().get(metric);
        this.fireBeacons(beacons);

        metric = "creativeView";
        beacons = getTrackingMap().get(metric);
        this.fireBeacons(beacons);
    }


    @Override
    public void onAdFailed(AdMetadata ad, Error err) {
        this.fireBeacons(adData.errors);
    }

    @Override
    public void onAdProgress(AdMetadata ad, int milli) {
        // Drains every quartile whose offset has been reached, so a jump from 0 to 16000 ms on a
        // 30-second ad fires the first quartile and midpoint together.
        while (!quartileQueue.isEmpty() &&
                quartileQueue.peek().first <= milli) {
            Set<String> b = quartileQueue.poll().second;
            this.fireBeacons(b);
        }
    }

    @Override
    public void onAdRemoved(AdMetadata ad) {
        String metric = "clickTracking";
        Set<String> beacons = getTrackingMap().get(metric);
        this.fireBeacons(beacons);
    }


    @Override
    public void onAdStopped(AdMetadata ad) {
    }


    @Override
    public void onBreakStarted() {

    }

    @Override
    public void onBreakCompleted() {

    }

    /**
     * Inner, non-static class so getUrl can expand macros with the tracker's assetUri.
     */
    public class BeaconRequest extends NetworkRequest<Integer> {

        public final String tag = BeaconRequest.class.getSimpleName();

        public String url;

        public BeaconRequest(SdkEnvironment context, String url) {
            super(context);

            this.url = url;
        }

        @Override
        public String getUrl() {
            // Expansion happens here, so cachebusting and timestamp values reflect when the
            // request builds its URL.
            return expandMacros(this.url);
        }

        @Override
        public void prepare() {

        }

        @Override
        public void configureConnection(HttpURLConnection conn)
                throws IOException {

        }

        @Override
        public Integer readResponse(HttpURLConnection conn)
                throws IOException {
            // Returns the status code; fireBeacons does not read it.
            return conn.getResponseCode();
        }
    }

    public BeaconTracker(SdkEnvironment context, AdMetadata ad,
                         String assetUri, VastAd adData,
                         Deque<Pair<Integer, Set<String>>> quartiles) {
        this.context = context;
        this.ad = ad;
        // Without explicit data, the parsed VAST ad is looked up from the metadata through the
        // helper.
        this.adData = adData == null ?
                this.helper.getSource(ad) :
                adData;
        this.assetUri = assetUri;

        // A supplied queue is used as given and must be ordered by offset.
        this.quartileQueue =
                quartiles == null ? this.createQuartiles() : quartiles;
    }


    // Replaces the supported macros in a beacon URL.
    public String expandMacros(String input) {
        if (input.contains("[CACHEBUSTING]")) {
            // A random value below 100000000, zero-padded to eight digits, so 4217 becomes
            // "00004217"; every occurrence gets the same value.
            int rand = new Random().nextInt(100000000);
            String val = String.format("%08d", rand);
            input = input.replace("[CACHEBUSTING]", val);
        }

        if (input.contains("[ASSETURI]")) {
            input = input.replace("[ASSETURI]", this.assetUri);
        }

        if (input.contains("[TIMESTAMP]")) {
            Date now = new Date();
            TimeZone tz = TimeZone.getTimeZone("UTC");
            // Formats in UTC with milliseconds; Z renders the offset as +0000.
            DateFormat df =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            df.setTimeZone(tz);

            input = input.replace("[TIMESTAMP]", df.format(now));
        }

        return input;
    }

    @VisibleForTesting public void logMessage(String msg) {
        Logger.verbose(TAG, msg);
    }

    @VisibleForTesting
    public Map<String, Set<String>> getTrackingMap() {
        // Without a creative, the empty map makes every lookup return null, so no tracking-event
        // beacons fire.
        if (adData.getFirstCreative() != null) {
            return adData.getFirstCreative().trackingEvents;
        } else {
            return new ArrayMap<>();
        }
    }


    public void fireBeacons(Set<String> beacons) {
        if (beacons != null) {
            for (String url : beacons) {
                BeaconRequest req = new BeaconRequest(this.context, url);
                context.getTaskExecutor().submit(req);
                // Logged once submitted, whatever the response.
                logMessage("Beacon Fired: " + url);
            }
        }
    }
}
