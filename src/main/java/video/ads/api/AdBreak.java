/*
 * Holds a list of ads copied from the given collection, together with their summed duration and
 * priority, and lets AdBreakObservers register through Observable. compositeObserver wraps
 * Observable's own observer list, so a call on it reaches every observer registered at that
 * moment, with delivery on the main thread.
 */
package video.ads.api;

import android.database.Observable;

import androidx.annotation.NonNull;

import spotx.env.api.SdkEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** Represents one or more ads. */
public class AdBreak extends Observable<AdBreak.AdBreakObserver>
    implements Iterable<AdMetadata>
{
    public final AdBreakObserver compositeObserver;
    @NonNull
    public final List<AdMetadata> ads;
    public final double totalDuration;
    public final double totalPriority;
    public final SdkEnvironment sdk;

    public AdBreak(@NonNull SdkEnvironment sdk, @NonNull Collection<AdMetadata> adGroup)
    {
        // mObservers is set up by Observable's field initializer, which runs before this
        // constructor body, so the list handed over is the live list that registerObserver adds
        // to.
        this.compositeObserver = new MainThreadAdObserver(mObservers);
        this.sdk = sdk;
        this.ads = new ArrayList<>(new ArrayList<>(adGroup));

        double totalDuration = 0;
        double totalPriority = 0;
        // For example, ads with durations 15 and 30 give a totalDuration of 45; an empty group
        // leaves both totals at 0.
        for (AdMetadata ad : adGroup)
        {
            totalDuration += ad.duration;
            totalPriority += ad.priority;
        }

        this.totalDuration = totalDuration;
        this.totalPriority = totalPriority;
    }

    public SdkEnvironment getSdk()
    {
        return sdk;
    }

    public boolean isEmpty()
    {
        return ads.isEmpty();
    }

    @Override
    public Iterator<AdMetadata> iterator()
    {
        return ads.iterator();
    }

    public interface AdBreakObserver
    {
        void onAdStopped(AdMetadata forAd);

        void onAdCompleted(AdMetadata forAd);

        void onAdStarted(AdMetadata ad);

        void onBreakStarted();

        void onBreakCompleted();

        void onAdFailed(AdMetadata ad, Error error);

        void onAdProgress(AdMetadata ad, int position);

        void onAdRemoved(AdMetadata ad);
    }
}
