/*
 * Inflates the movie springboard layout into itself when constructed. It then resolves its two
 * child content views lazily on first use, and caches other child view lookups by id.
 */
package app.springboard

import android.content.Context
import android.view.View
import app.base.AppResources
import app.video.model.ContentItem2
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.movie.view.MoreContentRowView
import tv.floatleft.flicore.ui.springboard.movie.view.MovieContentView

class MovieSpringboardView(ctx: Context, val content: ContentItem2) : BaseScreenView<MovieSpringboardScreen>(ctx) {

    /**
     * Created on the first cached lookup; clearViewCache empties the map but keeps it allocated.
     */
    var viewCache : HashMap<Int, View>? = null

    init {
        View.inflate(ctx, AppResources.Layout.movie_springboard_view, this)
    }

    /**
     * Safe to resolve lazily because the init block has already inflated the layout before any
     * property can be read.
     */
    internal val movieContentView : MovieContentView by lazy {
        findViewById<MovieContentView>(AppResources.ViewIds.movie_content_view)
    }
    internal val moreContentRowView : MoreContentRowView by lazy {
        findViewById<MoreContentRowView>(AppResources.ViewIds.more_content_row_view)
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    fun findCachedViewById(i: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A stored null reads the same as a missing entry, so an id with no matching view is
        // searched again on every call.
        var v : View? = viewCache!![i]
        if (v == null) {
            v = findViewById<View>(i)
            viewCache!![i] = v
        }
        return v
    }
}
