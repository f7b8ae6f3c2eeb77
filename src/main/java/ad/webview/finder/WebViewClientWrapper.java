/*
 * WebViewClient that passes each callback it overrides to a wrapped client, with tracker hooks on
 * two of them. onPageFinished notifies the PageTracker after the wrapped client runs, and
 * shouldOverrideUrlLoading asks the tracker first. Callbacks not overridden here run the
 * WebViewClient base behavior, not the wrapped client's.
 */
package ad.webview.finder;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewClientWrapper extends WebViewClient {

    /**
     * Receives every overridden callback. None of these methods checks it for null.
     */
    public final WebViewClient client;
    public final PageTracker tracker;

    /**
     * options is ignored; this delegates to the two-argument constructor.
     */
    public WebViewClientWrapper(WebViewClient client, PageTracker tracker, PageOptions options) {
        this(client, tracker);
    }

    public WebViewClientWrapper(WebViewClient client, PageTracker tracker) {
        this.client = client;
        this.tracker = tracker;
    }


    /**
     * Not an override, so the WebView never calls it. Callers must invoke it directly to reach the
     * wrapped client's onUnhandledInputEvent.
     */
    @TargetApi(21)
    public void forwardUnhandledInputEvent(WebView view, InputEvent event) {
        client.onUnhandledInputEvent(view, event);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        client.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        client.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        client.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The wrapped client runs first, and the tracker is told afterward.
        client.onPageFinished(view, url);
        PageTracker.pageFinished(tracker, view);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        client.onPageStarted(view, url, favicon);
    }

    /**
     * Marked for API 21, where ClientCertRequest is available.
     */
    @TargetApi(21)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        client.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        client.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        client.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        client.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        client.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        client.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        client.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        client.onUnhandledKeyEvent(view, event);
    }

    /**
     * The WebResourceRequest overload is marked for API 21. The String overload below covers the
     * older signature.
     */
    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return client.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return client.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return client.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Short-circuits. If the tracker returns true, the wrapped client is never asked and
        // loading is overridden.
        return this.tracker.shouldOverrideUrlLoading(view, url) || this.client.shouldOverrideUrlLoading(view, url);
    }
}
