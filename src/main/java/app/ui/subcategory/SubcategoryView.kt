/*
 * Shows a category list beside a three-column grid of the selected category's content, and
 * rebuilds the grid when the list selection changes. Key dispatch is intercepted so D-pad moves
 * keep focus inside the grid on its first column and pass focus down into the list. On the top
 * row, the up key either opens the navigation menu or is swallowed, depending on navigation
 * config.
 */
package app.ui.subcategory

import android.annotation.SuppressLint
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.recyclerview.widget.GridLayoutManager
import app.R
import app.ads.util.focusedChildIndex
import app.config.getNavigationConfig
import app.home.overlay.HomeView
import app.navigation.NavigationMenu
import app.ui.actions.ContentActionListener
import app.ui.rows2.GridAdapter
import app.ui.subcategory.adapter.SubcategoryAdapter
import app.ui.subcategory.view.SubcategoryViewContract
import app.video.model.ContentItem as VideoCategory
import kotlinx.android.synthetic.main.subcategory_view.view.*

@SuppressLint("ViewConstructor")
class SubcategoryView(ctx: Context, private val menuDelegate: NavigationMenu, private val rowDelegate: ContentActionListener) : HomeView(ctx), SubcategoryViewContract {
    init {
        View.inflate(ctx, R.layout.subcategory_view, this)

        subcategoriesList.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                // Recorded before the grid is rebuilt; the DPAD_UP branch only acts while this is
                // 0.
                selectedSubcategoryIndex = position
                val subcategory : VideoCategory = subcategoriesList.adapter.getItem(position) as VideoCategory

                showCategory(subcategory)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })
    }

    // Declared after the init block, so its initializer runs after the selection listener is
    // registered.
    var selectedSubcategoryIndex: Int = 0

    override fun showCategory(category: VideoCategory) {
        // The column count 3 here must match the 3 in the DPAD_LEFT check; each call installs a
        // fresh layout manager and adapter.
        subcategoriesGridContent.columns = 3
        subcategoriesGridContent.setLayoutManager(GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false))
        subcategoriesGridContent.setAdapter(GridAdapter(category, rowDelegate))
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        var handled = false

        when (event?.keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    //on the first column, keep focus inside the grid
                    val firstVisibleItem = subcategoriesGridContent.focusedChildIndex()
                    // First-column items sit at indices 0, 3, 6 and so on, so index 6 is caught
                    // and keeps focus, while index 4 (second column) goes on to normal focus
                    // search.
                    if (firstVisibleItem == 0 || (firstVisibleItem >= 3 && firstVisibleItem % 3 == 0)){
                        focusedChild.requestFocus()
                        handled = true
                    }
                }
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // Acts on key release and leaves handled false, so the event still reaches default
                // dispatch.
                if(event.action == KeyEvent.ACTION_UP &&
                        indexOfChild(focusedChild) == 0){
                    //give focus to the categories list
                    subcategoriesList.requestFocus()
                }
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                // Stays -1 unless the list's first child is a ViewGroup that holds the focused
                // view.
                var listFocused = -1
                (subcategoriesList.getChildAt(0) as? ViewGroup)?.let {
                    listFocused = it.indexOfChild(focusedChild.findFocus())
                }

                if(event.action == KeyEvent.ACTION_DOWN &&
                        selectedSubcategoryIndex == 0 &&
                        listFocused >= 0) {
                    if (getNavigationConfig().navigationMenu.enabled)
                        // When the menu opens, handled stays false, so the key is still dispatched
                        // normally.
                        menuDelegate.showMenu() else handled = true
                }
            }
        }

        return if(!handled) super.dispatchKeyEvent(event) else handled
    }

    override fun showItems(categories: List<VideoCategory>) {
        subcategoriesList.adapter = SubcategoryAdapter(context, categories)
        // Starts at the first entry, the position the DPAD_UP branch tests for.
        subcategoriesList.setSelection(0)
    }
}
