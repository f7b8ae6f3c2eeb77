/*
 * Logs the result of a Firebase instance-ID request: the exception when the task failed or the
 * token is null or empty (a null exception logs as "null"), otherwise the token.
 */
package tv.floatleft.flicore.services

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult
import app.logging.logfli

object TokenCompleteListener : OnCompleteListener<InstanceIdResult> {

    override fun onComplete(task: Task<InstanceIdResult>) {
        if (!task.isSuccessful || task.result?.token.isNullOrEmpty()) {
            task.exception.toString().logfli("FirebaseService", Log.ERROR)
        } else {
            "Registered Token ID: ${task.result?.token}".logfli("FirebaseService")
        }
    }
}
