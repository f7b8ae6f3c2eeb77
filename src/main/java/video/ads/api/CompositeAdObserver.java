/*
 * Fans each AdBreakObserver callback out to a list of observers held by reference, so additions to
 * or removals from that list are seen on the next call.
 */
package video.ads.api;

import androidx.annotation.NonNull;

import java.util.List;

/** Forwards every callback to all observers, last registered first. */
public class CompositeAdObserver implements AdBreak.AdBreakObserver
{
    public final List<AdBreak.AdBreakObserver> observers;

    public CompositeAdObserver(@NonNull List<AdBreak.AdBreakObserver> observers)
    {
        this.observers = observers;
    }

    @Override
    public void onAdStopped(AdMetadata forAd)
    {
        // The countdown visits indexes size-1 down to 0, for example 2, 1, 0 for three observers,
        // and does nothing for an empty list; because it counts down, an observer that removes
        // itself during its own callback does not make the loop skip any observer still to be
        // called.
        for (int i = observers.size(); i-- > 0; )
        {
            observers.get(i).onAdStopped(forAd);
        }
    }

    @Override
    public void onAdCompleted(AdMetadata forAd)
    {
        for (int i = observers.size(); i-- > 0; )
        {
            observers.get(i).onAdCompleted(forAd);
        }
    }

    @Override
    public void onAdStarted(AdMetadata ad)
    {
        for (int i = observers.size(); i-- > 0; )
        {
            observers.get(i).onAdStarted(ad);
        }
    }

    @Override
    public void onBreakStarted()
    {
        for (int i = observers.size(); i-- > 0; )
        {
            observers.get(i).onBreakStarted();
        }
    }

    @Override
    public void onBreakCompleted()
    {
        for (int i = observers.size(); i-- > 0; )
        {
            observers.get(i).onBreakCompleted();
        }
    }

    @Override
    public void onAdFailed(AdMetadata ad, Error error)
    {
        for (int i = observers.size(); i-- > 0; )
        {
            observers.get(i).onAdFailed(ad, error);
        }
    }

    @Override
    public void onAdProgress(AdMetadata ad, int position)
    {
        for (int i = observers.size(); i-- > 0; )
        {
            observers.get(i).onAdProgress(ad, position);
        }
    }

    @Override
    public void onAdRemoved(AdMetadata ad)
    {
        for (int i = observers.size(); i-- > 0; )
        {
            observers.get(i).onAdRemoved(ad);
        }
    }
}
