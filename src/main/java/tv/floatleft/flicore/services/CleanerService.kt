package tv.floatleft.flicore.services

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import app.base.MainApplication
import app.analytics.FliAnalytics
import tv.floatleft.flicore.data.domain.MediaItem
import tv.floatleft.flicore.utils.extensions.os.handler.delay.DelayedRunner
import tv.floatleft.flicore.utils.logging.logPrint

class CleanerService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        "Service Destroyed".logPrint(TAG)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        "Service Started".logPrint(TAG)
        // If the process is killed, the system does not restart this service on its own.
        return Service.START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        "Task Removed".logPrint(TAG)
        // With as?, a non-MainApplication leaves app null, so the config calls are skipped but the
        // tracked item is still cleared.
        val app = application as? MainApplication
        // The item is handed to clientConfig before setTrackedItem(null) runs, so it is read
        // first.
        if (FliAnalytics.instance.trackingAdapter != null) {
            app?.clientConfig?.setContent(
                FliAnalytics.instance.trackingAdapter as
                    MediaItem
            )
            app?.appConfig?.prepare()
            FliAnalytics.instance.setTrackedItem(null)
        }
        // Stop the service shortly after the task is gone
        DelayedRunner.runDelayed(Handler(), 3000, { this.stopSelf() })
    }

    companion object {
        const val TAG = "CleanerService"
    }
}
