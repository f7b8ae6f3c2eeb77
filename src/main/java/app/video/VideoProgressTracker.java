/*
 * Polls a VideoView's position from a daemon Timer thread and hands each tick to a Handler on the
 * main looper. There handleMessage reads the position and forwards it to the break's composite
 * observer only when it differs from the last value sent. startTracking and stopTracking can each
 * be called repeatedly; only the first call after the other one does anything.
 */
package app.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.VideoView;

import video.ads.api.AdBreak;
import video.ads.api.AdMetadata;

import java.util.Timer;
import java.util.TimerTask;

/** Polls the playback position every 500 ms and reports changes on the main thread. */
public class VideoProgressTracker implements Handler.Callback
{
    public static final String tag = VideoProgressTracker.class.getSimpleName();
    public final VideoView videoView;
    public final AdBreak adBreak;
    public final AdMetadata ad;
    public final Timer timer;
    public final Handler handler = new Handler(Looper.getMainLooper(), this);
    public TimerTask task;
    /**
     * Starts at -1 so that the first reading, even 0, always counts as a change.
     */
    public double lastPosition;

    public VideoProgressTracker(VideoView videoView, AdBreak adBreak, AdMetadata ad)
    {
        this.videoView = videoView;
        this.adBreak = adBreak;
        this.ad = ad;
        this.lastPosition = -1;
        this.timer = new Timer(tag, true);
        this.task = null;
    }

    public void startTracking()
    {
        // A cancelled TimerTask cannot be scheduled again, so each start creates a new task and
        // each stop drops the old one.
        if (task == null)
        {
            task = new TimerTask()
            {
                @Override
                public void run()
                {
                    handler.sendEmptyMessage(0);
                }
            };
            timer.scheduleAtFixedRate(task, 0, 500L);
        }
    }

    public void stopTracking()
    {
        if (task != null)
        {
            task.cancel();
            task = null;
        }
    }

    @Override
    public boolean handleMessage(Message message)
    {
        int curPos = videoView.getCurrentPosition();

        if (curPos != lastPosition)
        {
            adBreak.compositeObserver.onAdProgress(ad, curPos);
            lastPosition = curPos;
        }

        return true;
    }
}
