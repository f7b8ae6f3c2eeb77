/*
 * Runs a Play Core in-app update for one activity. startUpdateFlow skips work when the updater is
 * disabled or the stored reminder time has not passed; otherwise it fetches update info, picks
 * IMMEDIATE or FLEXIBLE from staleness days, registers the install listener, launches the flow and
 * stores the next allowed check time. The hosting activity must forward its results to
 * onActivityResult, which resumes the install check, restarts a cancelled IMMEDIATE flow, or
 * reports failure. The install listener and onActivityResult share updateType, the listener
 * instance and the snackbarShown gate.
 */
package app.common

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.base.AppResources
import app.config.getUpdaterConfig
import app.logging.logPrint
import app.logging.logWithLevel
import app.net.Preferences
import app.ads.util.getResourceColor
import app.ads.util.getResourceString
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class InAppUpdater(private val appContext: Context) {

    /**
     * The cast runs at construction, so passing a non-Activity context throws ClassCastException
     * immediately.
     */
    private val activity = appContext as Activity

    /**
     * The lookup is deferred until the first snackbar, so the container only needs to exist by
     * then.
     */
    private val rootView by lazy {
        activity.findViewById<FrameLayout>(AppResources.ViewIds.rootContainer)
    }

    private val appUpdateManager by lazy { AppUpdateManagerFactory.create(activity) }

    /**
     * Held as one lazy instance so every registerListener and unregisterListener call refers to
     * the same object.
     */
    private val installStateListener by lazy {
        object : InstallStateUpdatedListener {
            override fun onStateUpdate(state: InstallState) {
                // Status 11 shows the success snackbar; status 4, FAILED and CANCELED end
                // listening; any other status is only logged.
                if ((state.installStatus()) == 11) {
                    showDownloadSnackbar(true)
                } else if (state.installStatus() == 4 || state.installStatus() == InstallStatus.FAILED ||
                        state.installStatus() == InstallStatus.CANCELED) {
                    appUpdateManager.unregisterListener(this)
                } else logWithLevel(state.installStatus(),  TAG)

            }
        }
    }

    /**
     * Kept between startUpdateFlow and onActivityResult so a cancelled IMMEDIATE flow can be
     * relaunched; null until an update is found.
     */
    private var updateType: Int? = null
    /**
     * Starts at 0 and keeps its previous value whenever update info reports no staleness.
     */
    private var stalenessDays: Int = 0

    fun startUpdateFlow() {
        // The comparison is strict: after OncePerDay stores today's 23:59:59, every call that day
        // returns here, while a stored 0 lets any call through.
        if (!getUpdaterConfig().enabled ||
                (Date().time <= Preferences(appContext).storedLong)) {
            return
        }
        appUpdateManager.appUpdateInfo.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(appUpdateInfo: AppUpdateInfo) {

                appUpdateInfo.clientVersionStalenessDays()?.let {
                    stalenessDays = it
                }

                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {

                    try {
                        // With maxWaitDaysToForceUpdate 7, staleness 7 or more gives IMMEDIATE and
                        // staleness 3 gives FLEXIBLE.
                        updateType = if (getUpdaterConfig().maxWaitDaysToForceUpdate <= stalenessDays) {
                            AppUpdateType.IMMEDIATE
                        } else {
                            AppUpdateType.FLEXIBLE
                        }

                        // Registered before launching so progress from this flow reaches the
                        // listener; the catch below unregisters it if the launch throws.
                        appUpdateManager.registerListener(installStateListener)
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType!!,
                                activity, UPDATE_REQUEST_CODE)

                        // Runs only after a successful launch; OncePerDay formats today with the
                        // literal time 23:59:59 and parses it back, deferring the next check to
                        // tomorrow, while any other reminder type stores the current time.
                        Preferences(appContext).storedLong = (
                                if (getUpdaterConfig().remindersType == ReminderType.OncePerDay) {
                                    Timestamp.valueOf(SimpleDateFormat("yyyy-MM-dd 23:59:59",
                                            Locale.getDefault()).format(Date().time)).time
                                } else {
                                    Date().time
                                }
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        appUpdateManager.unregisterListener(installStateListener)
                        e.printStackTrace()
                    }
                }
            }
        }).addOnFailureListener(object : OnFailureListener {
            override fun onFailure(e: Exception) {
                // Resetting to 0 keeps a failed lookup from blocking the next call.
                Preferences(appContext).storedLong = 0
                e.message?.let { logPrint(it, TAG, 6) }
            }
        })
    }

    /**
     * Ignores results when the updater is disabled or the request code differs.
     */
    fun onActivityResult(requestCode: Int, responseCode: Int) {
        if (getUpdaterConfig().enabled && requestCode == UPDATE_REQUEST_CODE) {
            if (responseCode == Activity.RESULT_OK) {
                resumeInstallCheck()
            } else if (responseCode == Activity.RESULT_CANCELED) {
                appUpdateManager.unregisterListener(installStateListener)
                if (updateType == AppUpdateType.IMMEDIATE) {
                    // The restart still passes the reminder guard, so with OncePerDay the stored
                    // end-of-day time makes it return without showing the flow again.
                    startUpdateFlow()
                }

            } else {
                appUpdateManager.unregisterListener(installStateListener)
                // Any result code other than OK or CANCELED is treated as a failed download.
                showDownloadSnackbar(false)
            }
        }
    }

    /**
     * Shows the install prompt only when update info reports DOWNLOADED; a failed lookup is not
     * handled here.
     */
    fun resumeInstallCheck() {
        if (getUpdaterConfig().enabled) {
            appUpdateManager.appUpdateInfo.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
                override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
                    val flexAllowed = appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED
                    if (flexAllowed) {
                        showDownloadSnackbar(true)
                    }
                }
            })
        }
    }

    /**
     * Set when a snackbar appears and cleared only by its action, so indefinite snackbars never
     * stack.
     */
    private var snackbarShown = false

    private fun showDownloadSnackbar(flexAllowed: Boolean) {
        if (!snackbarShown) {
            snackbarShown = true
            // The prefix selects the resources by name, for example update_download_msg_success
            // versus update_download_msg_fail.
            val msgTypePrefix = if (flexAllowed) "success" else "fail"
            Snackbar.make(rootView,
                    "update_download_msg_${msgTypePrefix}".getResourceString(
                            appContext), Snackbar.LENGTH_INDEFINITE)
                    .setTextColor(ContextCompat.getColor(appContext,
                            AppResources.ColorIds.snackBar_text_color))
                    .setActionTextColor("snackBar_text_action_color_${msgTypePrefix}".getResourceColor(
                            appContext))
                    .setBackgroundTint(ContextCompat.getColor(appContext,
                            AppResources.ColorIds.snackBar_background_color))
                    .setAction("update_download_action_${msgTypePrefix}".getResourceString(
                            appContext)) {
                        // Only the success action installs the downloaded update; the failure
                        // action just dismisses and clears the gate.
                        if (flexAllowed) {
                            appUpdateManager.completeUpdate()
                        }
                        snackbarShown = false
                    }.show()
        }
    }

    /**
     * Only OncePerDay changes the stored reminder time; any other value stores the current time.
     */
    enum class ReminderType {
        OncePerDay,
        OnEveryLaunch,
    }

    companion object {
        /**
         * Passed to startUpdateFlowForResult and matched in onActivityResult to pick out this
         * flow's result.
         */
        const val UPDATE_REQUEST_CODE = 2009
        const val TAG = "AppUpdater"
    }
}
