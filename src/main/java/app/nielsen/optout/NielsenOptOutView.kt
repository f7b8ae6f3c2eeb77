package app.nielsen.optout

import android.content.Context
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.annotation.RequiresApi
import app.base.AppResources
import app.ui.menu.nielsen.optout.presenter.NielsenOptoutView
import kotlinx.android.synthetic.main.nielsen_optout_view.view.webview

/**
 * This is the default view showing the nielsen opt-out page
 */
class NielsenOptOutView
/**
 * A view that shows the Nielsen Analytics opt-out page
 * @param context the current context
 */
    (context: Context?) : RelativeLayout(context), OptOutView {

    /**
     * The presenter driving this view.
     */
    override var presenter: NielsenOptoutView? = null


    // The shared default discards the text, so calling this shows nothing.
    override fun showText(text: String) = OptOutView.OptOutViewDefaults.showText(this, text)


    /**
     * Load a URL to be shown
     */
    override fun loadUrl2(url: String?) {
        // A null URL is ignored, and the web view keeps its current page.
        url?.let {
            val u: String = it
            webview.apply {
                loadUrl(u)
            }
        }
    }

    /**
     * A class for statics and companion objects.
     */
    companion object OptOutViewCompanion {
        /**
         * A prefix that signals a click on a link was intended to close the opt-out screen
         */
        const val nielsenScheme = "nielsenappsdk://"
    }

    init {
        // Inflate first, because the synthetic webview reference below is looked up in the
        // inflated layout.
        inflate(context, AppResources.Layout.nielsen_optout_view, this)

        webview.apply {
            settings.javaScriptEnabled = true
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            // Overview mode and a wide viewport together fit the page width to the screen.
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            webViewClient = object : WebViewClient() {
                // Newer platforms call this overload, and older ones call the String overload
                // below, so both must check the close scheme.
                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    request?.apply {
                        url?.apply {
                            val uri = toString()
                            //asks the presenter to close when the URL starts with the close scheme
                            if (uri.startsWith(nielsenScheme, true)) {
                                // With no presenter attached, the close link is still consumed and
                                // nothing happens.
                                presenter?.apply {
                                    close()
                                }
                                // Returning true stops the web view from loading the close link
                                // itself.
                                return true
                            }
                        }
                    }
                    // Any other link loads normally inside the web view.
                    return false
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    url?.apply {
                        //asks the presenter to close when the URL starts with the close scheme
                        if (this.startsWith(nielsenScheme, true)) {
                            presenter?.apply {
                                close()
                            }
                            return true
                        }
                    }
                    return false
                }
            }
        }
    }

}
