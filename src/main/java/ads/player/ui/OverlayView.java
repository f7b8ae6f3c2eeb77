/*
 * Base view for a single ad that plays and pauses itself by what is on screen. While attached it
 * watches scrolls across the whole view tree and the activity lifecycle, playing when at least
 * half its area is on screen or its host activity resumes, and pausing otherwise. A touch release
 * reports the ad as removed, pauses it and opens the creative's click-through URL. setContentView
 * wraps the subclass's content with a hidden close button that calls close(). Subclasses supply
 * reset, play, pause, close and release, and release runs on each detach from the window.
 */
package ads.player.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.spotxchange.v3.view.InAppBrowserActivity;

import video.ads.api.AdBreak;
import video.ads.api.AdMetadata;
import video.ads.api.VideoAdSdk;
import ads.vast.LinearCreative;

public abstract class OverlayView extends FrameLayout
        implements ViewTreeObserver.OnScrollChangedListener, Application.ActivityLifecycleCallbacks {

    /**
     * Fraction of the view's own area that must be on screen for isVisible to return true.
     */
    public static final double VISIBLE_RATIO = 0.5d;
    public static final String TAG = OverlayView.class.getSimpleName();

    public AdMetadata ad;
    public AdBreak adGroup;
    /**
     * Resolves the ad's VAST source when a touch opens its click-through.
     */
    public final AdMetadata.AdMetadataFactory listener = AdMetadata.forBuilder(this);

    /**
     * Set only by setContentView; setCloseVisible relies on it having been called.
     */
    public View closeButton;
    /**
     * Host activity, set on attach and cleared on detach; the lifecycle callbacks compare against
     * it.
     */
    public Activity activity;

    public int state = 0;
    public boolean isClosed = false;
    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            close();
        }
    };
    public final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Every event is consumed by returning true, but only the finger lifting opens the
            // click-through.
            if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                adGroup.compositeObserver.onAdRemoved(ad);
                LinearCreative creative = listener.getSource(ad).getFirstCreative();
                if (creative != null) {
                    String url = creative.clickThroughUrl;
                    if (url != null && !url.isEmpty()) {
                        Intent intent;
                        // The use_in_app_browser setting chooses between the in-app browser
                        // activity, which gets the URL as an extra, and any app that handles a
                        // VIEW intent for it.
                        if (VideoAdSdk.getBoolean("use_in_app_browser")) {
                            intent = new Intent(getContext(), InAppBrowserActivity.class);
                            intent.putExtra("in_app_browser_url", url);
                        } else {
                            Uri uri = Uri.parse(url);
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                        }
                        // Pausing before the new activity starts keeps the ad from playing on
                        // behind it.
                        pause();
                        getContext().startActivity(intent);
                    }
                }
            }
            return true;
        }
    };

    public OverlayView(Context context) {
        super(context);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only constructor that sets ad and adGroup and installs the click-through touch listener; the
     * other constructors leave both null.
     */
    public OverlayView(Context context, AdMetadata ad, AdBreak adGroup) {
        super(context);
        this.ad = ad;
        this.adGroup = adGroup;

        setOnTouchListener(touchListener);
    }

    public static View getCloseButton(OverlayView overlayView) {
        return overlayView.closeButton;
    }

    public static AdMetadata.AdMetadataFactory getListener(OverlayView overlayView) {
        return overlayView.listener;
    }

    public abstract void reset();

    public abstract void play();

    public abstract void pause();

    public abstract void close();

    public void setCloseVisible(final boolean visible) {
        // Posts to the main looper so it can be called from any thread; the visibility change
        // happens later, not before this returns.
        Handler uiHandler = new Handler(getContext().getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                getCloseButton(OverlayView.this).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    public boolean isVisible() {
        boolean visible = false;

        int visibility = getVisibility();
        if (visibility == View.VISIBLE) {
            Rect scrollBounds = new Rect();
            // getGlobalVisibleRect gives the clipped on-screen part, which is then intersected
            // with the view's full on-screen bounds.
            if (getGlobalVisibleRect(scrollBounds)) {
                int[] pl = new int[] { 0, 0 };
                getLocationOnScreen(pl);
                Rect myBounds = new Rect(pl[0], pl[1], pl[0] + getWidth(), pl[1] + getHeight());
                // Example: a 400 by 300 view needs 60000 px on screen; an intersection of 400 by
                // 200 (80000) counts as visible, one of 400 by 100 (40000) does not.
                double targetArea = getWidth() * getHeight() * VISIBLE_RATIO;
                Rect commonBounds = new Rect();
                if (commonBounds.setIntersect(scrollBounds, myBounds)) {
                    double commonArea = commonBounds.width() * commonBounds.height();
                    if (commonArea >= targetArea) {
                        visible = true;
                    }
                }
            }
        }

        return visible;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // nothing
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // nothing
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the host activity resuming restarts playback.
        if (this.activity == activity) {
            play();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // There is no check against the host here, so any activity pausing pauses the ad.
        pause();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // nothing
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // nothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The destruction of the host activity stops further lifecycle callbacks to this view.
        if (this.activity == activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Called on every detach from the window, after the listeners are removed.
     */
    public abstract void release();

    /**
     * Registration here is paired with removal in onDetachedFromWindow, so a view attached again
     * registers again.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // always observe the entire tree, this isn't for placement, just support for pause / play
        getViewTreeObserver().addOnScrollChangedListener(this);

        // also attach to the Activity lifecycle
        activity = (Activity) getContext();
        // The view's context must be an Activity. This registration is undone on detach or when
        // the host activity is destroyed.
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onDetachedFromWindow() {
        if (activity != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            activity = null;
        }
        getViewTreeObserver().removeOnScrollChangedListener(this);

        // Removing this view from its parent, as FrameContainer.show and both AdView hide()
        // methods do, releases the ad.
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout only ever pauses; playback comes back on a later scroll change or host resume.
        if (!isVisible()) {
            pause();
        }
    }

    @Override
    public void onScrollChanged() {
        // Fires for scrolls anywhere in the window's view tree, so visibility is recomputed on
        // each one.
        if (isVisible()) {
            play();
        } else {
            pause();
        }
    }

    public void setContentView(View view) {
        // Content fills a full-size RelativeLayout, centered in it.
        RelativeLayout layout = new RelativeLayout(view.getContext());
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(params);
        layout.addView(view);

        Button button = new Button(view.getContext());
        button.setPadding(0, 0, 0, 0);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setText("\u274E");
        // Starts INVISIBLE; setCloseVisible later switches between VISIBLE and GONE.
        button.setVisibility(View.INVISIBLE);
        // Raw 80 by 80 pixels pinned to the top-right corner, drawn over the content because it is
        // added after it.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(80, 80);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        button.setLayoutParams(buttonParams);
        layout.addView(button);
        button.setOnClickListener(closeClickListener);
        this.closeButton = button;

        // Replaces any earlier content, so calling this twice leaves a single close button.
        this.removeAllViews();
        this.addView(layout);
    }
}
