/*
 * Sorts a list of Tracking entries into one mutable URL list per playback event name, so callers
 * can fire the URLs for a given event. The constructor does the sorting once. merge then appends
 * another instance's lists onto this one, which combines events from several sources. Every list
 * is a public var that callers may reassign or edit.
 */
package app.video.model

import app.net.AppBase
import tv.floatleft.flicore.data.domain.Tracking

class TrackingEvents2(list: List<Tracking?>? = emptyList()) : AppBase() {
    /**
     * The constructor never fills impressions or clickTracking, so only merge or outside code puts
     * URLs in them.
     */
    var impressions = mutableListOf<String>()

    var clickTracking = mutableListOf<String>()

    var creativeView = mutableListOf<String>()
    var start = mutableListOf<String>()
    var firstQuartile = mutableListOf<String>()
    var midpoint = mutableListOf<String>()
    var thirdQuartile = mutableListOf<String>()
    var complete = mutableListOf<String>()
    var skip = mutableListOf<String>()
    var close = mutableListOf<String>()
    var pause = mutableListOf<String>()
    var resume = mutableListOf<String>()
    var rewind = mutableListOf<String>()
    var mute = mutableListOf<String>()
    var unmute = mutableListOf<String>()
    var fullscreen = mutableListOf<String>()
    var exitFullscreen = mutableListOf<String>()
    /**
     * Despite its name, allEvents gets only the expand-type events (adExpand, expand,
     * playerExpand) from the constructor, plus whatever merge adds.
     */
    var allEvents = mutableListOf<String>()

    var collapse = mutableListOf<String>()

    var acceptInvitation = mutableListOf<String>()

    init {
        // A null list leaves every list empty. Null entries are skipped without error, and so are
        // entries whose url() or event is null.
        list?.forEach { tracking ->
            val event = tracking?.event
            tracking?.url()?.also { url ->
                event?.also {
                    // Names are matched exactly and case-sensitively, and names no block matches
                    // are dropped. No name appears in more than one block, so each URL lands in at
                    // most one list. For example, event "closeLinear" with URL U adds U to close
                    // only.
                    when (it) {
                        "creativeView" -> creativeView.add(url)
                        "start" -> start.add(url)
                        "firstQuartile" -> firstQuartile.add(url)
                        "midpoint" -> midpoint.add(url)
                        "thirdQuartile" -> thirdQuartile.add(url)
                        "complete" -> complete.add(url)
                        "skip" -> skip.add(url)
                        "close", "closeLinear" -> close.add(url)
                        "pause" -> pause.add(url)
                        "resume" -> resume.add(url)
                        "rewind" -> rewind.add(url)
                        "mute" -> mute.add(url)
                        "unmute" -> unmute.add(url)
                        "fullscreen" -> fullscreen.add(url)
                        "exitFullscreen" -> exitFullscreen.add(url)
                        "acceptInvitation", "acceptInvitationLinear" -> acceptInvitation.add(url)
                        else -> {}
                    }
                    // the expand events are collected in allEvents
                    when (it) {
                        "adExpand", "expand", "playerExpand" -> allEvents.add(url)
                        else -> {}
                    }
                    when (it) {
                        "adCollapse", "collapse", "playerCollapse" -> collapse.add(url)
                        else -> {}
                    }
                }

            }
        }
    }

    /**
     * Appends the other instance's URLs after this one's, list by list, and keeps duplicates.
     */
    fun merge(trackingEvents: TrackingEvents2) {
        impressions.addAll(trackingEvents.impressions)
        clickTracking.addAll(trackingEvents.clickTracking)
        creativeView.addAll(trackingEvents.creativeView)
        start.addAll(trackingEvents.start)
        firstQuartile.addAll(trackingEvents.firstQuartile)
        midpoint.addAll(trackingEvents.midpoint)
        thirdQuartile.addAll(trackingEvents.thirdQuartile)
        complete.addAll(trackingEvents.complete)
        skip.addAll(trackingEvents.skip)
        close.addAll(trackingEvents.close)
        pause.addAll(trackingEvents.pause)
        resume.addAll(trackingEvents.resume)
        rewind.addAll(trackingEvents.rewind)
        mute.addAll(trackingEvents.mute)
        unmute.addAll(trackingEvents.unmute)
        fullscreen.addAll(trackingEvents.fullscreen)
        exitFullscreen.addAll(trackingEvents.exitFullscreen)
        allEvents.addAll(trackingEvents.allEvents)
        collapse.addAll(trackingEvents.collapse)
        acceptInvitation.addAll(trackingEvents.acceptInvitation)
    }

}
