/*
 * Base for loaders that run as a Callable producing an AdBreak: call() stamps the start time, runs
 * the subclass's fetchAds(), then logs the elapsed time. Subclasses fetch one batch at a time
 * through loadAds(), which runs a VastSearchRequest on the environment's task executor, parses the
 * XML, and turns complete responses into AdMetadata. The loader is also the UrlResolver for
 * wrapper responses, fetching each URL through a UrlStringRequest and waiting for it. Both
 * timeouts and the wrapper depth are read from preferences once, in the constructor.
 */
package ad.loader;

import androidx.annotation.NonNull;

import spotx.env.api.SdkEnvironment;
import video.sdk.core.util.Logger;
import ads.vast.VastAd;
import ads.vast.VastResponse;
import video.ads.api.AdMetadata;
import video.ads.api.AdBreak;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class AdLoader implements Callable<AdBreak>, VastResponse.UrlResolver {
    public final String tag = AdLoader.class.getSimpleName();

    public final AdMetadata.AdMetadataFactory helper = AdMetadata.forLoader(this);
    public SdkEnvironment context;
    public String slotId;
    public JSONObject requestParams;
    public long startTime;
    /**
     * Milliseconds loadAds waits for one search response; defaults to 60000.
     */
    public long futureTimeout;
    /**
     * Milliseconds a whole fetch may run after markStart; defaults to five times futureTimeout, so
     * 300000 when neither preference is set.
     */
    public long loaderTimeout;
    public int wrapperDepth;
    /**
     * Failed attempts left; subclasses keep going while it is zero or more, so maxAttempts of 2
     * allows three failures.
     */
    public int retries;


    public AdLoader(SdkEnvironment context, String slotId,
                    JSONObject requestParams, int maxAttempts) {

        this.retries = Math.max(maxAttempts, 0);
        this.context = context;
        this.slotId = slotId;
        this.requestParams = requestParams;

        futureTimeout = context.getPrefs().getLong
                ("ad_loader.future_timeout", 60000);
        loaderTimeout = context.getPrefs().getLong
                ("ad_loader.loader_timeout", futureTimeout * 5);
        wrapperDepth = context.getPrefs().getInt
                ("ad_loader.wrapper_depth", 3);

        // Zero means not started, which isTimedOut treats as timed out, so fetchAds loops do no
        // work until markStart or call() has run.
        this.startTime = 0;
    }


    private List<AdMetadata> collectAds(List<AdMetadata> dest,
                                        Collection<VastAd> ads) {
        for (VastAd vad : ads) {
            AdMetadata ad = helper.create(vad);
            dest.add(ad);
        }
        return dest;
    }


    public abstract AdBreak fetchAds();

    @Override
    public AdBreak call() {
        this.markStart();
        AdBreak ads = this.fetchAds();
        this.logElapsed();

        return ads;
    }

    // Not started yet, or running longer than the loader timeout.
    public boolean isTimedOut() {
        return startTime <= 0
                || System.currentTimeMillis() - startTime > loaderTimeout;
    }

    public void markStart() {
        this.startTime = System.currentTimeMillis();
    }

    public void logElapsed() {
        String tag = AdLoader.this.getClass().getSimpleName();
        String msg =
                "Total time taken: "
                        + (System.currentTimeMillis() - this.startTime);
        Logger.debug(tag, msg);
    }

    @NonNull
    public List<AdMetadata> loadAds(VastSearchRequest request)
            throws Exception {
        List<AdMetadata> ads = new ArrayList<>();
        // A timeout or failed request comes out of get as an exception to the caller; subclasses
        // catch it per attempt.
        Future<InputStream> res = context.getTaskExecutor()
                .submit(request);

        InputStream stream = res
                .get(futureTimeout, TimeUnit.MILLISECONDS);

        VastResponse resp = VastResponse.parse(stream);
        // Hands this loader, as the resolver, and the configured depth to the response.
        resp.resolveWrappers(this, wrapperDepth);
        // An incomplete response yields an empty list, which subclasses treat as a failed or final
        // attempt.
        if (resp.isComplete()) {
            ads = collectAds(ads, resp.inlineAds);
        }

        return ads;
    }

    @Override
    public String resolve(@NonNull String url) {
        UrlStringRequest req =
                new UrlStringRequest(context, url);
        String resp = null;
        try {
            // Waits with no time limit; any failure is logged and null is returned.
            Future<String> res = context.getTaskExecutor().submit(req);
            resp = res.get();
        } catch (Exception e) {
            Logger.error(this.tag, "Unable to resolve VAST wraooer", e);
        }

        return resp;
    }


}
