/*
 * Hosts a break inside an existing VideoView of content. A daemon Timer fires every 500 ms and
 * only posts a message, so handleMessage reads the playback position on the main thread. When the
 * rounded position reaches stopPosition, the content pauses, polling stops and play() starts the
 * ads, which VideoViewHolder shows in the VideoView's place in its parent. When the break
 * completes, polling stops and the content seeks back to the last polled position and starts
 * again; a stopPosition of zero or less starts the ads at once.
 */
package ads.player.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import video.ads.api.AdBreak;
import video.ads.api.AdMetadata;
import video.ads.core.util.Checks;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays content in an existing VideoView until the stop position, then swaps the VideoView out for
 * the queued ads. Content resumes from the last polled position in onBreakCompleted().
 */
public class VideoAd extends AdPresenter implements Handler.Callback {

    public static final String TAG = VideoAd.class.getSimpleName();

    public VideoView videoView;

    public Handler handler;
    public TimerTask progressTask;
    public Timer timer;

    /**
     * In whole seconds.
     */
    public int stopPosition;
    /**
     * Last polled position in milliseconds, used as the resume point after the break.
     */
    public int lastPosition = 0;

    public VideoAd(@NonNull AdBreak adGroup, @NonNull VideoView videoView, int stopPosition) {
        super(adGroup, new VideoViewHolder(videoView));
        this.videoView = videoView;

        this.stopPosition = stopPosition;
        handler = new Handler(Looper.getMainLooper(), this);

        // Keeps the stop position (seconds) no later than the duration the VideoView reports, once
        // known.
        int durationMs = videoView.getDuration();
        // Example: a duration of 95500 ms and a stop position of 120 gives 95; a duration of zero
        // or less, as before the video is prepared, leaves it unchanged.
        if (durationMs > 0 && this.stopPosition > durationMs / 1000) {
            this.stopPosition = durationMs / 1000;
        }

        startProgress();
    }

    public static Handler getHandler(VideoAd videoAd) {
        return videoAd.handler;
    }

    private void startProgress() {
        // Zero or less means ads before content, so the content is paused and the break started
        // here.
        if (stopPosition <= 0) {
            stopProgress();
            videoView.pause();
            play();
        } else if (timer == null) {
            // poll the playback position every 500 ms on the main thread
            timer = new Timer(TAG, true);
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    getHandler(VideoAd.this).sendEmptyMessage(0);
                }
            };
            // Starts at once with no delay; a second call while the timer exists does nothing.
            timer.scheduleAtFixedRate(progressTask, 0, 500);
        }
    }

    private void stopProgress() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onBreakCompleted() {
        super.onBreakCompleted();
        stopProgress();

        // Zero means content never moved past its start, so no seek is made.
        if (lastPosition > 0) {
            videoView.seekTo(lastPosition);
        }
        videoView.start();
    }

    @Override
    public void onBreakStarted() {
        super.onBreakStarted();
    }

    @Override
    public void onAdProgress(AdMetadata ad, int percent) {
        super.onAdProgress(ad, percent);
    }

    @Override
    public boolean handleMessage(Message message) {
        int currentPosition = videoView.getCurrentPosition();

        // Example: at 29600 ms the rounding gives 30, so a stop position of 30 starts the break
        // about 400 ms early. Paused or unchanged positions never trigger it, but lastPosition
        // still follows every change.
        if (currentPosition != lastPosition) {
            if (videoView.isPlaying()) {
                long seconds = Math.round(currentPosition / 1000d);

                if (seconds >= stopPosition) {
                    videoView.pause();
                    stopProgress();
                    play();
                }
            }

            lastPosition = currentPosition;
        }

        return true;
    }

    @Override
    public void attachAd(AdMetadata ad, OverlayView view) {
        // nothing
    }

    public static class VideoViewHolder implements AdView {

        public final VideoView videoView;

        public OverlayView currentView;

        public VideoViewHolder(@NonNull VideoView videoView) {
            Checks.check(videoView != null, "VideoView must not be null");
            this.videoView = videoView;
        }

        @Override
        public void show(@NonNull OverlayView view) {
            currentView = view;
            // The VideoView stays in its parent, hidden and disabled; the ad view is inserted at
            // its index with its layout params so it takes the same place.
            videoView.setVisibility(View.GONE);
            videoView.setEnabled(false);

            ViewGroup group = (ViewGroup) videoView.getParent();
            int idx = group.indexOfChild(videoView);
            view.setLayoutParams(videoView.getLayoutParams());
            group.addView(currentView, idx);
        }

        @Override
        public void hide() {
            if (currentView != null) {
                ViewGroup group = (ViewGroup) videoView.getParent();
                group.removeView(currentView);
                currentView = null;
            }
            // Restores the VideoView even when no ad view was shown.
            videoView.setVisibility(View.VISIBLE);
            videoView.setEnabled(true);
        }

        @Override
        @NonNull
        public Context getContext() {
            return videoView.getContext();
        }
    }
}
