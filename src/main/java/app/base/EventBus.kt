package app.base

import rx.Observable
import rx.subjects.PublishSubject

/**
 * A simple pub sub event bus.
 */
object EventBus {

    /**
     * A PublishSubject replays nothing, so subscribers get only events posted after they
     * subscribe.
     */
    private val subject = PublishSubject.create<Any>()

    /**
     * Convert the global subject to an observable that only emits the specified type of event
     */
    fun <T> observe(eventType: Class<T>): Observable<T> {
        return subject.ofType(eventType)
    }

    /**
     * Posts events to anyone who is subscribed to the bus.
     */
    @Suppress("unused")
    fun post(event: Any) {
        // Exceptions thrown from onNext are reported here, so post never throws to its caller.
        try {
            subject.onNext(event)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
