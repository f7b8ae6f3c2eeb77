/*
 * A view that shows a device activation code and can switch to an embedded web page for activating
 * it. The new-code button asks the presenter through getDeviceLinkingActivationCode. The presenter
 * answers through showActivationCode, which displays the code and copies it to the clipboard.
 * Opening the web page swaps the main layout for the WebView, and the back key then walks the
 * WebView history.
 */
package tv.floatleft.flicore.ui.devicelinking

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import app.base.AppResources
import app.config.getItemsConfig as getLinkingConfig
import q.a.b.r.devicelinking.DeviceLinkingContract
import q.a.b.r.devicelinking.presenter.DeviceLinkingPresenterView
import java.net.URLEncoder
import kotlinx.android.synthetic.main.device_linking.view.*

@Keep
class DeviceLinkingView(ctx: Context) : RelativeLayout(ctx), DeviceLinkingContract {
    // Stored URL-encoded so that loaded URLs, encoded the same way, can be compared with it as
    // plain strings.
    val redirectURL: String = URLEncoder.encode(getLinkingConfig().deviceLinkingActivationUrl, "UTF-8")

    init {
        View.inflate(ctx, AppResources.Layout.device_linking, this)
        newCodeBtn.setOnClickListener {
            getDeviceLinkingActivationCode()
        }
        linkActBtn.setOnClickListener {
            setupWebView()
            webview.loadUrl(getLinkingConfig().deviceLinkingActivationUrl)
        }
    }

    private fun setupWebView() {
        webview.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading the activation URL when a page
            // navigates to it. Any other URL loads normally.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val encodedURL = URLEncoder.encode(url, "UTF-8")
                return when (encodedURL) {
                    redirectURL -> true
                    else -> false
                }
            }
            // Applies the same check in the request-based callback that Lollipop and later use.
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
            ): Boolean {
                val encodedURL = URLEncoder.encode(request?.url.toString(), "UTF-8")
                return when (encodedURL) {
                    redirectURL -> true
                    else -> false
                }
            }
        }

        val settings: WebSettings = webview.settings
        settings.javaScriptEnabled = true

        webview.visibility = View.VISIBLE
        main_layout.visibility = View.GONE
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val bool = when (event?.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Back is consumed on both key down and key up while history remains, but goBack
                // runs only on key up, so one press steps back one page. Otherwise the event falls
                // through to the default handling.
                if (webview.canGoBack()) {
                    if (event?.action == KeyEvent.ACTION_UP) webview.goBack()
                    true
                } else
                    false
            }
            else -> false
        }

        return when (bool) {
            true -> bool
            false -> super.dispatchKeyEvent(event)
        }
    }

    override fun getDeviceLinkingActivationCode() {
        presenter?.getDeviceLinkingActivationCode()
    }

    override fun showActivationCode(code: String) {
        activation_code.text = code
        // The code serves as both the clip label and the clip text.
        val clip = ClipData.newPlainText(code, code)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(clip)
        Toast.makeText(context, "Code Copied", Toast.LENGTH_LONG).show()
    }

    override var presenter: DeviceLinkingPresenterView? = null
}
