/*
 * Callback set for item events and errors; each method defaults to a no-op, so implementers
 * override only what they need.
 */
package app.ui.favorites.listener

import app.video.model.ContentItem2

interface ItemActionListener {
    fun onItemSelected(subscription: ContentItem2) {

    }

    fun onCancel() {

    }

    fun onItemRemoved(subscription: ContentItem2) {

    }

    fun onErrorMessage(reason: String) {

    }

    fun onDismiss() {

    }

    fun onRefresh() {

    }
}
