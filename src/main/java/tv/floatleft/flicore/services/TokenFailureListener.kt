package tv.floatleft.flicore.services

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import tv.floatleft.flicore.utils.logging.logPrint

object TokenFailureListener : OnFailureListener {

    override fun onFailure(it: Exception) {
        // A null message logs nothing, since the call is skipped.
        it.message?.logPrint("FirebaseService", Log.ERROR)
    }
}
