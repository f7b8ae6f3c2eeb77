/*
 * Logs the message of a failed Firebase instance-ID request at error level; an exception with no
 * message logs nothing.
 */
package tv.floatleft.flicore.services

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import app.logging.logfli

object TokenFailureListener : OnFailureListener {

    override fun onFailure(it: Exception) {
        it.message?.logfli("FirebaseService", Log.ERROR)
    }
}
