/*
 * Shows a live or not-live badge for a content item and keeps it current by polling. setMediaItem
 * cancels earlier polling, sets visibility, draws the current status and starts loadLiveStatus.
 * loadLiveStatus fetches a fresh item, redraws it and schedules itself again. A generation counter
 * and the shared handler let a newer item, or detachment, cut off stale work. The located
 * attribute picks the corner shape and the text scale.
 */
package tv.floatleft.flicore.ui.custom.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import app.base.AppResources
import app.ads.util.ui.handler.delay.DelayedRunner
import app.config.getConfig
import app.ui.focus.live.LiveStatusLoader
import app.video.model.ContentItem2
import kotlinx.android.synthetic.main.icon_live.view.*

class IconLive : RelativeLayout  {

    private val liveStatusLoader = LiveStatusLoader(context)
    private var handler: Handler = Handler()
    // Every setMediaItem call raises this counter. A loader callback that carries an older value
    // belongs to a previous item and is dropped.
    private var pollGeneration = 0
    var attr: TypedArray? = null

    private var layout: IconLayout = IconLayout.Row

    @JvmOverloads constructor(
            context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
    ) : super(context, attrs, defStyle) {

        attr = context.obtainStyledAttributes(
                attrs, AppResources.Styleable.IconLive, defStyle, 0
        )

        // The attribute's integer is read as an IconLayout ordinal, so 2 gives Springboard. When
        // the attribute is unset, the -1 default falls back to Row.
        layout = attr!!.getInt(AppResources.Styleable.IconLive_located, -1).let {
            if(it >= 0) IconLayout.values()[it] else IconLayout.Row
        }
        attr!!.recycle()

        RelativeLayout.inflate(context, AppResources.Layout.icon_live, this)

        // Start with a default media item
        setMediaItem(
            ContentItem2()
        )
    }

    private fun createBackground(isLive: Boolean = true): ShapeDrawable {
        val colorID =  if(isLive) AppResources.ColorIds.live_status_icon_bg_active else AppResources.ColorIds.live_status_icon_bg_inactive
        // The radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left.
        // Springboard rounds all four corners by 40; the other layouts round only the two
        // right-hand corners.
        val corners: FloatArray = if(layout == IconLayout.Springboard) floatArrayOf(40f, 40f, 40f, 40f, 40f, 40f, 40f, 40f) else floatArrayOf(0f, 0f, 40f, 40f, 40f, 40f, 0f, 0f)

        val shape = RoundRectShape(corners, null, null)
        val shapeDrawable = ShapeDrawable(shape)
        val paint: Paint = shapeDrawable.paint
        paint.color = ContextCompat.getColor(context, colorID)

        return shapeDrawable
    }

    private fun loadLiveStatus(item: ContentItem2) {
        // The counter is captured now so the async callback can tell whether setMediaItem has been
        // called again in the meantime.
        val generation = pollGeneration
        liveStatusLoader.load(item) { error: Throwable?, updatedItem: ContentItem2? ->
            if(generation != pollGeneration) {
                return@load
            }
            if(error != null) {
                return@load
            }

            // A successful result redraws the badge and polls again with the updated item after
            // getConfig().live.interval. An error or a null item ends the polling chain.
            if(updatedItem != null) {
                updateLiveStatus(updatedItem)

                // Check the live status again after the configured delay
                DelayedRunner.runDelayed(
                        handler,
                        getConfig().live.interval
                ) {
                    loadLiveStatus(updatedItem)
                }
            }
        }
    }
    private fun updateLiveStatus(item: ContentItem2) {
        val live =  item.videoInfo.isLive
        val icRes =  if(live) AppResources.drawable.icon_live_active else AppResources.drawable.icon_live_inactive
        val strRes =  if(live) AppResources.StringIds.item_live_status_active else AppResources.StringIds.item_live_status_inactive

        background = createBackground(live)
        icon_live.setImageDrawable(ContextCompat.getDrawable(context, icRes))
        status_live.text = resources.getString(strRes)

        val status_live_text_size =  resources.getDimension(AppResources.dimen.item_live_status)
        // The Row layout shrinks the text to 60% of the item_live_status dimension, so 20px
        // becomes 12px. Featured and Springboard use the dimension unchanged.
        status_live.setTextSize(TypedValue.COMPLEX_UNIT_PX, if(layout == IconLayout.Row) (status_live_text_size * 0.6).toFloat() else status_live_text_size)
    }

    fun setMediaItem(mediaItem: ContentItem2) {
        // Raising the generation and clearing the handler together stop both in-flight loads and
        // pending re-polls for the previous item.
        pollGeneration++
        handler.removeCallbacksAndMessages(null)
        var isLive: ContentItem2? = null
        // Only a locked item is treated as having a live status. Any other item hides the badge
        // and starts no polling.
        if (mediaItem.locked) {
            isLive = mediaItem
        }

        visibility = if (isLive != null) {
            updateLiveStatus(isLive)
            loadLiveStatus(isLive)
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Cancels queued re-polls and releases the loader, so polling does not continue after the
        // view leaves the window.
        handler.removeCallbacksAndMessages(null)
        liveStatusLoader.release()
    }

    enum class IconLayout {
        Row,
        Featured,
        Springboard
    }
}
