/*
 * Tracks the current screen as a title and a slash-separated path, which callers build up step by
 * step and send as screen views. The append and set methods save the old value first, so restore
 * can go back exactly one step. reset and truncatePath change the path without saving it.
 */
package app.analytics.tracker

import ads.tracking.trackScreenView
import app.analytics.event.EventListener2
import app.video.model.Card

class NavigationTracker(private val tracker: EventListener2) {

    @JvmField
    var previousTitle: String? = null
    @JvmField
    var previousPath: String? = null
    @JvmField
    var mediaItem: Card? = null

    @JvmField
    var title: String = HOME_TITLE
    @JvmField
    var path: String = ROOT_PATH

    fun appendPath(path: String): NavigationTracker {
        previousPath = this.path

        // A slash is inserted only when neither side has one, so "/" plus "shows" gives "/shows"
        // and "/shows" plus "drama" gives "/shows/drama".
        val prefix = if (!this.path.endsWith(PATH_SEPARATOR) && !path.startsWith(PATH_SEPARATOR)) {
            PATH_SEPARATOR
        } else {
            ""
        }

        val separator = prefix
        this.path = "${this.path}$separator$path"

        return this
    }

    fun appendTitle(title: String): NavigationTracker {
        previousTitle = this.title
        this.title = "${this.title} $SEPARATOR $title"
        return this
    }

    // Drops the last path segments.
    @JvmOverloads
    fun truncatePath(maxDepth: Int = 1): NavigationTracker {
        // Splitting "/shows/drama" gives "", "shows" and "drama". Dropping one segment yields
        // "/shows", and dropping one more yields an empty string, not ROOT_PATH.
        val parts = path.split(PATH_SEPARATOR)
        val truncated = parts.dropLast(maxDepth).joinToString(PATH_SEPARATOR)

        path = truncated
        return this
    }

    fun getLastPathSegment(): String = path.split(PATH_SEPARATOR).last()

    fun reset(): NavigationTracker {
        title = HOME_TITLE
        path = ROOT_PATH
        return this
    }

    fun restore(): NavigationTracker {
        // Previous values are not cleared, so a second restore sets the same values again.
        previousTitle?.let { title = it }
        previousPath?.let { path = it }
        return this
    }

    fun setPath(path: String): NavigationTracker {
        previousPath = this.path
        this.path = path
        return this
    }

    fun setTitle(title: String): NavigationTracker {
        previousTitle = this.title
        this.title = title
        return this
    }

    fun track(): NavigationTracker {
        tracker.trackScreenView(title, path, mediaItem)
        return this
    }

    fun trackSub(subName: String, subPath: String): NavigationTracker {
        // Reports a child screen without changing the stored title or path.
        val separator = if (path.endsWith(PATH_SEPARATOR)) "" else PATH_SEPARATOR
        tracker.trackScreenView("$title $SEPARATOR $subName", "$path$separator$subPath", mediaItem)
        return this
    }

    companion object {
        private const val TAG = "NavigationTracker"
        const val HOME_TITLE = "Home"
        const val ROOT_PATH = "/"
        const val PATH_SEPARATOR = "/"
        const val SEPARATOR = "-"
    }


}
