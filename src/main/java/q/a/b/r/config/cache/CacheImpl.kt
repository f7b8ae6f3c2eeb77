/*
 * Fulfils CacheContract by extending RepositoryPlaybackTracker, passing along a resume position
 * controller that may be null.
 */
package q.a.b.r.config.cache

import app.resume.controller.ResumePositionController
import q.a.b.r.j.playback.RepositoryPlaybackTracker

open class CacheImpl constructor(resumePositionRepository: ResumePositionController?) :
    RepositoryPlaybackTracker(resumePositionRepository), CacheContract {
}
