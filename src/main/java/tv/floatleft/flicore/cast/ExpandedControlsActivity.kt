/*
 * An expanded Cast controller screen that adds a route button to its menu and keeps a lazily
 * created map from view ids to the views found for them.
 */
package tv.floatleft.flicore.cast

import android.view.Menu
import android.view.View
import app.R
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

class ExpandedControlsActivity : ExpandedControllerActivity() {
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // This runs after the superclass so the route item is added to whatever menu the
        // superclass set up.
        menuInflater.inflate(R.menu.expanded_controller, menu)
        CastButtonFactory.setUpMediaRouteButton(this, menu,
                R.id.media_route_menu_item)
        return true
    }

    fun clearViewCache() {
        this.viewCache?.clear()
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var v = viewCache!!.get(id)
        // Misses are stored as null, but get also returns null for them, so ids with no view are
        // looked up again on every call.
        if (v == null) {
            v = findViewById(id)
            viewCache!!.set(id, v)
        }
        return v
    }
}
