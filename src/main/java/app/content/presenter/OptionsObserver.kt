/*
 * Casts each emission to the filtered option list, turning null into an empty list, and hands it
 * to the callback; on error it prints the error and returns the original unfiltered options
 * instead.
 */
package app.content.presenter

import rx.Observer
import tv.floatleft.flicore.config.FLIConfigModel

class OptionsObserver(
    private val callback: (ArrayList<Map.Entry<String, FLIConfigModel.MenuItem>>) -> Unit,
    private val options: ArrayList<Map.Entry<String, FLIConfigModel.MenuItem>>
) : Observer<Any?> {
    override fun onNext(t: Any?) {
        callback.invoke(t as ArrayList<Map.Entry<String, FLIConfigModel.MenuItem>>? ?: arrayListOf())
    }

    override fun onError(e: Throwable?) {
        e?.printStackTrace()
        callback.invoke(options)
    }

    override fun onCompleted() = Unit
}
