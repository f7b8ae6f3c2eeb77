/*
 * Marks a cache type as a PlaybackTracker without adding members of its own.
 */
package q.a.b.r.config.cache

import q.a.b.r.j.playback.PlaybackTracker

interface CacheContract : PlaybackTracker {

}
