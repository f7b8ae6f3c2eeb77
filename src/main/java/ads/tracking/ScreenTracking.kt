/*
 * Adds a helper that builds a screen-view event, attaches the optional card as its session, and
 * passes it to track.
 */
package ads.tracking

import app.analytics.event.EventListener2
import app.analytics.event.ScreenViewEvent
import app.video.model.Card

fun EventListener2.trackScreenView(pageTitle: String, pagePath: String, card: Card? = null) {
    track(ScreenViewEvent(pageTitle, pagePath).apply {
        this.session = card
    })
}
