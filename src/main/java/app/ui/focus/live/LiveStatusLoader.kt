package app.ui.focus.live

import android.content.Context
import app.base.MainApplication
import app.video.model.ContentItem2
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Asks the content service for an item's live status and hands the updated item back on the main
 * thread. Each load replaces the previous request; release drops the one in flight.
 */
class LiveStatusLoader(private val context: Context) {

    private var subscription: Subscription? = null

    fun load(item: ContentItem2, callback: (Throwable?, ContentItem2?) -> Unit) {
        val service = (context.applicationContext as? MainApplication)?.session ?: return
        subscription?.unsubscribe()
        subscription = service.getLiveStatus(item)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ callback(null, it) }, { callback(it, null) })
    }

    fun release() {
        subscription?.unsubscribe()
        subscription = null
    }
}
