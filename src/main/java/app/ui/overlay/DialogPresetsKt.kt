package app.ui.overlay

import android.content.Context
import app.R
import app.config.getAppInfo
import app.video.model.Card

/**
 * confirm_dialog is the layout used by the resume and still-watching presets.
 */
fun createDialog(context: Context?, layout: Int = R.layout.confirm_dialog): OverlayDialog {
	return OverlayDialog(context, layoutResId = layout)
}

fun buildAuthError(ctx: Context, errorMessage: String): OverlayDialog {
	// A blank message, whether empty or whitespace only, falls back to the default auth error
	// text.
	val fixedErrorMessage = if (errorMessage.isBlank()) ctx.resources.getString(R.string.auth_error_msg) else errorMessage

	return buildGenericError(ctx)
			.withTitle(ctx.resources.getString(R.string.auth_error_title))
			.withMessage(fixedErrorMessage)
}

fun buildAuthorizationError(ctx: Context): OverlayDialog {
	return buildGenericError(ctx)
			.withTitle(ctx.resources.getString(R.string.authorization_error_title))
			.withMessage(ctx.resources.getString(R.string.authorization_error_msg))
}

fun buildContentError(context: Context?): OverlayDialog {
	return buildGenericError(context)
			.withTitle(context?.resources?.getString(R.string.content_error_title))
			.withMessage(context?.resources?.getString(R.string.content_error_msg))
}

fun buildCountdown(context: Context?): OverlayDialog {
	return OverlayDialog(context, layoutResId = R.layout.countdown_dialog)
}

/**
 * Shared base for the error presets. The single OK label is set here, so callers only add a title
 * and a message.
 */
fun buildGenericError(context: Context?): OverlayDialog {
	return OverlayDialog(context, layoutResId = R.layout.error_dialog)
			.withPositiveButtonText(context?.resources?.getString(R.string.error_ok))
			.withNegativeButtonText(null)
}

fun buildVideoError(ctx: Context): OverlayDialog {
	return buildGenericError(ctx)
			.withTitle(ctx.resources.getString(R.string.video_error_title))
			.withMessage(ctx.resources.getString(R.string.video_error_msg))
			.withPositiveButtonText(ctx.resources.getString(R.string.error_ok))
}

fun buildFavoriteDialog(context: Context?, isFavorite: Boolean, card: Card?): OverlayDialog {
	// For example, isFavorite = false and the title "Movie" give: Add "Movie" to My Favorites? A
	// null card puts the text null between the quotes.
	var createString = if (!isFavorite) "Add" else "Remove"
	val muitoString = if (!isFavorite) "to" else "from"
	createString += " \"${card?.title}\" $muitoString My Favorites?"
	return createDialog(context, R.layout.favorites_dialog)
			.withMessage(createString)
			.withPositiveButtonText(if (!isFavorite) "Add" else "Remove")
			.withNegativeButtonText(context?.resources?.getString(R.string.cancel))
}

fun buildNetworkError(context: Context?, prefixMessage: String = ""): OverlayDialog {
	return buildGenericError(context)
			.withTitle(context?.resources?.getString(R.string.network_error_title))
			.withMessage(prefixMessage + context?.resources?.getString(R.string.network_error_msg))
}

fun buildTveNoProviderError(ctx: Context): OverlayDialog {
	return buildGenericError(ctx)
			.withTitle(ctx.resources.getString(R.string.tve_no_provider_error_title))
			.withMessage(ctx.resources.getString(R.string.tve_no_provider_error_message))
}

fun buildResumeDialog(context: Context?): OverlayDialog {
	return createDialog(context)
			.withTitle(context?.resources?.getString(R.string.resume_title))
			.withMessage(context?.resources?.getString(R.string.resume_text))
			.withPositiveButtonText(context?.resources?.getString(R.string.resume_confirm))
			.withNegativeButtonText(context?.resources?.getString(R.string.resume_cancel))
}

fun buildServiceError(ctx: Context): OverlayDialog {
	return buildGenericError(ctx)
			.withTitle(ctx.resources.getString(R.string.service_error_title))
			.withMessage(ctx.resources.getString(R.string.service_error_msg))
}

fun buildStillWatchingDialog(context: Context?): OverlayDialog {
	return createDialog(context)
			.withMessage(context?.resources?.getString(R.string.still_watching_text))
			.withPositiveButtonText(context?.resources?.getString(R.string.still_watching_confirm))
			.withNegativeButtonText(context?.resources?.getString(R.string.still_watching_cancel))
			.withFooter(context?.resources?.getString(R.string.still_watching_footer))
}

fun buildSuccessDialog(context: Context?): OverlayDialog {
	return OverlayDialog(context, layoutResId = R.layout.success_dialog)
			.withPositiveButtonText(context?.resources?.getString(R.string.success_ok))
			.withNegativeButtonText(null)
}

fun buildUpdateDialog(context: Context?): OverlayDialog {
	return OverlayDialog(context, layoutResId = R.layout.update_dialog)
			.withTitle(context?.resources?.getString(R.string.update_title))
			.withMessage(context?.resources?.getString(R.string.update_msg, getAppInfo().updateMessage))
			.withPositiveButtonText(context?.resources?.getString(R.string.update_button))
			.withNegativeButtonText(context?.resources?.getString(R.string.close_button))
}
