// Stand-in for the SpotX Android SDK 3.x activity com.spotxchange.v3.view.InAppBrowserActivity
// (not served by any registry): shows the ad's click-through URL, given in the extra
// "in_app_browser_url" by ads.player.ui.OverlayView, in a WebView.
package com.spotxchange.v3.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InAppBrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links inside the page open in this view, not in another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("in_app_browser_url"));
    }
}
