/*
 * A VideoView that reports both forward and backward seeking as unavailable to anything that asks
 * it.
 */
package app.video;

import android.content.Context;
import android.widget.VideoView;

public class NonSeekableVideoView extends VideoView
{
    public NonSeekableVideoView(Context context)
    {
        super(context);
    }

    @Override
    public boolean canSeekForward()
    {
        return false;
    }

    @Override
    public boolean canSeekBackward()
    {
        return false;
    }
}
