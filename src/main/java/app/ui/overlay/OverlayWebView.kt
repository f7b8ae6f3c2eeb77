/*
 * A RelativeLayout overlay that inflates a web view layout, loads the given URL and hides its
 * container when the container is tapped. A custom WebViewClient sends http and https links to an
 * external activity through ACTION_VIEW and then hides the overlay. It leaves any other URL to the
 * WebView. JavaScript is enabled on the web view.
 */
package app.ui.overlay

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import app.base.AppResources.Layout
import app.base.AppResources.ViewIds

class OverlayWebView(private val ctx: Context?, url: String) : RelativeLayout(ctx) {
	companion object {
		const val TAG = "OverlayWebView"
	}

	init {
		RelativeLayout.inflate(ctx, Layout.overlay_webview, this)

		findViewById<RelativeLayout>(ViewIds.overlay_webView_container).setOnClickListener { hide() }

		findViewById<WebView>(ViewIds.overlay_webView).loadUrl(url)
		setupWebView()
	}

	private fun hide() {
		// Hiding empties and collapses the inner container only, while this view stays attached to
		// its parent.
		findViewById<RelativeLayout>(ViewIds.overlay_webView_container).removeAllViewsInLayout()
		findViewById<RelativeLayout>(ViewIds.overlay_webView_container).visibility = View.GONE
	}

	private fun setupWebView() {
		findViewById<WebView>(ViewIds.overlay_webView).webViewClient = object : WebViewClient() {
			// Web links are opened in an external app and the overlay is closed
			override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
				var result = false
				// A null request becomes the string "null", which matches neither prefix, so the
				// WebView handles the load.
				if (request?.url.toString().startsWith("http://") || request?.url.toString().startsWith("https://")) {
					val intent = Intent(Intent.ACTION_VIEW, request?.url)
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when ctx is not an Activity
					// context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					if (null != ctx) ctx.startActivity(intent)
					hide()
					// Returning true stops the WebView from loading the link itself, since an
					// external app now handles it.
					result = true
				}
				return result
			}
		}
		findViewById<WebView>(ViewIds.overlay_webView).settings.javaScriptEnabled = true
	}

}
