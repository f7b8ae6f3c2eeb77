/*
 * WebView that installs its own client, and that client leaves every URL decision to the default
 * WebViewClient behaviour.
 */
package app.webview

import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import app.ui.base.BaseActivity

/**
 * The activity must not be null; a null one throws NullPointerException here through the !!
 * operator.
 */
class ContentWebView(activity: BaseActivity?) : WebView(activity!!) {

    init {
        webViewClient = ContentWebViewClient()
    }

    private class ContentWebViewClient : WebViewClient() {
        /**
         * Only calls super, so loading behaves exactly as with a plain WebViewClient.
         */
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }
    }
}
