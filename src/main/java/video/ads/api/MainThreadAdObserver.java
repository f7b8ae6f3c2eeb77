/*
 * Turns each AdBreakObserver callback, from whatever thread makes it, into a Message posted to a
 * Handler on the given looper. handleMessage then unpacks the message on that looper's thread and
 * fans it out through CompositeAdObserver. Callers return before any observer runs, and messages
 * are handled in the order they were posted.
 */
package video.ads.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import java.util.List;

/** Delivers observer callbacks on the thread of the given looper. */
public class MainThreadAdObserver extends CompositeAdObserver
        implements Handler.Callback
{
    public static final String TAG = MainThreadAdObserver.class.getSimpleName();
    /**
     * These what codes must stay distinct, because handleMessage picks the callback by them.
     */
    public static final int MSG_BREAK_COMPLETED = 0;
    public static final int MSG_BREAK_STARTED = 1;
    public static final int MSG_AD_STARTED = 2;
    public static final int MSG_AD_COMPLETED = 3;
    public static final int MSG_AD_STOPPED = 4;
    public static final int MSG_AD_FAILED = 5;
    public static final int MSG_AD_REMOVED = 6;
    public static final int MSG_AD_PROGRESS = 7;

    public final Handler handler;

    public MainThreadAdObserver(List<AdBreak.AdBreakObserver> observers)
    {
        this(observers, Looper.getMainLooper());
    }

    public MainThreadAdObserver(List<AdBreak.AdBreakObserver> observers, Looper looper)
    {
        super(observers);
        handler = new Handler(looper, this);
    }

    @Override
    public void onAdStopped(AdMetadata forAd)
    {
        Message message = handler.obtainMessage(MSG_AD_STOPPED, forAd);
        handler.sendMessage(message);
    }

    @Override
    public void onAdCompleted(AdMetadata forAd)
    {
        Message message = handler.obtainMessage(MSG_AD_COMPLETED, forAd);
        handler.sendMessage(message);
    }

    @Override
    public void onAdStarted(AdMetadata forAd)
    {
        Message message = handler.obtainMessage(MSG_AD_STARTED, forAd);
        handler.sendMessage(message);
    }

    @Override
    public void onBreakStarted()
    {
        handler.sendEmptyMessage(MSG_BREAK_STARTED);
    }

    @Override
    public void onBreakCompleted()
    {
        handler.sendEmptyMessage(MSG_BREAK_COMPLETED);
    }

    @Override
    public void onAdFailed(AdMetadata forAd, Error error)
    {
        // The ad and the error travel together in obj as a Pair and are unpacked in handleMessage.
        Message message = handler.obtainMessage(MSG_AD_FAILED, new Pair<>(forAd, error));
        handler.sendMessage(message);
    }

    @Override
    public void onAdProgress(AdMetadata forAd, int position)
    {
        // The position travels in arg1; arg2 is unused and set to 0.
        Message message = handler.obtainMessage(MSG_AD_PROGRESS, position, 0, forAd);
        handler.sendMessage(message);
    }

    @Override
    public void onAdRemoved(AdMetadata forAd)
    {
        Message message = handler.obtainMessage(MSG_AD_REMOVED, forAd);
        handler.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message message)
    {
        try
        {
            // A what code with no matching case is ignored.
            switch (message.what)
            {
            case MSG_BREAK_COMPLETED:
                // These super calls reach CompositeAdObserver's fan-out; calling this class's own
                // overrides here would post the message again.
                super.onBreakCompleted();
                break;
            case MSG_BREAK_STARTED:
                super.onBreakStarted();
                break;
            case MSG_AD_STARTED:
                super.onAdStarted((AdMetadata) message.obj);
                break;
            case MSG_AD_COMPLETED:
                super.onAdCompleted((AdMetadata) message.obj);
                break;
            case MSG_AD_STOPPED:
                super.onAdStopped((AdMetadata) message.obj);
                break;
            case MSG_AD_FAILED:
            {
                Pair<AdMetadata, Error> pair = (Pair<AdMetadata, Error>) message.obj;
                super.onAdFailed(pair.first, pair.second);
            }
                break;
            case MSG_AD_PROGRESS:
                super.onAdProgress((AdMetadata) message.obj, message.arg1);
                break;
            case MSG_AD_REMOVED:
                super.onAdRemoved((AdMetadata) message.obj);
                break;
            }
        }
        catch (Throwable ignored)
        {
            // When one observer throws, the remaining observers for that message are skipped, but
            // the exception is logged instead of reaching the looper, and later messages are still
            // delivered.
            Log.e(TAG, "Uncaught exception during ad group notification", ignored);
        }
        finally
        {
            // Clearing obj drops the message's reference to the ad or Pair once handling ends,
            // even after an exception.
            message.obj = null;
        }
        // Returning true tells the Handler that the message has been handled.
        return true;
    }
}
