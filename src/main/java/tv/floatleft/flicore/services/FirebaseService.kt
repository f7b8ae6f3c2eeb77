/*
 * Shows each Firebase Cloud Messaging push as a notification and can set up Firebase from theme
 * configuration. On each message it fetches the notification manager, creates the channel on
 * Android O and later, loads a large icon through Glide, attaches a tap intent that opens
 * MobileActivity, posts the notification and then releases the Glide requests. initializeFirebase
 * builds FirebaseApp options from themeConfig.firebase once per process and then requests the
 * instance token, whose result the listener objects only log.
 */
package tv.floatleft.flicore.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Random
import java.util.concurrent.ExecutionException
import app.base.AppResources
import app.config.themeConfig
import tv.floatleft.flicore.ui.MobileActivity
import app.common.DeviceInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import app.logging.logfli

class FirebaseService : FirebaseMessagingService() {

    /**
     * Assigned at the start of onMessageReceived; createNotificationChannel reads it, so it must
     * run after that assignment.
     */
    lateinit var notifyManager: NotificationManager

    /**
     * The sound, vibration and light settings apply only below Android O; from O on, the channel's
     * settings govern instead.
     */
    private fun getNotifyBuilder() = NotificationCompat.Builder(this, CHANNEL_ID)
        .setSmallIcon(AppResources.mipmap.ic_launcher)
        .setAutoCancel(true)
        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        .setVibrate(longArrayOf(200, 600, 200, 600))
        .setLights(Color.BLUE, 1000, 1000)

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        // The id and the visible name are both CHANNEL_ID. Creating a channel that already exists
        // does not change its importance, so repeating this on every message leaves the first
        // settings in place.
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_ID,
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "All notifications"
            enableLights(true)
            lightColor = Color.BLUE
            enableVibration(true)
        }
        notifyManager.createNotificationChannel(channel)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        notifyManager =
            this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
        // Holds every Glide request so that each can be cleared after the notification is posted.
        val targets = mutableListOf<FutureTarget<Bitmap>>()
        getNotifyBuilder()
            .setContentTitle(remoteMessage.notification?.title)
            .setContentText(remoteMessage.notification?.body).apply {
                val glide = Glide.with(baseContext).asBitmap().skipMemoryCache(true)
                // An empty image URL counts as absent, so the app logo, requested at 100 by 100
                // pixels, becomes the large icon.
                when (val icon = remoteMessage.notification?.imageUrl?.takeIf { it.toString() != "" }) {
                    null -> {
                        setLargeIcon(glide.load(AppResources.drawable.overhang_logo).submit(100, 100).also { targets.add(it) }.get())
                    }
                    else -> {
                        try {
                            // get() blocks until the image loads; FCM calls onMessageReceived off
                            // the main thread, where blocking is allowed.
                            val bitmap = glide.load(icon).submit().also { targets.add(it) }.get()
                            setLargeIcon(bitmap)
                            // With bigLargeIcon(null) the large icon is hidden in the expanded
                            // view, so the picture is not shown twice.
                            val bmpStyle = NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap)
                                .bigLargeIcon(null)
                            setStyle(bmpStyle)
                        } catch (e: ExecutionException) {
                            "Notification image could not be loaded".logfli(TAG, Log.WARN)
                        }
                    }
                }
            }.run {
                val intent = Intent(this@FirebaseService, MobileActivity::class.java).apply {
                    // If MobileActivity is already in the task, the activities above it are cleared.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
                // PendingIntent.
                val pendingIntent =
                    PendingIntent.getActivity(this@FirebaseService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                setContentIntent(pendingIntent)
                // A random id below 60000 keeps pushes as separate notifications; two pushes that
                // draw the same id replace each other.
                val notifyId = Random().nextInt(60000)
                notifyManager.notify(notifyId, build())
                targets.forEach { Glide.with(baseContext).clear(it) }
            }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        String.format("Registered FCM Token ID: %s", token).logfli("FirebaseService", Log.INFO)
    }

    /**
     * Does nothing when Firebase is disabled or an app already exists, and only logs an error on
     * Fire OS. A null projectId, applicationId or apiKey throws at the !! operator.
     */
    fun initializeFirebase(context: Context) {
        if (themeConfig.firebase.enabled) {
            if (!DeviceInfo.isFireOs(context)) {
                if (FirebaseApp.getApps(context).isEmpty()) {
                    with(themeConfig.firebase) {
                        FirebaseOptions.Builder()
                            .setProjectId(projectId!!)
                            .setDatabaseUrl(databaseUrl)
                            .setStorageBucket(storageBucket)
                            .setGcmSenderId(gcmSenderId)
                            .setApplicationId(applicationId!!)
                            .setApiKey(apiKey!!)
                            .setGaTrackingId(gaTrackingId)
                            .build()
                    }.let {
                        FirebaseApp.initializeApp(context, it)
                        retrieveToken()
                    }
                }
            } else {
                "Firebase Service is not available for Amazon Devices".logfli("FirebaseService", Log.ERROR)
            }
        }
    }

    /**
     * On failure both listeners fire, so one error is logged twice.
     */
    fun retrieveToken() {
        val fireToken = FirebaseInstanceId.getInstance()
        fireToken
            .getInstanceId()
            .addOnCompleteListener(TokenCompleteListener)
            .addOnFailureListener(TokenFailureListener)
    }

    companion object {

        const val CHANNEL_ID = "General"
        const val TAG = "FirebaseService"
    }
}
