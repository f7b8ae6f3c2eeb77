/*
 * Decides when a playing ad may be closed and tells a CloseButtonListener to show its close
 * button. Two paths can reveal the button: a Timer that ticks once a second and lowers
 * remainingSeconds only while countingDown is true, and onAdProgress once the playhead passes the
 * delay read from the "skippableTime" preference. The constructor registers this object as an
 * AdBreak observer and starts the timer at once. onAdStarted and resume() let the countdown run,
 * and pause() halts it. Failure, stop and completion cancel the timer.
 */
package app.ad.control;

import video.sdk.core.util.Logger;
import video.ads.api.AdBreak;
import video.ads.api.AdMetadata;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A class which implements Skippable functions
 */
public abstract class SkippableAdController implements AdBreak.AdBreakObserver {
    public static final String TAG = SkippableAdController.class.getSimpleName();
    /**
     * Multiplier on ad.duration that gives the countdown length in ticks, e.g. a duration of 20
     * gives ceil(35.0) = 35 one-second ticks.
     */
    public static final double SKIP_DELAY_FACTOR = 1.75;
    /**
     * A negative value turns off the progress-based reveal, because onAdProgress checks for zero
     * or more.
     */
    public int skippableDelayMs = -1;

    public AdMetadata ad;
    public AdMetadata.AdMetadataFactory stateTracker;
    public AdBreak adEventSource;
    public CloseButtonListener closeButtonListener;
    public Timer timer;
    /**
     * Gate read by the timer thread on each tick; while false, ticks leave remainingSeconds
     * unchanged.
     */
    public boolean countingDown;
    public int remainingSeconds;

    public interface CloseButtonListener
    {
        void setCloseButtonVisible(boolean visible);
    }

    public SkippableAdController(AdMetadata baseAd, AdBreak adEventSource, CloseButtonListener closeButtonListener) {
        this.stateTracker = AdMetadata.forBase(this);
        this.countingDown = false;
        this.remainingSeconds = 0;
        this.ad = baseAd;
        this.adEventSource = adEventSource;
        this.closeButtonListener = closeButtonListener;

        // The default is the current -1 as text, so a missing preference parses to -1 and becomes
        // -1000 ms, which still keeps the reveal off. A value that cannot be parsed is logged, and
        // the field stays -1.
        String skipTime = adEventSource.getSdk().getPrefs().getString("skippableTime", Integer.toString(this.skippableDelayMs));
        try {
            this.skippableDelayMs = Integer.parseInt(skipTime);
            this.skippableDelayMs = skippableDelayMs * 1000; // convert to ms
        } catch (Exception e) {
            Logger.error(TAG, "AdController::Exception::" + e.getMessage());
        }

        adEventSource.registerObserver(this);

        // The timer starts before any ad event, but it does not count until countingDown is set.
        startTimer();
    }

    /**
     * Synchronized because both the timer thread (from its own task) and the observer callbacks
     * call it; after this runs, timer is null and a second call does nothing.
     */
    private synchronized void cancelTimer() {
        this.countingDown = false;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    private void startTimer() {
        this.remainingSeconds = (int)Math.ceil(ad.duration * SKIP_DELAY_FACTOR);
        this.timer = new Timer();
        // Fixed-rate schedule with no initial delay and a 1000 ms period, so each tick stands for
        // one second of unpaused time.
        this.timer.scheduleAtFixedRate(new TimerTask() {
                                           @Override
                                           public void run() {
                                               if (countingDown) {
                                                   remainingSeconds -= 1;
                                                   if (remainingSeconds <= 0) {
                                                       // Cancelled before the button is shown, so no later
                                                       // tick can fire the listener again.
                                                       cancelTimer();
                                                       closeButtonListener.setCloseButtonVisible(true);
                                                   }
                                               }
                                           }
                                       },
                0, 1000);
    }

    private void pauseCountdown() {
        this.countingDown = false;
    }

    private void resumeCountdown() {
        this.countingDown = true;
    }

    // Ad Break Observer
    @Override
    public void onAdRemoved(AdMetadata ad) { }

    @Override
    public void onAdFailed(AdMetadata ad, Error error) {
        cancelTimer();
    }

    @Override
    public void onAdStarted(AdMetadata ad) {
        // Each started ad hides the button and lets the countdown run.
        closeButtonListener.setCloseButtonVisible(false);
        resumeCountdown();
    }

    @Override
    public void onAdStopped(AdMetadata ad) {
        cancelTimer();
    }

    @Override
    public void onAdCompleted(AdMetadata ad) {
        cancelTimer();
    }

    @Override
    public void onBreakStarted() { }

    @Override
    public void onBreakCompleted() { }

    @Override
    public void onAdProgress(AdMetadata ad, int playhead) {
        // The playhead and the delay are both in milliseconds, e.g. a "skippableTime" of "5" gives
        // 5000, so the button shows from playhead 5000 onward.
        if (skippableDelayMs >= 0 && playhead >= skippableDelayMs) {
            closeButtonListener.setCloseButtonVisible(true);
        }
    }

    public AdMetadata getAd() {
        return ad;
    }

    public void start() { }

    public void pause() {
        pauseCountdown();
    }

    public void resume() {
        resumeCountdown();
    }

    public void stop() { }
}
