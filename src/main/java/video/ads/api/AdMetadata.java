/*
 * Wraps a VastAd as the ad model the rest of the code passes around, copying its title, total
 * duration and price into adId, duration and priority and keeping the VastAd itself as source.
 * Every for... accessor ignores its argument and returns the same static AdMetadataFactory, whose
 * methods only read source or build a new AdMetadata.
 */
package video.ads.api;

import androidx.annotation.NonNull;

import ads.player.ui.AdPresenter;
import ads.player.ui.OverlayView;
import app.ad.control.SkippableAdController;
import ad.loader.AdLoader;
import ad.loader.VastSearchRequest;
import app.video.VideoAdPresenter;
import ad.tracking.BeaconTracker;
import video.ads.core.util.Checks;
import ads.vast.VastAd;

/** Model containing metadata about an advertisement. */
public class AdMetadata
{
    public static final AdMetadataFactory factory = new AdMetadataFactory();
    @NonNull
    public final String adId;
    public final double duration;
    public final double priority;
    public final VastAd source;

    public AdMetadata(@NonNull VastAd ad)
    {
        // The null check comes before any field of ad is read.
        Checks.check(ad != null, "Ad must not be null");
        this.adId = ad.adTitle;
        this.duration = ad.totalDuration;
        this.priority = ad.price;
        this.source = ad;
    }

    /**
     * Returns the VastAd this metadata was built from; AdMetadataFactory.getSource delegates here.
     */
    public static VastAd getSource(AdMetadata metadata)
    {
        return metadata.source;
    }

    @SuppressWarnings("unused")
    public static final AdMetadataFactory forLoader(AdLoader base)
    {
        return factory;
    }

    @SuppressWarnings("unused")
    public static final AdMetadataFactory forCache(VastSearchRequest request)
    {
        return factory;
    }

    @SuppressWarnings("unused")
    public static final AdMetadataFactory forFetch(BeaconTracker tracker)
    {
        return factory;
    }

    @SuppressWarnings("unused")
    public static final AdMetadataFactory forBase(SkippableAdController overlay)
    {
        return factory;
    }

    @SuppressWarnings("unused")
    public static final AdMetadataFactory forPresenter(VideoAdPresenter presenter)
    {
        return factory;
    }

    @SuppressWarnings("unused")
    public static final AdMetadataFactory forHolder(AdPresenter presenter)
    {
        return factory;
    }

    @SuppressWarnings("unused")
    public static final AdMetadataFactory forBuilder(OverlayView view)
    {
        return factory;
    }

    /**
     * It has no state, so the one shared instance can serve every caller.
     */
    public static class AdMetadataFactory
    {
        public AdMetadataFactory()
        {
        }

        @NonNull
        public VastAd getSource(AdMetadata metadata)
        {
            return AdMetadata.getSource(metadata);
        }

        @NonNull
        public AdMetadata create(@NonNull VastAd source)
        {
            // Each call builds a new AdMetadata, so two calls with the same VastAd give distinct
            // objects holding the same values.
            return new AdMetadata(source);
        }
    }
}
