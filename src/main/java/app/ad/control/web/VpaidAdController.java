/*
 * Plays a VPAID ad inside the host's WebView. start() loads a small HTML page that pulls in the
 * VPAID SDK script, with its URL taken from preferences or a default, and exposes VpaidJsBridge to
 * the page. Page script then calls onVpaidEvent, which turns VPAID events into start, completion,
 * stop, failure and progress calls on the AdBreak's composite observer. The VAST response obtained
 * from stateTracker gives the page the creative's JavaScript URL and ad parameters through the
 * bridge. pause(), resume() and stop() send player commands to the page only after AdLoaded has
 * set loaded.
 */
package app.ad.control.web;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import ad.tracking.BeaconTracker;
import video.sdk.core.util.Logger;
import ads.vast.LinearCreative;
import ads.vast.MediaFile2;
import ads.vast.VastAd;
import video.ads.api.AdBreak;
import video.ads.api.AdMetadata;

import java.util.Locale;

@SuppressWarnings({"WeakerAccess", "unused"})
public class VpaidAdController extends WebAdController {
    public static final String TAG = VpaidAdController.class.getSimpleName();
    // The %s slot takes the SDK script URL. If window.vpaidPlayer still does not exist five
    // seconds after the page load, the page reports an AdError through the bridge.
    public final String htmlTemplate = "<html><head>" +
            "<script type='text/javascript' src='%s'></script>" +
            "<script type='text/javascript'>window.addEventListener(" +
            "'load', function(event) {" +
            "window.setTimeout(function() { " +
            "if (!window['vpaidPlayer']) { " +
            "SpotXSDK.onVpaidEvent('AdError','NoSDK js Failed to Load.');" +
            " } }, 5000);" +
            "});" +
            "</script></head><body style='padding:0px;margin:0px;'></body></html>";

    public VastAd adResponse;
    // Updated by AdSkippableStateChange; stop() uses it to choose between the player's skip and
    // stop.
    public boolean skippable = false;
    // Set by AdLoaded and cleared by start() and stop(); player commands are sent only while it is
    // true.
    public boolean loaded = false;

    public VpaidAdController(AdMetadata ad, AdBreak adEventSource, WebAdHost host) {
        super(ad, adEventSource, host);
        this.adResponse = stateTracker.getSource(ad);
        // The extra observer receives the creative's script URL, or an empty string when there is
        // none.
        this.adEventSource.registerObserver(new BeaconTracker(adEventSource.getSdk(), ad, extractScriptUrl(adResponse)));
    }

    // Returns "" when there is no VAST response, no first creative, no media files, or no media
    // file under the "application/javascript" key.
    private String extractScriptUrl(VastAd vastAd) {
        if (vastAd != null) {
            LinearCreative linearCreative = vastAd.getFirstCreative();
            if (linearCreative != null && !linearCreative.mediaFiles.isEmpty()) {
                MediaFile2 mediaFile = linearCreative.mediaFiles.get("application/javascript");
                if (mediaFile != null) {
                    return mediaFile.url;
                }
            }
        }
        return "";
    }

    @SuppressWarnings("WeakerAccess")
    public class VpaidJsBridge {
        public VpaidJsBridge() {}

        @JavascriptInterface
        public String getVPAIDUrl() {
            return extractScriptUrl(adResponse);
        }

        @JavascriptInterface
        public String getVPAIDAdParameters() {
            if (adResponse != null)
            {
                LinearCreative linearCreative = adResponse.getFirstCreative();
                if (linearCreative != null)
                {
                    return linearCreative.adParameters;
                }
            }
            return "";
        }

        @JavascriptInterface
        public void onVpaidEvent(final String type, final String data) {

            Logger.debug(TAG, "VPAID::Event::" + type);

            try
            {

                // A null type throws inside the switch and is reported as a failure by the catch
                // below. AdVolumeChange and any unlisted type are ignored.
                switch (type) {
                    case "AdLoaded": {
                        loaded = true;
                        // The ad plays only when the host is visible. loaded is already true here,
                        // so resume() both lets the countdown run and sends play to the page.
                        if (host.isVisible()) {
                            resume();
                        }
                        break;
                    }
                    case "AdVolumeChange": {
                        break;
                    }
                    case "AdStarted": {
                        adEventSource.compositeObserver.onAdStarted(ad);
                        break;
                    }
                    case "AdStopped": {
                        // reported as completion only once the ad has loaded
                        if (loaded) {
                            adEventSource.compositeObserver.onAdCompleted(ad);
                        }
                        break;
                    }
                    case "AdSkipped": {
                        // A skip is reported as a stop, not as a completion.
                        adEventSource.compositeObserver.onAdStopped(ad);
                        break;
                    }
                    case "AdError": {
                        String messageData = "";
                        // For example, data "timeout" gives the message "VPAID AdError:timeout",
                        // while null or empty data gives "VPAID AdError".
                        if (data != null && !data.isEmpty()) {
                            messageData = ":" + data;
                        }
                        Error error = new Error("VPAID AdError" + messageData);

                        adEventSource.compositeObserver.onAdFailed(ad, error);
                        break;
                    }
                    case "AdSkippableStateChange": {
                        // parseBoolean gives true only for "true" in any letter case; any other
                        // text sets false.
                        if (!data.isEmpty()) {
                            skippable = Boolean.parseBoolean(data);
                        }
                        break;
                    }
                    case "AdRemainingTimeChange": {
                        // Text that is not a number throws here, and the catch turns that into
                        // onAdFailed. A negative value sends no progress.
                        double seconds = Double.parseDouble(data);

                        if (seconds >= 0) {
                            // With a totalDuration of 30 and 12.6 seconds left, this gives
                            // (int)(17.4 * 1000) = 17400 ms.
                            int playhead = (int)((adResponse.totalDuration - seconds) * 1000);
                            adEventSource.compositeObserver.onAdProgress(ad, playhead);
                        }
                        break;
                    }
                    case "AdVideoFirstQuartile": {
                        // The quartile events become progress reports, so the close-button check
                        // in onAdProgress also sees them.
                        fireQuartileEvent(.25, ad);
                        break;
                    }
                    case "AdVideoMidpoint": {
                        fireQuartileEvent(.50, ad);
                        break;
                    }
                    case "AdVideoThirdQuartile": {
                        fireQuartileEvent(.75, ad);
                        break;
                    }
                }
            } catch (Exception e) {
                // Any exception inside a bridge event becomes an ad failure, not a crash on the
                // bridge thread.
                Error error = new Error("VAPID AdError (Internal Exception) : " + e.getMessage());

                adEventSource.compositeObserver.onAdFailed(ad, error);
            }
        }
    }

    private void fireQuartileEvent(double quartile, AdMetadata ad) {
        // For example, a totalDuration of 30 at 0.25 gives ceil(7500.0) = 7500 ms.
        int position = (int)Math.ceil(adResponse.totalDuration * 1000.0 * quartile);
        adEventSource.compositeObserver.onAdProgress(ad, position);
    }

    // Lifecycle events
    @Override
    public void start() {
        super.start();
        // Cleared so that pause, resume or stop send nothing until the new page reports AdLoaded.
        loaded = false;

        String sdkUrl = adEventSource.getSdk().getPrefs().getString("vpaid.vpaid_url", "https://m.adsdk.example/vpaid/v1/vpaid_sdk.js");
        // A stored empty string also falls back to the default URL.
        if (sdkUrl.isEmpty()) {
            sdkUrl = "https://m.adsdk.example/vpaid/v1/vpaid_sdk.js";
        }
        final String htmlContent = String.format(Locale.ENGLISH, htmlTemplate, sdkUrl);

        WebView webView = host.getWebView();
        // An interface added with addJavascriptInterface appears to script only from the next page
        // load on, so it is added before loadData.
        webView.addJavascriptInterface(new VpaidJsBridge(), "SpotXSDK");
        webView.loadData(htmlContent, "text/html", "utf-8");
    }

    @Override
    public void pause() {
        super.pause();
        if (loaded) {
            // The typeof guard keeps the call harmless when the page never created vpaidPlayer.
            evaluateScript("(typeof vpaidPlayer != 'undefined') && vpaidPlayer.pause();");
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (loaded) {
            evaluateScript("(typeof vpaidPlayer != 'undefined') && vpaidPlayer.play();");
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (loaded) {
            if (skippable) {
                evaluateScript("(typeof vpaidPlayer != 'undefined') && vpaidPlayer.skip();");
            } else {
                evaluateScript("(typeof vpaidPlayer != 'undefined') && vpaidPlayer.stop();");
            }
            // Cleared after the final command, so later pause or resume calls send nothing.
            loaded = false;
        }
        // The stop is reported to the observers whether or not the ad had loaded.
        adEventSource.compositeObserver.onAdStopped(ad);
    }
}
