/*
 * Process-wide mutable holder for the current provider and its id, each set separately.
 */
package q.a.b.auth

import app.video.model.MvpdProvider

object ProviderState {
    var providerId: String? = null
    var provider: MvpdProvider? = null
}
