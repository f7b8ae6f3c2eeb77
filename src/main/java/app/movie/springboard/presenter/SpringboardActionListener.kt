/*
 * Callback contract for springboard actions. Every member has a default body except
 * toggleActionAddRemoveButton, toggleFavoriteButton, toggleMediaDownloadButton,
 * onDownloadRequested and onCancelDownloadRequested, so implementers must supply only those five.
 * The defaults do nothing, and isAuthenticated returns false.
 */
package app.movie.springboard.presenter

import android.view.View
import app.video.model.ContentItem2

interface SpringboardActionListener {
    fun onDataLoaded() {}
    fun onLoadComplete() {}
    fun onLoadComplete2() {}
    fun onRefreshStarted() {}
    fun onRetry() {}
    fun onSessionExpired(): Unit {}
    fun showMessage(reason: String) {}

    fun onPlaybackStarted(): Unit {}
    fun toggleActionAddRemoveButton(contentItem: ContentItem2, viewItem: View)
    fun toggleFavoriteButton(contentItem: ContentItem2, viewItem: View)
    fun toggleMediaDownloadButton(item: ContentItem2, viewItem: View, show: Boolean)
    fun onRefresh() {}

    fun isAuthenticated(): Boolean = false
    fun onDownloadRequested(contentItem: ContentItem2, viewItem: View)
    fun onCancelDownloadRequested(contentItem: ContentItem2, viewItem: View)
    fun onLoginCancelled() {}
}
