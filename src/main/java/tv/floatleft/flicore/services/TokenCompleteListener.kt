package tv.floatleft.flicore.services

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult
import tv.floatleft.flicore.utils.logging.logPrint

object TokenCompleteListener : OnCompleteListener<InstanceIdResult> {

    override fun onComplete(task: Task<InstanceIdResult>) {
        // A successful task with a null or empty value also lands here, where exception may be
        // null and logs as "null".
        if (!task.isSuccessful || task.result?.a().isNullOrEmpty()) {
            task.exception.toString().logPrint("FirebaseService", Log.ERROR)
        } else {
            "Registered Token ID: ${task.result?.a()}".logPrint("FirebaseService")
        }
    }
}
