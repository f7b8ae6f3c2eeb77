/*
 * Base for ads rendered in the host's WebView. The constructor sets the WebView up for
 * script-driven playback (JavaScript on, scrollbars and zoom off, media allowed without a user
 * gesture) and attaches a PollingBridge. Scripts reach the page in two ways: evaluateScript posts
 * evaluateJavascript to the main thread, and PollingBridge holds a queue that an injected interval
 * script drains every 500 ms. Every observer and lifecycle override here only calls the
 * superclass, so the close-button countdown works as in SkippableAdController.
 */
package app.ad.control.web;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.ad.control.SkippableAdController;
import video.ads.api.AdBreak;
import video.ads.api.AdMetadata;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressWarnings({"unused"})
public class WebAdController extends SkippableAdController {
    public final static String TAG = WebAdController.class.getSimpleName();

    public final WebAdHost host;
    public PollingBridge bridge;

    // The host supplies the close button, its visibility, release and the WebView that the ad
    // draws into.
    public interface WebAdHost extends CloseButtonListener {
        boolean isVisible();
        void release();
        WebView getWebView();
    }

    public WebAdController(AdMetadata metadata, AdBreak adEventSource, WebAdHost host) {
        super(metadata, adEventSource, host);
        // host must be set before configureWebView, because the PollingBridge constructor reads
        // this field.
        this.host = host;

        configureWebView(host.getWebView());
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void configureWebView(WebView webView) {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        // Lets ad media start playing without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // The polling script looks the bridge up under this name.
        bridge = new PollingBridge();
        webView.addJavascriptInterface(bridge, "PollingJavascriptEvaluator");
    }

    @Override
    public void onAdStopped(AdMetadata ad) {
        super.onAdStopped(ad);
    }

    @Override
    public void onAdCompleted(AdMetadata ad) {
        super.onAdCompleted(ad);
    }

    @Override
    public void onAdStarted(AdMetadata ad) {
        super.onAdStarted(ad);
    }

    @Override
    public void onBreakStarted() {
        super.onBreakStarted();
    }

    @Override
    public void onBreakCompleted() {
        super.onBreakCompleted();
    }

    @Override
    public void onAdFailed(AdMetadata ad, Error error) {
        super.onAdFailed(ad, error);
    }

    @Override
    public void onAdProgress(AdMetadata ad, int playhead) {
        super.onAdProgress(ad, playhead);
    }

    @Override
    public void onAdRemoved(AdMetadata ad) {
        super.onAdRemoved(ad);
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void stop() {
        super.stop();
    }

    /**
     * Queue of scripts that the page polls and evaluates every 500 ms.
     */
    public class PollingBridge {
        /**
         * A concurrent queue, because enqueue runs on app threads while poll is called from the
         * WebView's bridge thread.
         */
        public final Queue<String> queue = new ConcurrentLinkedQueue<>();

        public PollingBridge() {
            // The javascript: URL runs in the currently loaded page and starts the 500 ms interval
            // there.
            host.getWebView().loadUrl("javascript:(function(){ " +
                            "setInterval(function() { " +
                            "var js; " +
                            "while (js=PollingJavascriptEvaluator.poll()) eval(js); " +
                            "}, 500); " +
                            "})();"
            );
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public String poll() {
            // Returns null when the queue is empty; the page's while loop treats null as false and
            // stops draining until the next interval.
            return this.queue.poll();
        }

        public void enqueue(String js) {
            this.queue.add(js);
        }
    }

    public void evaluateScript(final String script) {
        // WebView calls must run on the main thread. The script runs later and its result is
        // discarded through the null callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebView webView = host.getWebView();
                // The WebView can be null once the host is released, as WebAdView.release() clears
                // it.
                if (null != webView) {
                    webView.evaluateJavascript(script, null);
                }
            }
        });
    }
}
