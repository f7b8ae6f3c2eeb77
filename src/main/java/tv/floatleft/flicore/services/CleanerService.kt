/*
 * Started service that acts when the app's task is removed: it hands the analytics adapter's
 * pending media item to the client config, prepares the app config, clears the item, then stops
 * itself three seconds later.
 */
package tv.floatleft.flicore.services

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import app.base.MainApplication
import app.analytics.FliAnalytics
import app.video.model.ContentItem2
import app.logging.logfli

class CleanerService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        "Service Destroyed".logfli(TAG)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        "Service Started".logfli(TAG)
        // Not sticky, so the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        "Task Removed".logfli(TAG)
        // The cast gives null for any other Application type; the safe calls then skip the
        // hand-off, but the item is still cleared.
        val app = application as? MainApplication
        // The item is handed to clientConfig before it is cleared, so it is read
        // first.
        if (FliAnalytics.configAdapter.mediaItem != null) {
            app?.clientConfig?.setContent(
                FliAnalytics.configAdapter.mediaItem as
                    ContentItem2
            )
            app?.appConfig?.prepare()
            FliAnalytics.configAdapter.mediaItem = null
        }
        // Stop the service shortly after the task is gone
        Handler().postDelayed({ this.stopSelf() }, 3000)
    }

    companion object {
        const val TAG = "CleanerService"
    }
}
