/*
 * Fills an ad break up to maxDuration, asking each search for at most the still unfilled duration
 * in the VMaxd parameter and re-summing the durations of everything received after each batch.
 */
package ad.loader;

import spotx.env.api.SdkEnvironment;
import video.sdk.core.util.Logger;
import video.ads.api.AdMetadata;
import video.ads.api.AdBreak;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class TimedAdLoader extends AdLoader {
    public final String tag3 = CountedAdLoader.class.getSimpleName();

    public final double maxDuration;

    public TimedAdLoader(SdkEnvironment context, String slotId,
                         JSONObject requestParams, double maxDuration, int maxAttempts) {
        super(context, slotId, requestParams, maxAttempts);
        this.maxDuration = Math.max(maxDuration, 0);
    }

    private double sumDurations(Collection<AdMetadata> ads) {
        double sum = 0;
        for (AdMetadata ad : ads) {
            sum += ad.duration;
        }

        return sum;
    }


    @Override
    public AdBreak fetchAds() {
        List<AdMetadata> ads = new ArrayList<>();
        double total = 0;

        while (retries >= 0 && !isTimedOut()) {
            List<AdMetadata> result = null;
            try {
                // Copies the parameters per attempt so VMaxd and the device fields
                // VastSearchRequest adds never end up in requestParams.
                JSONObject params = new JSONObject(requestParams.toString());
                // Truncates toward zero: with maxDuration 30 and total 26.5 the remainder is 3, so
                // no request is made.
                int remaining = (int) (maxDuration - total);
                // Only request more ads while more than 3 seconds remain to fill.
                if (remaining > 3) {
                    params.put("VMaxd", String.valueOf(remaining));
                    VastSearchRequest request =
                            new VastSearchRequest(context, slotId, params);
                    result = this.loadAds(request);
                }
            } catch (Exception e) {
                Logger.error(tag3, "Failed to load timed ads", e);
            }

            // Null comes from a skipped request or a failure; both use up a retry, so once the
            // duration is nearly filled the loop ends when retries run out.
            if (result == null) {
                retries--;
            } else if (result.isEmpty()) {
                // An empty response ends the fetch at once without using a retry.
                break;
            } else {
                ads.addAll(result);
                total = sumDurations(ads);
            }
        }

        return new AdBreak(context, ads);
    }
}
