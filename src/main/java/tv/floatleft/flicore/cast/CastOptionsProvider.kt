/*
 * Builds the Cast framework configuration: which receiver application to connect to, and which
 * activity the media notification and the expanded controller open. Both of these point to the
 * same ExpandedControlsActivity.
 */
package tv.floatleft.flicore.cast

import android.content.Context
import app.R
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions

class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        val receiverId = if (!context.getString(R.string.chromecast_receiver_id).isNullOrBlank())
            context.getString(R.string.chromecast_receiver_id)
        else
            "CC1AD845"
        val notificationOptions = NotificationOptions.Builder()
                .setTargetActivityClassName(ExpandedControlsActivity::class.java.name)
                .build()
        val mediaOptions = CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity::class.java.name)
                .build()

        return CastOptions.Builder()
                .setReceiverApplicationId(receiverId)
                .setCastMediaOptions(mediaOptions)
                .build()
    }

    /**
     * Returning null adds no extra session providers, so only the framework's default provider is
     * used.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        return null
    }
}
