/*
 * Overlay view that hosts a VPAID ad. It creates a WebView as its content, builds a
 * VpaidAdController with itself as host, and maps the overlay lifecycle of reset, pause, play and
 * close onto the controller's start, pause, resume and stop. release() tears all of this down.
 */
package app.ad.control.web;

import android.content.Context;
import android.webkit.WebView;

import video.ads.api.AdBreak;
import video.ads.api.AdMetadata;
import ads.player.ui.OverlayView;

public class WebAdView extends OverlayView implements WebAdController.WebAdHost {
    public static final String TAG = WebAdView.class.getSimpleName();

    public VpaidAdController controller;
    public WebView webView;

    public WebAdView(Context context, AdMetadata ad, AdBreak adEventSource) {
        super(context, ad, adEventSource);
        // The WebView must exist before the controller is built, because WebAdController
        // configures host.getWebView() in its constructor.
        this.webView = new WebView(context);
        setContentView(this.webView);
        this.controller = new VpaidAdController(ad, adEventSource, this);
    }

    // Lifecycle Methods

    @Override
    public void reset() {
        // The controller is null after release(), so each lifecycle call checks for that first.
        if (null != controller) {
            controller.start();
        }
    }

    @Override
    public void pause() {
        if (null != controller) {
            controller.pause();
        }
    }

    @Override
    public void play() {
        if (null != controller) {
            controller.resume();
        }
    }

    @Override
    public void close() {

        if (null != controller) {
            controller.stop();
        }

    }

    @Override
    public void release() {
        removeAllViews();
        if (null != webView) {
            // The page is blanked, then destroyed, and the field is set to null, so getWebView
            // returns null and evaluateScript skips any script still queued.
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
        controller = null;
    }

    // WebAdHost methods

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void setCloseButtonVisible(boolean visible) {
        setCloseVisible(visible);
    }

    @Override
    public boolean isVisible() {
        return super.isVisible();
    }
}
