/*
 * A WebAdController that adds no behaviour of its own and uses the base WebView setup and
 * countdown unchanged.
 */
package app.ad.control.web;

import video.ads.api.AdBreak;
import video.ads.api.AdMetadata;

@SuppressWarnings({"unused"})
public class SimpleWebAdController extends WebAdController {
    public SimpleWebAdController(AdMetadata ad, AdBreak adEventSource, WebAdHost host) {
        super(ad, adEventSource, host);
    }
}
