/*
 * Embeds a web page for TV-provider sign-in and watches its navigation for the configured redirect
 * URL. Construction inflates the layout and marks step 2. It then loads the URL into a freshly
 * cleared WebView, or shows a retry layout when the URL is null or empty. A navigation matching
 * the redirect is handed to the presenter's authenticate instead of being loaded. The presenter
 * later calls reload, which switches to the success state and wires the start-watching button. The
 * presenter is null until set from outside, and every call through it is skipped while it is null.
 */
package app.zenralix.login

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import app.R
import app.base.AppResources
import app.config.getItemsConfig
import app.zenralix.login.presenter.MvpdLoginPresenter
import app.ui.base.BaseActivity
import app.webview.WebPageView
import java.net.URLEncoder

@SuppressLint("ViewConstructor")
class MvpdLoginView2(ctx: Context, url: String?) :
    RelativeLayout(ctx),
    WebPageView {

    val ctx: Context
        get() = context

    override var presenter: MvpdLoginPresenter? = null

    override var url: String? = url

    /**
     * Read once at construction; both URL checks compare against this value.
     */
    private val redirectUrl = getItemsConfig().tveAppRedirectUrl

    inner class LoginWebViewClient : WebViewClient() {
        internal inner class HideLoadingAction : () -> Unit {
            override fun invoke() {
                // The !! throws if the layout has no loadingProvider view.
                findViewById<RelativeLayout>(R.id.loadingProvider)!!.visibility = View.GONE
            }
        }

        override fun onPageFinished(view: WebView?, s: String?) {
            // The overlay is hidden 200 ms after each finished page, posted to the looper of the
            // thread delivering the callback.
            Handler().postDelayed(HideLoadingAction(), 200L)
        }

        // Hands the provider's redirect back to the presenter instead of loading it
        override fun shouldOverrideUrlLoading(view: WebView?, s: String?): Boolean {
            if ((URLEncoder.encode(s, "UTF-8") == redirectUrl) || (s != null && s.contains(redirectUrl))) {
                presenter?.authenticate(redirectUrl = s ?: "")
                return true
            }
            return false
        }

        /**
         * This API 21+ variant applies the same matching rule to the request's URL string; false
         * lets the WebView load the page normally.
         */
        @RequiresApi(21)
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            if ((URLEncoder.encode(request?.url.toString(), "UTF-8") == redirectUrl) || request?.url?.toString()?.contains(redirectUrl) == true) {
                presenter?.authenticate(redirectUrl = request?.url.toString())
                return true
            }
            return false
        }
    }

    init {
        View.inflate(context, AppResources.Layout.mvpd_login_view, this)
        val loginHeader = findViewById<TextView>(AppResources.ViewIds.login_header)
        loginHeader!!.text = context.resources.getString(R.string.tve_signin_text)
        val step2 = findViewById<TextView>(AppResources.ViewIds.step_2)
        step2!!.isSelected = true
        // A local copy lets the null-or-empty check smart-cast to a non-null String for loadUrl.
        val url = url
        if(url == null || url.isEmpty()) {
            showRetryLayout()
        } else {
            setupWebView()
            val webView = findViewById<WebView>(AppResources.ViewIds.webview)
            webView!!.loadUrl(url)
        }
        (context as BaseActivity).hideLoading()
    }

    /**
     * Removing all cookies and clearing the disk cache and history means the provider page starts
     * without any earlier session.
     */
    private fun clearWebCache() {
        CookieManager.getInstance().removeAllCookies(null)
        findViewById<WebView>(R.id.webview)!!.clearCache(true)
        findViewById<WebView>(R.id.webview)!!.clearHistory()
    }

    /**
     * Replaces the web login with the retry layout and also raises the activity's error display.
     */
    private fun showRetryLayout() {
        val ctx = context as BaseActivity
        findViewById<RelativeLayout?>(AppResources.ViewIds.webviewLoginContainer)?.visibility = View.GONE
        findViewById<FrameLayout>(R.id.retry_layout)!!.visibility = View.VISIBLE
        ctx.showError()
        // Whenever the window loses focus, the activity's loading indicator is hidden.
        findViewById<FrameLayout>(R.id.retry_layout)!!.viewTreeObserver.addOnWindowFocusChangeListener(
            WindowFocusListener(ctx)
        )
        // Retry hides loading and lets the presenter decide how to reopen the login.
        findViewById<FrameLayout>(R.id.retryButton)!!.setOnClickListener {
            ctx.hideLoading()
            presenter?.retry()
        }
    }

    /**
     * Reacts only to focus loss; gaining focus does nothing.
     */
    class WindowFocusListener(private val activity: BaseActivity): ViewTreeObserver.OnWindowFocusChangeListener {

        override fun onWindowFocusChanged(hasFocus: Boolean) {
            if (!hasFocus) {
                activity.hideLoading()
            }
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // Clearing runs before the client is set, so the first load from init sees no stale
        // cookies.
        clearWebCache()
        val webView = findViewById<WebView>(AppResources.ViewIds.webview)
        webView!!.webViewClient = LoginWebViewClient()
        // Provider pages get JavaScript, DOM storage and script-opened windows.
        webView!!.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
        }
    }

    /**
     * Switches the view to its success state: the web container is hidden, the selected step moves
     * from 2 to 3, the header changes, and the success layout with its start-watching button is
     * shown. The web page is not reloaded.
     */
    override fun reload() {
        (context as BaseActivity).hideLoading()
        findViewById<RelativeLayout?>(AppResources.ViewIds.webviewLoginContainer)?.visibility = View.GONE
        val step2 = findViewById<TextView>(AppResources.ViewIds.step_2)
        step2!!.isSelected = false
        val step3 = findViewById<TextView>(AppResources.ViewIds.step_3)
        step3!!.isSelected = true
        val loginHeader = findViewById<TextView>(AppResources.ViewIds.login_header)
        loginHeader!!.text = context.resources.getString(R.string.sign_in_success)
        findViewById<LinearLayout>(R.id.success_layout)!!.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.startWatchingButton)!!.setOnClickListener {
            presenter?.startWatching()
        }
    }


}
