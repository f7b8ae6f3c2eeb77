/*
 * Drives playback of one video ad: it picks the ad's MP4 media file, registers itself as the
 * VideoView's prepared, completion and error listener, and turns player events into
 * AdBreakObserver callbacks sent through adEventSource's composite observer. start loads the
 * file's URL, resume seeks to the saved position and plays, pause saves the position and halts,
 * and stop ends playback. A VideoProgressTracker reports position while the ad plays; only resume
 * starts it, and pause, completion, error and stop halt it.
 */
package app.video;

import android.media.MediaPlayer;
import android.widget.VideoView;

import video.ads.api.AdBreak;
import video.ads.api.AdMetadata;
import app.ad.control.SkippableAdController;
import ad.tracking.BeaconTracker;
import video.ads.core.util.Analytics;
import ads.vast.MediaFile2;
import ads.vast.VastAd;
import ads.vast.LinearCreative;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VideoAdPresenter extends SkippableAdController
    implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener
{
    public static final String tag = VideoAdPresenter.class.getSimpleName();
    public final VideoAdView videoAdView;
    public final VastAd vastAd;
    public boolean started;
    public MediaFile2 mediaFile;
    public final AdMetadata.AdMetadataFactory factory = AdMetadata.forPresenter(this);
    /**
     * Position in milliseconds saved by pause and restored by resume; it starts at 0, so the first
     * resume plays from the beginning.
     */
    public int savedPosition = 0;

    public VideoProgressTracker progressTracker;

    public VideoAdPresenter(AdMetadata ad, AdBreak adBreak, VideoAdPresenter.VideoAdView videoAdView)
    {
        super(ad, adBreak, videoAdView);

        this.videoAdView = videoAdView;
        this.vastAd = factory.getSource(ad);
        this.started = false;
        // Must follow the vastAd assignment, because selectMp4Media reads vastAd.
        this.mediaFile = selectMp4Media();

        VideoView videoView = videoAdView.getVideoView();
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);

        // The tracker polls this same VideoView and reports progress to adEventSource's composite
        // observer.
        progressTracker = new VideoProgressTracker(videoView, adEventSource, this.ad);
        // Registered as an observer of adEventSource, the beacon tracker receives the events this
        // presenter sends there, and it is given mediaFile's URL.
        adEventSource.registerObserver(new BeaconTracker(adBreak.getSdk(), this.ad, mediaFile.url));
    }

    private MediaFile2 selectMp4Media()
    {
        LinearCreative creative = vastAd.getFirstCreative();
        // Looks up the media file stored under the "video/mp4" MIME type in the first creative.
        return creative.mediaFiles.get("video/mp4");
    }

    @Override
    public void onAdStopped(AdMetadata forAd)
    {
        super.onAdStopped(forAd);
    }

    @Override
    public void onAdCompleted(AdMetadata forAd)
    {
        super.onAdCompleted(forAd);
    }

    @Override
    public void onAdStarted(AdMetadata forAd)
    {
        super.onAdStarted(forAd);
    }

    @Override
    public void onBreakStarted()
    {
        super.onBreakStarted();
    }

    @Override
    public void onBreakCompleted()
    {
        super.onBreakCompleted();
    }

    @Override
    public void onAdFailed(AdMetadata forAd, Error error)
    {
        super.onAdFailed(forAd, error);
    }

    @Override
    public void onAdProgress(AdMetadata forAd, int position)
    {
        super.onAdProgress(forAd, position);
        // onAdStarted goes out on the first progress report with a non-negative position while the
        // video is playing, and the started flag keeps it from being sent again; for example, a
        // report at 0 before playback begins sends nothing, and the next report during playback
        // sends it.
        if (position >= 0 && videoAdView.getVideoView().isPlaying() && !started)
        {
            started = true;
            adEventSource.compositeObserver.onAdStarted(forAd);
        }
    }

    @Override
    public void onAdRemoved(AdMetadata forAd)
    {
        super.onAdRemoved(forAd);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        mediaPlayer.setOnInfoListener(null);
        adEventSource.compositeObserver.onAdCompleted(ad);
        progressTracker.stopTracking();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
    {
        // With the error listener detached, a later error from this player does not report the
        // failure a second time.
        mediaPlayer.setOnErrorListener(null);

        // For example, what=1 and extra=5 give the message "Error: 1-5".
        Error err = new Error(String.format(Locale.ENGLISH, "Error: %d-%d", what, extra));
        adEventSource.compositeObserver.onAdFailed(ad, err);
        progressTracker.stopTracking();

        Map<String, String> dimensions = new HashMap<>();
        dimensions.put("dimension10", tag);
        dimensions.put("dimension9", err.getLocalizedMessage());
        Analytics.sendEvent(adEventSource.getSdk(), "error", dimensions);

        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        mediaPlayer.setOnPreparedListener(null);
    }

    @Override
    public void start()
    {
        super.start();
        // Loads the media URL into the view; this method does not call start on the view, so
        // playback waits for resume.
        videoAdView.getVideoView().setVideoPath(mediaFile.url);
    }

    @Override
    public void pause()
    {
        super.pause();
        VideoView videoView = videoAdView.getVideoView();
        // When the video is not playing, nothing is saved: savedPosition keeps its earlier value
        // and the tracker is left as it is.
        if (videoView.isPlaying())
        {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
            progressTracker.stopTracking();
        }
    }

    @Override
    public void resume()
    {
        super.resume();
        VideoView videoView = videoAdView.getVideoView();
        if (!videoView.isPlaying())
        {
            // Seeking before start makes playback continue from where pause left off, or from 0 on
            // the first resume.
            videoView.seekTo(savedPosition);
            videoView.start();
            progressTracker.startTracking();
        }
    }

    @Override
    public void stop()
    {
        super.stop();
        videoAdView.getVideoView().stopPlayback();
        adEventSource.compositeObserver.onAdStopped(ad);
        progressTracker.stopTracking();
    }

    /**
     * The presenter needs only the VideoView from its view; the other members come from
     * CloseButtonListener.
     */
    public interface VideoAdView extends CloseButtonListener
    {
        VideoView getVideoView();
    }
}
