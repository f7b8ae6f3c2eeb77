/*
 * Shows one category as a vertical grid titled with the category. setContent binds an adapter with
 * this view as listener, selections go to the screen, and focus updates a position counter.
 */
package app.viewall

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import androidx.recyclerview.widget.GridLayoutManager
import app.R
import app.ui.actions.ContentActionListener
import app.ui.orientation.OrientationDelegate
import app.ui.orientation.OrientationRequester
import app.ui.rows2.ContentListAdapter
import app.ui.rows2.CategoryRowAdapter.RowLayout
import app.view.delegate.weakLazy
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.Show as Series
import app.video.model.ViewAllItem
import com.wealthfront.magellan.BaseScreenView
import kotlinx.android.synthetic.main.view_all_view.view.*
import tv.floatleft.flicore.ui.viewall.ViewAllScreen

@SuppressLint("ViewConstructor")
class ViewAllView(context: Context, viewAll: ViewAllItem) : BaseScreenView<ViewAllScreen>(context),
        OrientationRequester, ContentActionListener {
    private var content: ContentItem? = null
    /**
     * Sets both the grid's columns and the GridLayoutManager span count, so the two agree.
     */
    private var columnCount = RowLayout.Grid.getItemsPerScreen(context)

    override val orientationRequestDelegate: OrientationDelegate? by weakLazy { (context as? OrientationDelegate) }

    init {
        inflate(context, R.layout.view_all_view, this)
        title.text = viewAll.category.title

        contentGrid.columns = columnCount
        contentGrid.apply {
            layoutManager = GridLayoutManager(context, columnCount, GridLayoutManager.VERTICAL, false)
        }
    }

    fun setContent(item: ContentItem?) {
        content = item
        // A null item clears the grid's adapter; otherwise each call builds a new adapter.
        val adapter: ContentListAdapter? = item?.let { ContentListAdapter(it.content) }
        adapter?.listener = this
        contentGrid.adapter = adapter
    }

    override fun onContentSelected(content: ContentItem2) {
        screen.onContentSelected(content)
    }

    /**
     * The clicked cell index is ignored, so a click is handled the same as a selection.
     */
    override fun onMediaItemCellClicked(content: ContentItem2, item: Int) {
        screen.onContentSelected(content)
    }

    override fun onSeriesSelected(content: Series) {
        screen.onSeriesSelected(content)
    }

    @SuppressLint("SetTextI18n")
    override fun onFocus(item: Int) {
        // While no content is set or its list is empty, nothing is written and the counter keeps
        // any earlier text.
        if (content != null) {
            if (content?.content?.isNotEmpty()!!) {
                // Shows the focused index one-based against the total; e.g. item 0 of 12 renders a
                // bold 1 followed by | 12.
                focusCount.text = Html.fromHtml(
                            "<b>" + (item + 1) + "</b> | " +  content?.content?.size.toString())
            }
        }
    }
}
