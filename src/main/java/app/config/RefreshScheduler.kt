/*
 * Supplies the state behind Scheduler for config refreshes: a Handler on the creating thread's
 * Looper, a no-op initial task, keyed callbacks, and false flags.
 */
package app.config

import android.os.Handler
import app.callback.Scheduler
import tv.floatleft.flicore.config.FLIConfigModel

class RefreshScheduler : Scheduler<FLIConfigModel> {
    override val tag = "FLIConfigRefreshScheduler"
    override val handler = Handler()
    override var task = Runnable {}
    override var callbacks = mutableMapOf<String, (FLIConfigModel) -> Unit>()
    override var stopped = false
    override var active = false
}
