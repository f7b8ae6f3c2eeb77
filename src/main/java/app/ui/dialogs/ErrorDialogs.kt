/*
 * Extension helpers for magellan screens (aliased p) that build overlay dialogs, attach button and
 * dismiss actions, and show them through the screen's BaseActivity. Error dialogs go through
 * displayErrorDialog, which first sets the configured orientation. Other dialogs use
 * displayDialog, which does not. closeApp, closeScreen and openUrl return lambdas, so nothing
 * happens until a button or dismissal invokes them. The accessors reach application services
 * through the activity, and each one is null when the activity is not a BaseActivity.
 */
package app.ui.dialogs

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.ViewGroup
import q.a.b.auth.AuthService
import app.base.MainApplication
import app.R
import app.config.itemsConfig
import app.resume.controller.ResumePositionController
import app.ui.base.BaseActivity
import q.a.b.r.j.playback.DeviceLimitError
import q.a.b.r.j.playback.GenericPlaybackError
import q.a.b.r.j.playback.TransmissionLimitError
import q.a.b.r.j.playback.VideoUnavailableError
import app.ui.overlay.OverlayDialog
import app.ui.overlay.buildAuthError
import app.ui.overlay.buildAuthorizationError
import app.ui.overlay.buildContentError
import app.ui.overlay.buildFavoriteDialog
import app.ui.overlay.buildNetworkError
import app.ui.overlay.buildResumeDialog
import app.ui.overlay.buildServiceError
import app.ui.overlay.buildUpdateDialog
import app.ui.overlay.buildVideoError
import app.video.model.Card
import app.video.model.MediaService
import com.wealthfront.magellan.Screen as p
import com.wealthfront.magellan.ScreenView as s
import retrofit2.HttpException

/**
 * The same action is attached to the retry button and to dismissal, so dismissing the dialog also
 * retries.
 */
fun <T> p<T>.showRetryableNetworkError(action: (() -> Unit)? = null)
                                  where T : ViewGroup, T : s<*> {

    buildNetworkError(activity)
            .withPositiveButtonText(activity.resources.getString(R.string.error_retry))
            .withPositiveButtonAction(action)
            .withDismissAction(action)
            .let(this::displayErrorDialog)
}

/**
 * Retry or dismissal runs the action, while the negative button closes the app.
 */
fun <T> p<T>.showRetryableServiceError(action: (() -> Unit)? = null)
                              where T : ViewGroup, T : s<*> {

    buildServiceError(activity)
            .withPositiveButtonText(activity.resources.getString(R.string.error_retry))
            .withPositiveButtonAction(action)
            .withNegativeButtonText(activity.resources.getString(R.string.close_button))
            .withNegativeButtonAction(closeApp())
            .withDismissAction(action)
            .let(this::displayErrorDialog)
}

/**
 * The action runs on OK or on dismissal.
 */
fun <T> p<T>.showServiceError(action: (() -> Unit)? = null)
                              where T : ViewGroup, T : s<*> {

    buildServiceError(activity)
            .withPositiveButtonText(activity.resources.getString(R.string.error_ok))
            .withPositiveButtonAction(action)
            .withDismissAction(action)
            .let(this::displayErrorDialog)
}

/**
 * Uses the builder's own button text and attaches no dismiss action.
 */
fun <T> p<T>.showUpdateDialog(action: (() -> Unit)? = null)
                              where T : ViewGroup, T : s<*> {

    buildUpdateDialog(activity)
            .withPositiveButtonAction(action)
            .let(this::displayDialog)
}

/**
 * The action is attached only to dismissal, not to the OK button.
 */
fun <T> p<T>.showVideoAuthError(msg: String, action: (() -> Unit)? = null)
                                  where T : ViewGroup, T : s<*> {

    buildAuthorizationError(activity)
            .withMessage(msg)
            .withPositiveButtonText(activity.resources.getString(R.string.error_ok))
            .withDismissAction(action)
            .let(this::displayErrorDialog)
}

// Used by the video screen (playback area): a title that needs a signed-in user; the action runs
// when the dialog is confirmed or dismissed.
fun <T> p<T>.showLoginRequiredDialog(action: (() -> Unit)? = null)
                                  where T : ViewGroup, T : s<*> {

    buildAuthError(activity, activity.resources.getString(R.string.login_required_message))
            .withPositiveButtonText(activity.resources.getString(R.string.error_ok))
            .withPositiveButtonAction(action)
            .withDismissAction(action)
            .let(this::displayErrorDialog)
}

/**
 * The caller's action runs before finishAffinity. If the activity is not a BaseActivity, only the
 * action runs.
 */
fun <T> p<T>.closeApp(action: (() -> Unit)? = null)
                              : () -> Unit where T : ViewGroup, T : s<*> = {
    action?.invoke()
    baseActivity?.finishAffinity()
}

/**
 * The caller's action runs first. If goBack throws, the app is closed instead.
 */
fun <T> p<T>.closeScreen(action: (() -> Unit)? = null)
                              : () -> Unit where T : ViewGroup, T : s<*> = {
    action?.invoke()
    try {
        navigator.goBack()
    } catch (e: Exception) {
        // Called without an action, so the caller's action is not run twice.
        closeApp().invoke()
    }
}

/**
 * Nothing is shown when the activity is not a BaseActivity.
 */
fun <T> p<T>.displayDialog(dialog: OverlayDialog)
                              where T : ViewGroup, T : s<*> {
    baseActivity?.showDialog(dialog)
}

fun <T> p<T>.displayErrorDialog(dialog: OverlayDialog)
                                      where T : ViewGroup, T : s<*> {

    // Lock the screen to the configured orientation before showing the error
    when (itemsConfig.errorOrientation) {
        "portrait" -> baseActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        "landscape" -> baseActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else -> {}
    }

    // Any other errorOrientation value leaves the requested orientation as it was.
    baseActivity?.showDialog(dialog)
}

/**
 * Reads clientConfig from the application, so it is null whenever baseApplication is null.
 */
val <T> p<T>.authenticator: AuthService? where T : ViewGroup, T : s<*>
    get() = baseApplication?.clientConfig

fun <T> p<T>.getAuthorizationErrorMessage(error: Throwable)
                                      : String where T : ViewGroup, T : s<*> {

    // Known playback error types take priority. A GenericPlaybackError with a null message falls
    // through to the later checks.
    var authErrorMessage =
        when(error) {
            is GenericPlaybackError -> error.message
            is VideoUnavailableError -> activity.getString(R.string.geo_restricted_error_msg)
            is DeviceLimitError -> activity.getString(R.string.max_registered_devices_error_msg)
            is TransmissionLimitError -> activity.getString(R.string.max_concurrent_stream_error_msg)
            else -> null
        }

    // The status is checked only when no message was found above and the error is an
    // HttpException. For example, a 403 response gives video_error_msg, while a 302 response or a
    // null response leaves the message unset.
    if (authErrorMessage == null && error is HttpException) {
        error.response()?.code()?.let { code ->
            if (code >= 400) {
                authErrorMessage = activity.getString(R.string.video_error_msg)
            }
        }
    }

    if (authErrorMessage == null) {
        // This is the final fallback, so it also covers HttpExceptions with a status below 400.
        authErrorMessage = activity.getString(R.string.authorization_error_msg)
    }

    // This cannot fail, because the previous step always assigns a non-null string.
    return authErrorMessage!!

}


/** The app's own application object, which outlives the screen (unlike baseApplication). */
val <T> p<T>.application: MainApplication? where T : ViewGroup, T : s<*>
    get() = MainApplication.instance

/**
 * The safe cast gives null for any other activity type, and every accessor below depends on it.
 */
val <T> p<T>.baseActivity: BaseActivity? where T : ViewGroup, T : s<*>
    get() = activity as? BaseActivity

val <T> p<T>.baseApplication: MainApplication? where T : ViewGroup, T : s<*>
    get() = baseActivity?.mainApplication

/**
 * The repository comes from the application's session.
 */
val <T> p<T>.contentRepository: MediaService? where T : ViewGroup, T : s<*>
    get() = baseApplication?.session

/**
 * The resume position controller comes from the application's eventTracker.
 */
val <T> p<T>.resumePositionRepository: ResumePositionController? where T : ViewGroup, T : s<*>
    get() = baseApplication?.eventTracker

/**
 * The returned lambda runs the action, then opens the URL with ACTION_VIEW. A null URL only runs
 * the action.
 */
fun <T> p<T>.openUrl(url: String?, action: (() -> Unit)? = null)
                                          : () -> Unit where T : ViewGroup, T : s<*> = {

        action?.invoke()
        url?.let {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity.startActivity(intent)
        }
}

fun <T> p<T>.showAuthError(errorMessage: String="", action: (() -> Unit)? = null)
                              where T : ViewGroup, T : s<*> {

    buildAuthError(activity, errorMessage)
            .withPositiveButtonText(activity.resources.getString(R.string.error_ok))
            .withPositiveButtonAction(action)
            .withDismissAction(action)
            .let(this::displayErrorDialog)
}

fun <T> p<T>.showContentError(action: (() -> Unit)? = null)
                              where T : ViewGroup, T : s<*> {

    // The action runs only on dismissal.
    buildContentError(activity)
            .withPositiveButtonText(activity.resources.getString(R.string.error_ok))
            .withDismissAction(action)
            .let(this::displayErrorDialog)
}

fun <T> p<T>.showContentOrNetworkError()
                                where T : ViewGroup, T : s<*> {

    // Nothing is shown when the base application is unavailable.
    baseApplication?.let {
        when {
            // Debuggable builds show the content error, and dismissing it leaves the screen. Other
            // builds show a network error with no action.
            it.isDebuggable() -> showContentError(action = closeScreen())
            else -> showNetworkError()
        }
    }
}

fun <T> p<T>.showFatalVideoError(action: (() -> Unit)? = null)
                                      where T : ViewGroup, T : s<*> {

    buildVideoError(activity)
            .withPositiveButtonText(activity.resources.getString(R.string.error_ok))
            .withDismissAction(action)
            .let(this::displayErrorDialog)
}

fun <T> p<T>.showFavoritesDialog(
        card: Card?, isFavorite: Boolean, callback: ((Boolean) -> Unit)? = null,
        action: (() -> Unit)? = null)
                                        where T : ViewGroup, T : s<*> {

    // The positive label is hard-coded: "Add" when not yet a favorite, "Remove" otherwise. The
    // buttons report true or false to the callback, and dismissal runs the action.
    buildFavoriteDialog(activity, isFavorite, card)
            .withPositiveButtonText(if (!isFavorite) "Add" else "Remove")
            .withPositiveButtonAction { callback?.invoke(true) }
            .withNegativeButtonAction { callback?.invoke(false) }
            .withDismissAction(action)
            .let(this::displayDialog)
}

fun <T> p<T>.showNetworkError(action: (() -> Unit)? = null)
                              where T : ViewGroup, T : s<*> {

    // The action runs only on dismissal.
    buildNetworkError(activity)
            .withPositiveButtonText(activity.resources.getString(R.string.error_ok))
            .withDismissAction(action)
            .let(this::displayErrorDialog)
}

fun <T> p<T>.showResumePlaybackDialog(
        callback: ((Boolean) -> Unit)? = null, action: (() -> Unit)? = null)
                                        : Unit where T : ViewGroup, T : s<*> {

    // The callback receives true to resume and false to cancel, and dismissal runs only the
    // action.
    buildResumeDialog(activity)
            .withPositiveButtonText(activity.resources.getString(R.string.resume_confirm))
            .withPositiveButtonAction { callback?.invoke(true) }
            .withNegativeButtonText(activity.resources.getString(R.string.resume_cancel))
            .withNegativeButtonAction { callback?.invoke(false) }
            .withDismissAction(action)
            .let(this::displayDialog)
}

// Favorites (A3 browse): a signed-out user is sent to the account screen to sign in, in the
// favorites screen's place, so BACK leaves to the screen before. Posted, because the favorites
// screen asks while it is still being shown, and magellan refuses a navigation inside another.
fun com.wealthfront.magellan.Navigator.showLoginScreen() {
    // The Handler is bound to the main looper, so the replace also runs on the main thread when
    // the caller is on another thread.
    android.os.Handler(android.os.Looper.getMainLooper()).post { replace(tv.floatleft.flicore.ui.account.AccountScreen()) }
}
