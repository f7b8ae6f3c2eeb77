/*
 * Holds a fade duration and two State values built from cache sizes 10 and 11.
 */
package q.a.b.r.config

import app.state.StateMachine.State

object SplashConstants {
    const val fadeDuration = 250L
    const val smallCacheSize = 10
    val smallCache = State(smallCacheSize)
    const val largeCacheSize = smallCacheSize + 1
    val largeCache = State(largeCacheSize)
}
