/*
 * Declares callback-based guide operations, each returning a Subscription that the caller keeps to
 * unsubscribe. Each callback gets an error and a result as separate nullable arguments.
 */
package app.data.guide

import app.video.model.Shelf
import app.video.model.VideoInfo
import rx.Subscription

interface GuideSource {

    /**
     *  Subscribe for guide updates
     */
    fun observeGuideUpdates(guide: Shelf,
                            callback: (error: Throwable?,
                                       result: Shelf?) -> Unit): Subscription


    fun requestGuideList(callback: (error: Throwable?,
                                    result: VideoInfo?) -> Unit): Subscription


    fun fetchGuide(guide: Shelf,
                   callback: (error: Throwable?, result: Shelf?) -> Unit): Subscription
}
