/*
 * Collects ads until maxAds are gathered, retries run out, or the loader times out, sending the
 * same slot and parameters on every attempt.
 */
package ad.loader;

import spotx.env.api.SdkEnvironment;
import video.sdk.core.util.Logger;
import video.ads.api.AdMetadata;
import video.ads.api.AdBreak;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CountedAdLoader extends AdLoader {
    public final String tag2 = CountedAdLoader.class.getSimpleName();

    public final int maxAds;

    public CountedAdLoader(SdkEnvironment context, String slotId,
                           JSONObject requestParams, int maxAds, int maxAttempts) {

        super(context, slotId, requestParams, maxAttempts);
        this.maxAds = Math.max(maxAds, 0);
    }

    @Override
    public AdBreak fetchAds() {
        List<AdMetadata> ads = new ArrayList<>();

        while (ads.size() < maxAds && retries >= 0 && !isTimedOut()) {
            VastSearchRequest request =
                    new VastSearchRequest(context, slotId, requestParams);

            List<AdMetadata> result = null;
            try {
                result = this.loadAds(request);
            } catch (Exception e) {
                Logger.error(tag2, "Failed to load counted ads", e);
            }

            // Empty and failed results both use up a retry.
            if (result != null && !result.isEmpty()) {
                ads.addAll(result);
            } else {
                retries--;
            }
        }

        // One response can carry several ads, so the total may overshoot; for maxAds 3 and batches
        // of 2 and 2, four ads are cut back to three.
        if (ads.size() > maxAds) {
            ads = ads.subList(0, maxAds);
        }

        return new AdBreak(context, ads);
    }
}
