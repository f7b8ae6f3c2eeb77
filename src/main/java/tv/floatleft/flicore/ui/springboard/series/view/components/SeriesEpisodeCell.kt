/*
 * Renders one episode row with a thumbnail, title, subtitle, details and an expandable
 * description. Assigning episode fills every view and returns the row to its collapsed state. Once
 * the layout is inflated, a click anywhere on the cell toggles the description container and the
 * caret icon. The click then asks a parent ListView to scroll to viewPosition. Binding and
 * clicking share the collapsed flag, which decides whether the next click opens or closes the
 * description.
 */
package tv.floatleft.flicore.ui.springboard.series.view.components

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import app.R
import app.video.model.ContentItem2
import app.video.model.Season
import q.a.b.r.j.description.ContentDescriptions.buildDescription
import app.ads.util.loadThumbnail
import kotlin.jvm.JvmOverloads

class SeriesEpisodeCell @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {

    var episode: ContentItem2? = null
        set(value) {
            field = value
            // Assigning an episode rebinds all views at once and resets the collapsed state.
            bindEpisode()
        }

    var season: Season? = null

    var episodeIndex: Int = 0

    var categoryTitle: String? = null

    // True while the episode description is hidden
    private var collapsed: Boolean = true
    /**
     * Row index used for the scroll after a toggle; it has to match the cell's place in the list
     * for the scroll to land on this row.
     */
    var viewPosition: Int = 0

    private fun setExpandedIcon() {
        findViewById<ImageView>(R.id.expand_btn).setImageResource(R.drawable.less)
        findViewById<ImageView>(R.id.expand_btn).contentDescription = this.resources.getString(
                R.string.minimize)
    }

    private fun setCollapsedIcon() {
        findViewById<ImageView>(R.id.expand_btn).setImageResource(R.drawable.more_caret)
        findViewById<ImageView>(R.id.expand_btn).contentDescription = this.resources.getString(
            R.string.maximize)
    }

    private fun bindEpisode() {
        // A null episode leaves every view showing its previous contents.
        if (episode != null) {
            findViewById<ImageView>(R.id.thumbnail_img).loadThumbnail(episode!!)
            findViewById<TextView>(R.id.episode_title_txt).text = episode!!.title
            findViewById<TextView>(R.id.episode_subtitle_txt).text = episode!!.subtitle

            val detailsStr = buildDescription(episode!!)
            findViewById<TextView>(R.id.episode_details_txt).text = detailsStr
            findViewById<TextView>(R.id.episode_description_txt).text = episode!!.description

            // The title style comes from an integer resource, falling back to Typeface.NORMAL when
            // the resources cannot be reached.
            findViewById<TextView>(R.id.episode_title_txt).typeface = Typeface.defaultFromStyle(context?.resources?.getInteger(R.integer.episode_title_typeface_style) ?: Typeface.NORMAL)

            // Every bind collapses the row, so rebinding never leaves the previous description
            // expanded.
            collapsed = true
            setCollapsedIcon()
            findViewById<LinearLayout>(R.id.episode_description_container).visibility = View.GONE
            // Without a description the caret is hidden entirely, and clicks on the cell then
            // leave the visibility unchanged.
            if (episode!!.description.isNullOrEmpty())  {
                findViewById<ImageView>(R.id.expand_btn).visibility = View.GONE
                findViewById<LinearLayout>(R.id.episode_description_container).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.expand_btn).visibility = View.VISIBLE
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setupViews()
    }

    private fun setupViews() {
        setOnClickListener { _ ->
            if (!episode?.description.isNullOrEmpty()) {
                if (collapsed) {
                    findViewById<LinearLayout>(R.id.episode_description_container).visibility = View.VISIBLE
                    collapsed = false
                    setExpandedIcon()
                } else {
                    findViewById<LinearLayout>(R.id.episode_description_container).visibility = View.GONE
                    collapsed = true
                    setCollapsedIcon()
                }
            }
            requestLayout()
            
            val list = parent
            if (list is ListView) {
                // Posted so the scroll runs after the current click handling, once the relayout
                // has been requested.
                list.post {
                    list.smoothScrollToPosition(viewPosition)
                }
            }
        }

        mapOf(
            "title" to findViewById<TextView>(R.id.episode_title_txt),
            "subtitle" to findViewById<TextView>(R.id.episode_subtitle_txt),
            "details" to findViewById<TextView>(R.id.episode_details_txt),
            "description" to findViewById<TextView>(R.id.episode_description_txt)
        )

        // A non-clickable caret does not consume taps, so touches on it reach the cell's own click
        // listener.
        findViewById<ImageView>(R.id.expand_btn).isClickable = false
        // The row starts collapsed even before any episode is assigned.
        findViewById<LinearLayout>(R.id.episode_description_container).visibility = View.GONE
        collapsed = true
    }
}
