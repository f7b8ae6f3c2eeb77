/*
 * Extends ExoPlayer's DefaultTimeBar so ad markers reach the bar only through applyAdMarkers, and
 * memoizes findViewById results by id in a lazily created map.
 */
package tv.floatleft.flicore.ui.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.exoplayer2.ui.DefaultTimeBar
import java.util.HashMap

class CustomAdMarkerTimeBar(context: Context, attrs: AttributeSet?) :
    DefaultTimeBar(context, attrs) {
    private var viewCache: HashMap<Int, View?>? = null


    // Markers pushed by the player are ignored; they are only set through applyAdMarkers.
    override fun setAdGroupTimesMs(adGroupTimesMs: LongArray?, playedAdGroups: BooleanArray?, adGroupCount: Int) {
    }

    fun clearCachedViews() {
        viewCache?.clear()
    }

    fun applyAdMarkers(adGroupTimesMs: LongArray?, playedAdGroups: BooleanArray?, adGroupCount: Int){
        // Goes past the no-op override to DefaultTimeBar's own setter.
        super.setAdGroupTimesMs(adGroupTimesMs, playedAdGroups, adGroupCount)
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        // A stored null reads the same as a missing entry, so ids that are not found are looked up
        // again on each call.
        var view = viewCache!![id]

        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }

        return view
    }
}
