/*
 * Loads images into ImageViews through GlideWrapper. The Card overload picks a thumbnail field by
 * layout and maps the literal "default_image" to a bundled drawable. While the load runs, it shows
 * an audio or video placeholder as the background. Once Glide delivers the image or fails, the
 * listener clears that background so only the loaded or error image remains.
 */
package app.ads.util

import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.R
import app.video.model.Card
import app.video.model.ContentItem2
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import tv.floatleft.flicore.util.extensions.FliGlideApp

fun ImageView.loadSrc(source: Any) {
	GlideWrapper.withContext(context).load(source).into(this)
}

fun ImageView.loadThumbnail(source: String) {
	// Only the exact "default_image" marker is resolved to a local drawable; any other string goes
	// to Glide unchanged.
	val src = if (source == "default_image") "default_image".getResourceDrawable(
			context) else source
	GlideWrapper.withContext(this.context).load(src).into(this)
}

fun ImageView.loadThumbnail(content: Card, thumbnailType: AdLayout = AdLayout.Cell, drawable: Drawable? = null) {
	// Audio artwork is used only for a ContentItem2 whose format reports audio; every other Card
	// gets the video variant.
	val missingDrawableResId = when (content is ContentItem2 && content.videoInfo.format.isAudio()) {
		true -> R.drawable.missing_image_audio_placeholder
		else -> R.drawable.missing_image_video_placeholder
	}
	val placeholderDrawable = context.getDrawable(missingDrawableResId)
	val defaultPlaceholderResId = when (content is ContentItem2 && content.videoInfo.format.isAudio()) {
		true -> R.drawable.default_image_audio_placeholder
		else -> R.drawable.default_image_video_placeholder
	}
	// Set as the background, so it shows behind the view until a listener callback clears it.
	background = context.getDrawable(defaultPlaceholderResId)
	val src : Any? = when (thumbnailType) {
		AdLayout.Cell -> content.cellThumbnail
		AdLayout.Featured -> content.featuredCellThumbnail
		AdLayout.Poster -> content.springboardPoster
	}.let { if (it == "default_image") "default_image".getResourceDrawable(context) else it }
	// The error drawable is the caller's drawable when one is given, else the missing-image
	// placeholder; the cross-fade uses FliGlideApp's factory.
	GlideWrapper.withContext(context).load(src).transition(DrawableTransitionOptions.withCrossFade(FliGlideApp().crossFadeFactory))
			.error(drawable ?: placeholderDrawable).fitCenter().listener(object : RequestListener<Drawable> {
				override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
					// load failed
					setBackgroundResource(0)
					// Returning false leaves the failure unhandled, so Glide still shows the error
					// drawable.
					return false
				}

				override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?,
				               isFirstResource: Boolean): Boolean {
					// load success
					setBackgroundResource(0)
					// Returning false lets Glide put the resource into the view itself.
					return false
				}
			}).into(this)
}
