/*
 * Wraps a PlayerControl and forwards every member of that interface to it through Kotlin
 * delegation. The create factory wires in a SimpleExoPlayerAdapter built from the context and
 * tracker, so exoPlayer returns a player only when the wrapped adapter is of that type.
 */
package app.player.control

import android.content.Context

import com.google.android.exoplayer2.SimpleExoPlayer

import app.analytics.PlayerTracker
import app.player.exo.SimpleExoPlayerAdapter

class DelegatingPlayer(
    private val adapter: PlayerControl,
    private val options: PlayerTracker?
) :
    PlayerControl by adapter {

    /**
     * A null result means the wrapped adapter is not a SimpleExoPlayerAdapter.
     */
    val exoPlayer: SimpleExoPlayer? get() = (adapter as? SimpleExoPlayerAdapter)?.player

    companion object {
        fun create(ctx: Context, tracker: PlayerTracker?): DelegatingPlayer {
            return DelegatingPlayer(
                SimpleExoPlayerAdapter(ctx, tracker),
                tracker
            )
        }
    }
}
