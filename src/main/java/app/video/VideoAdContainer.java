/*
 * Hosts a non-seekable video view inside an overlay and passes each overlay lifecycle call to a
 * VideoAdPresenter built for the same ad and break: reset starts, play resumes, pause pauses and
 * close stops.
 */
package app.video;

import android.content.Context;
import android.widget.VideoView;

import video.ads.api.AdBreak;
import video.ads.api.AdMetadata;
import ads.player.ui.OverlayView;

public class VideoAdContainer extends OverlayView
    implements VideoAdPresenter.VideoAdView
{
    public final VideoView videoView;
    public final VideoAdPresenter presenter;

    public VideoAdContainer(Context context, AdMetadata ad, AdBreak adBreak)
    {
        super(context, ad, adBreak);

        videoView = new NonSeekableVideoView(context);
        setContentView(videoView);

        // Must come after videoView is assigned, because the presenter's constructor calls
        // getVideoView to attach its listeners to the view.
        presenter = new VideoAdPresenter(ad, adBreak, this);
    }

    @Override
    public void reset()
    {
        presenter.start();
    }

    @Override
    public void pause()
    {
        presenter.pause();
    }

    @Override
    public void release()
    {
        // Detaches the child views without calling the presenter; playback itself is ended through
        // close.
        removeAllViews();
    }

    @Override
    public void play()
    {
        presenter.resume();
    }

    @Override
    public VideoView getVideoView()
    {
        return videoView;
    }

    @Override
    public void close()
    {
        presenter.stop();
    }

    @Override
    public void setCloseButtonVisible(boolean visible)
    {
        setCloseVisible(visible);
    }
}
