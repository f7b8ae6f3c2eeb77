/*
 * Defines the splash screen's view contract; every method except showSeries has an empty default
 * body, so implementers must supply only showSeries.
 */
package app.browse.view

import app.video.model.ContentItem
import app.video.model.ContentItem2

interface SplashView {

    fun onLoadingChanged(state: Int) {

    }

    fun showProgress(state: Int) {

    }

    fun onItemSelected(args: ContentItem2?) {

    }

    fun clearScreenFocus() {

    }

    fun hideLoading() {

    }

    fun onRetry() {

    }

    fun showSeries(items: List<ContentItem>)

    fun showPosition(position: Int) {

    }

    fun displayLogo(logoUrl: String) {

    }
}
