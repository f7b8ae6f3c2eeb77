/*
 * Factory functions that build preset OverlayDialog instances for errors, confirmations,
 * countdown, success and update prompts. Each one creates a dialog from a layout resource and then
 * chains the with* setters to fill in the title, message, button texts or footer, mostly from
 * string resources. The error presets start from buildGenericError, which supplies the error
 * layout and the OK button, and then add their own title and message. Presets that take a nullable
 * Context read every string through safe calls, so a missing context passes null texts to the
 * setters; presets that take a non-null Context read resources directly.
 */
package app.ui.overlay

import android.content.Context
import app.R
import app.base.AppResources
import app.config.getAppInfo
import app.video.model.Card

/**
 * The default layout is confirm_dialog; buildResumeDialog and buildStillWatchingDialog rely on
 * this default, while other presets name their own layout.
 */
fun createDialog(context: Context?, layout: Int = AppResources.Layout.confirm_dialog): OverlayDialog {
	return OverlayDialog(context, layoutResId = layout)
}

fun buildAuthError(ctx: Context, errorMessage: String): OverlayDialog {
	// A blank message, such as "" or "  ", is replaced by the auth_error_msg string, so the dialog
	// never shows an empty body.
	val fixedErrorMessage = if (errorMessage.isBlank()) ctx.resources.getString(AppResources.StringIds.auth_error_msg) else errorMessage

	// The generic error sets only the buttons, so the title and message set here are the only
	// texts on this dialog.
	return buildGenericError(ctx)
			.withTitle(ctx.resources.getString(AppResources.StringIds.auth_error_title))
			.withMessage(fixedErrorMessage)
}

fun buildAuthorizationError(ctx: Context): OverlayDialog {
	return buildGenericError(ctx)
			.withTitle(ctx.resources.getString(AppResources.StringIds.authorization_error_title))
			.withMessage(ctx.resources.getString(AppResources.StringIds.authorization_error_msg))
}

fun buildContentError(context: Context?): OverlayDialog {
	return buildGenericError(context)
			.withTitle(context?.resources?.getString(AppResources.StringIds.content_error_title))
			.withMessage(context?.resources?.getString(AppResources.StringIds.content_error_msg))
}

/**
 * No texts are set here; the caller fills the countdown layout itself.
 */
fun buildCountdown(context: Context?): OverlayDialog {
	return OverlayDialog(context, layoutResId = R.layout.countdown_dialog)
}

/**
 * The positive button is given the error_ok text, and null is passed as the negative button text,
 * so error presets built on this carry a single labelled button.
 */
fun buildGenericError(context: Context?): OverlayDialog {
	return OverlayDialog(context, layoutResId = R.layout.error_dialog)
			.withPositiveButtonText(context?.resources?.getString(AppResources.StringIds.error_ok))
			.withNegativeButtonText(null)
}

fun buildVideoError(ctx: Context): OverlayDialog {
	return buildGenericError(ctx)
			.withTitle(ctx.resources.getString(AppResources.StringIds.video_error_title))
			.withMessage(ctx.resources.getString(AppResources.StringIds.video_error_msg))
			.withPositiveButtonText(ctx.resources.getString(AppResources.StringIds.error_ok))
}

fun buildFavoriteDialog(context: Context?, isFavorite: Boolean, card: Card?): OverlayDialog {
	// The message is assembled in code rather than from resources; for example, isFavorite = false
	// with the title News gives Add "News" to My Favorites?, and isFavorite = true gives Remove
	// "News" from My Favorites?.
	var createString = if (!isFavorite) "Add" else "Remove"
	val muitoString = if (!isFavorite) "to" else "from"
	createString += " \"${card?.title}\" $muitoString My Favorites?"
	return createDialog(context, AppResources.Layout.favorites_dialog)
			.withMessage(createString)
			.withPositiveButtonText(if (!isFavorite) "Add" else "Remove")
			.withNegativeButtonText(context?.resources?.getString(AppResources.StringIds.cancel))
}

/**
 * prefixMessage is concatenated directly in front of network_error_msg with no separator, so any
 * spacing or punctuation must be part of the prefix.
 */
fun buildNetworkError(context: Context?, prefixMessage: String = ""): OverlayDialog {
	return buildGenericError(context)
			.withTitle(context?.resources?.getString(AppResources.StringIds.network_error_title))
			.withMessage(prefixMessage + context?.resources?.getString(AppResources.StringIds.network_error_msg))
}

fun buildTveNoProviderError(ctx: Context): OverlayDialog {
	return buildGenericError(ctx)
			.withTitle(ctx.resources.getString(AppResources.StringIds.tve_no_provider_error_title))
			.withMessage(ctx.resources.getString(AppResources.StringIds.tve_no_provider_error_message))
}

fun buildResumeDialog(context: Context?): OverlayDialog {
	return createDialog(context)
			.withTitle(context?.resources?.getString(AppResources.StringIds.resume_title))
			.withMessage(context?.resources?.getString(AppResources.StringIds.resume_text))
			.withPositiveButtonText(context?.resources?.getString(AppResources.StringIds.resume_confirm))
			.withNegativeButtonText(context?.resources?.getString(AppResources.StringIds.resume_cancel))
}

fun buildServiceError(ctx: Context): OverlayDialog {
	return buildGenericError(ctx)
			.withTitle(ctx.resources.getString(AppResources.StringIds.service_error_title))
			.withMessage(ctx.resources.getString(AppResources.StringIds.service_error_msg))
}

fun buildStillWatchingDialog(context: Context?): OverlayDialog {
	return createDialog(context)
			.withMessage(context?.resources?.getString(AppResources.StringIds.still_watching_text))
			.withPositiveButtonText(context?.resources?.getString(AppResources.StringIds.still_watching_confirm))
			.withNegativeButtonText(context?.resources?.getString(AppResources.StringIds.still_watching_cancel))
			.withFooter(context?.resources?.getString(AppResources.StringIds.still_watching_footer))
}

/**
 * The success layout gets a success_ok button, and null is passed as the negative button text,
 * mirroring the generic error setup.
 */
fun buildSuccessDialog(context: Context?): OverlayDialog {
	return OverlayDialog(context, layoutResId = R.layout.success_dialog)
			.withPositiveButtonText(context?.resources?.getString(AppResources.StringIds.success_ok))
			.withNegativeButtonText(null)
}

fun buildUpdateDialog(context: Context?): OverlayDialog {
	return OverlayDialog(context, layoutResId = R.layout.update_dialog)
			.withTitle(context?.resources?.getString(AppResources.StringIds.update_title))
			.withMessage(context?.resources?.getString(AppResources.StringIds.update_msg, getAppInfo().updateMessage))
			.withPositiveButtonText(context?.resources?.getString(AppResources.StringIds.update_button))
			.withNegativeButtonText(context?.resources?.getString(AppResources.StringIds.close_button))
}
