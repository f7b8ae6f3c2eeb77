/*
 * A search screen view that reads queries from a text field, forwards them to a presenter and
 * shows the results the presenter sends back. Text reaches dispatchQuery in two ways: when the
 * soft keyboard's search action fires, or after typing pauses for 350 ms. The presenter answers
 * through showCategory, which picks an adapter from liveConfig.resultsLayout, or through reset
 * when nothing was found. The stored results list lets later calls update live flags and redraw.
 * Keyboard visibility is saved and restored through a Bundle.
 */
package app.search.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding.widget.RxTextView
import kotlinx.android.synthetic.main.search_view.view.*
import rx.functions.Action1
import app.R
import app.ui.rows2.CategoryRowAdapter.RowLayout
import app.config.liveConfig
import app.config.navigationConfig
import app.video.model.Card
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.ui.orientation.OrientationDelegate as OrientationRequestDelegate
import app.ui.orientation.OrientationRequester
import app.ui.actions.ContentActionListener
import app.ui.rows2.CategoryRowAdapter
import app.ui.rows2.CategoryRowAdapter2
import app.ui.rows2.ContentListAdapter
import app.home.grid.contract.GridView
import app.search.presenter.SearchCallbacks
import app.common.DeviceInfo
import app.common.FeaturedLayout
import app.view.delegate.weakLazy
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import java.util.concurrent.TimeUnit

/**
 * Serves as the presenter's GridView and as the ContentActionListener for its own adapters,
 * passing clicks on to delegate.
 */
class SearchView(private val ctx: Context, delegate: ContentActionListener) : RelativeLayout(ctx), GridView, ContentActionListener, OrientationRequester {

    /**
     * Taken from the constructor context by a safe cast, so it is null when that context does not
     * implement OrientationRequestDelegate.
     */
    override val orientationRequestDelegate: OrientationRequestDelegate? by weakLazy { ctx as? OrientationRequestDelegate }

    init {
        // Must run before anything else, because the synthetic references used below (resultsList,
        // search_input, container_no_content) resolve to children of this inflated layout.
        View.inflate(ctx, R.layout.search_view, this)

        (context as Activity).findViewById<Toolbar>(R.id.toolbar)?.apply {
            // The toolbar is looked up in the hosting Activity's window, and the block is skipped
            // when that window has no toolbar.
            setBackgroundResource(R.drawable.toolbar_background)
        }

        updateForContext(ctx)

        // The list gets a bottom margin equal to one navigation menu item height when the bottom
        // menu is visible, and 0 otherwise.
        val navMenuPadding = if (navigationConfig.navigationMenu.isBottomMenuVisible) {
            ctx.resources.getDimension(R.dimen.nav_menu_item_height).toInt()
        } else {
            0
        }

        // Assumes resultsList sits in a LinearLayout in search_view, and reassigns the params so
        // the new margin is applied.
        val params = resultsList.layoutParams as LinearLayout.LayoutParams
        params.setMargins(0, 0, 0, navMenuPadding)
        resultsList.layoutParams = params

        search_input.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
                // A null event together with IME_ACTION_SEARCH matches the soft keyboard's search
                // button. Returning false for any other action leaves it to default handling.
                if (event == null && i == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard()
                    search_input.run {
                        dispatchQuery(text.toString())
                    }
                    return true
                }

                return false
            }

        })

        // debounce emits only the latest text after 350 ms without changes, and RxBinding also
        // emits the current text on subscribe. debounce delivers on a background scheduler, so
        // post moves dispatchQuery back to the UI thread.
        RxTextView.textChanges(search_input).debounce(350, TimeUnit.MILLISECONDS)
                .map { it.toString() }
                .subscribe(object : Action1<String> {
                    override fun call(query: String) {
                        post { dispatchQuery(query) }
                    }
                })


        // Gives the list an adapter before the first results arrive.
        resultsList.setAdapter(ContentListAdapter(emptyList()))
    }


    override var delegate: ContentActionListener = delegate

    /**
     * Stays null until it is assigned, and every query dispatched before then is dropped by the
     * safe calls.
     */
    public override var presenter: SearchCallbacks? = null

    /**
     * A non-empty query starts a search. An empty string, for example after clearing the field,
     * asks the presenter to reset instead.
     */
    private fun dispatchQuery(query: String) {
        if (query.isNotEmpty()) {
            presenter?.onSearchQueryChanged(query)
        } else {
            presenter?.onDataReset()
        }

    }


    private var keyboardVisible = false

    /**
     * Keeps the offline prompt from being inflated into container_no_content more than once.
     */
    private var offlinePromptShown = false

    /**
     * Holds the unwrapped list that updateSelectedContent and updateContentFavorite later change
     * in place.
     */
    private var results: List<Card> = emptyList()
    public override fun showCategory(
            query: String,
            results: List<Card>
    ) {
        // A single category result is unwrapped into its own content
        this.results = results.let {
            val tmp = it.firstOrNull()
            // For example, [category with 5 cards] becomes those 5 cards, while [A, B] or [one
            // plain Card] stays as it is.
            if (tmp is ContentItem && it.size == 1) {
                tmp.content
            } else {
                it
            }
        }

        // This check and the Vertical and Grid loops read the raw parameter, not the unwrapped
        // this.results. Only the Horizontal branch uses the unwrapped list.
        if (results.isEmpty()) reset()
        else {
            container_no_content.visibility = View.GONE
            no_results.visibility = View.GONE
            resultsList.visibility = View.VISIBLE
            resultsList.layoutManager = VerticalLinearLayoutManager(context)

            when (liveConfig.resultsLayout) {
                // A Split layout makes every non-empty result throw.
                RowLayout.Split -> throw Exception("Split orientation is not ready for Search on mobile variant")
                RowLayout.Horizontal -> {
                    // Builds a flat list from the unwrapped cards, with delegate as the click
                    // listener.
                    resultsList.adapter = this.results.let {
                        val adapter = ContentListAdapter(it)
                        adapter.listener = delegate

                        adapter
                    }
                    (resultsList.adapter as ContentListAdapter).notifyDataSetChanged()
                }
                RowLayout.Vertical -> {
                    var categoryList = emptyList<ContentItem>()
                    //HEIGHT FOR EACH ADAPTER ITEM
                    val heights = ArrayList<Int>()
                    val margins = ArrayList<Int>()
                    // heights and margins are filled in step with categoryList, so index i of each
                    // describes row i.
                    for (item in results) {
                        // Any result that is not a ContentItem makes this cast throw.
                        val category = item as ContentItem
                        categoryList = categoryList + category
                        // The first true flag wins. A category that is both downloaded and watched
                        // gets the live row sizes.
                        when {
                            category.downloaded -> {
                                heights += resources.getDimension(R.dimen.live_row_height).toInt()
                                margins += resources.getDimension(R.dimen.live_row_bottom_margin).toInt()
                            }
                            category.playable2 -> {
                                heights += FeaturedLayout.getFeaturedItemHeight(context)
                                margins += resources.getDimension(R.dimen.featured_row_bottom_margin).toInt()
                            }
                            category.watched -> {
                                heights += resources.getDimension(R.dimen.series_row_height).toInt()
                                margins += resources.getDimension(R.dimen.series_row_bottom_margin).toInt()
                            }
                            category.locked -> {
                                heights += resources.getDimension(R.dimen.custom_row_height).toInt()
                                margins += resources.getDimension(R.dimen.custom_row_bottom_margin).toInt()
                            }
                            else -> {
                                heights += resources.getDimension(R.dimen.row_height).toInt()
                                margins += resources.getDimension(R.dimen.row_bottom_margin).toInt()
                            }
                        }
                    }

                    resultsList.adapter = CategoryRowAdapter(categoryList).also {
                        it.heights = heights
                        it.margins = margins
                        it.delegate = delegate
                    }
                }

                RowLayout.Grid -> {
                    var categoryList = emptyList<ContentItem>()
                    val heights = ArrayList<Int>()
                    val margins = ArrayList<Int>()
                    // A tablet picks its column count by orientation and never reaches the TV
                    // check. For example, a landscape tablet uses gridColumns.tabletLand.
                    val columnCount = if (DeviceInfo.isTablet(context)) {
                        if (DeviceInfo.isPortrait(context)) {
                            liveConfig.gridColumns.tablet
                        } else {
                            liveConfig.gridColumns.tabletLand
                        }
                    } else {
                        if (DeviceInfo.isTv(context)) {
                            liveConfig.gridColumns.tv
                        } else {
                            liveConfig.gridColumns.mobile
                        }
                    }

                    for (item in results) {
                        categoryList = categoryList + (item as ContentItem)
                    }

                    repeat(categoryList.size) {
                        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so each grid row is sized by
                        // its content, not by a fixed height.
                        heights += -2
                        margins += resources.getDimension(R.dimen.grid_item_bottom_margin).toInt()
                    }

                    resultsList.adapter = CategoryRowAdapter2(categoryList).apply {
                        this.heights = heights
                        this.bottomMargins = margins
                        this.columns = columnCount
                        // The qualified name is needed because a bare delegate inside apply would
                        // refer to the adapter's own property.
                        this.delegate = this@SearchView.delegate
                    }
                }
            }
        }
    }

    /**
     * Hides the list and shows the empty container. When online it shows no_results. When offline
     * it adds the offline prompt the first time only, and later offline resets change nothing
     * else.
     */
    override fun reset() {
        container_no_content.let {
            it.visibility = View.VISIBLE
            resultsList.visibility = View.GONE

            if (DeviceInfo.isNetworkConnected(ctx)) {
                no_results.visibility = View.VISIBLE
            } else if (!offlinePromptShown) {
                offlinePromptShown = true
                inflate(context, R.layout.offline_prompt, container_no_content)
            }
        }
    }

    override fun onMediaItemCellClicked(content: ContentItem2, position: Int) {
        delegate.onMediaItemCellClicked(content, position)
    }

    /**
     * Works only when row rowIndex is currently laid out. Otherwise findViewByPosition returns
     * null and the update is skipped. The inner row adapter's contents are replaced and the range
     * is announced as an insertion.
     */
    override fun updateRow(
            rowIndex: Int,
            positionStart: Int,
            itemCount: Int,
            content: List<Card>
    ) {
        (resultsList.layoutManager?.findViewByPosition(rowIndex) as? ViewGroup)?.findViewById<RecyclerView?>(R.id.rowContent)?.let {
            (it.adapter as? CategoryRowAdapter.ContentRowAdapter)?.contents = content
            it.adapter?.notifyItemRangeInserted(positionStart, itemCount)
        }


    }

    /**
     * The flag records the last request, not the keyboard's real state, and is what
     * onSaveInstanceState stores.
     */
    fun showKeyboard() {
        keyboardVisible = true
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                ).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }


    /**
     * Uses the search field's window token, so the field must be attached for the hide to take
     * effect.
     */
    fun hideKeyboard() {
        keyboardVisible = false
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                ).hideSoftInputFromWindow(search_input.windowToken, 0)
    }


    /**
     * Only a Bundle written by onSaveInstanceState is unwrapped. Any other state goes to the
     * superclass unchanged.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            if (state.getBoolean("keyboard-state")) {
                showKeyboard()
            } else {
                hideKeyboard()
            }
            super.onRestoreInstanceState(state.getParcelable("super-state"))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Wraps the superclass state together with the keyboard flag. The literal keys are the same
     * strings as the companion constants.
     */
    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle().apply {
            putParcelable("super-state", super.onSaveInstanceState())
            putBoolean("keyboard-state", keyboardVisible)
        }
        return bundle
    }

    companion object {
        /**
         * Same strings as the literals used in onSaveInstanceState and onRestoreInstanceState.
         */
        const val KEYBOARD_STATE_KEY = "keyboard-state"
        const val SUPER_STATE_KEY = "super-state"

    }


    // Redraws the results, so the item selected before leaving is highlighted again.
    fun refreshSelection() {
        resultsList.adapter?.notifyDataSetChanged()
    }

    fun updateSelectedContent(selectedContent: ContentItem2) {
        // indexOfFirst gives -1 when there is no match, and getOrNull(-1) is null. In that case
        // nothing changes except the redraw.
        val index = results.indexOfFirst { ct -> ct.id == selectedContent.id }
        results.getOrNull(index)?.live = selectedContent.live

        resultsList.adapter?.notifyDataSetChanged()
    }

    fun updateContentFavorite(content: ContentItem2?) {
        // Acts only on non-null content whose live is true, so matching items can only be set to
        // true here.
        if (content != null && content.live) {
            // Treats the first result as a ContentItem. Afterwards results holds just that one
            // category.
            results = (results.firstOrNull() as ContentItem).let {
                (it.content.filter { c ->
                    c.id == content.id
                }).forEach { item ->
                    item.live = content.live
                }

                listOf(it)
            }

            resultsList.adapter?.notifyDataSetChanged()
        }

    }

}
