/*
 * Logo display callbacks; only showItems lacks a default no-op body.
 */
package app.ui.logo

import app.video.model.ContentItem

interface LogoView {
    fun showLoading() {}
    fun showProgress(progress: Int) {}
    fun displayLogo(logoUrl: String) {}
    fun clearLogo() {}
    fun showItems(items: List<ContentItem>)
    fun showError(errorCode: Int) {}
    fun hideLoading() {}
}
