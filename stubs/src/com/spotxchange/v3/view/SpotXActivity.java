// Stand-in for the SpotX Android SDK 3.x activity com.spotxchange.v3.view.SpotXActivity (not
// served by any registry): the dedicated activity that ads.player.ui.ActivityAd starts. It takes
// the next pending ad break from the static queue f and plays it through ActivityAd, which
// finishes this activity when the break is over.
package com.spotxchange.v3.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import ads.player.ui.ActivityAd;
import ads.player.ui.OverlayView;
import video.ads.api.AdBreak;

public class SpotXActivity extends Activity implements ActivityAd.ActivityHost {

    /** Ad breaks waiting to be played; ActivityAd.launch adds one before starting this activity. */
    public static final Queue<AdBreak> f = new ConcurrentLinkedQueue<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdBreak adBreak = f.poll();
        if (adBreak == null) {
            finish();
            return;
        }
        new ActivityAd(adBreak, this).play();
    }

    @Override
    public void show(OverlayView view) {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void hide() {
        ((ViewGroup) findViewById(android.R.id.content)).removeAllViews();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
