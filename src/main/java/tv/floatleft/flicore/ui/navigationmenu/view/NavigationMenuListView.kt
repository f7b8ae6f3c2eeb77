/*
 * A navigation bar that lists configured menu entries in a RecyclerView and forwards row taps to a
 * ScreenView presenter. setMenuItems stores the entries, picks a default option and installs a new
 * adapter. A navigator lifecycle listener, added in init and removed on detach, decides for every
 * shown screen whether the menu may appear. clearMenu reveals the content and highlights the row
 * whose configured screen name matches the current screen's class.
 */
package tv.floatleft.flicore.ui.navigationmenu.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.wealthfront.magellan.Screen
import com.wealthfront.magellan.ScreenLifecycleListener
import com.wealthfront.magellan.support.SingleActivity
import kotlinx.android.synthetic.main.navigation_menu_view.view.*
import app.R
import app.config.getConfig
import app.common.StringFormatUtils
import tv.floatleft.flicore.config.FLIConfigModel.MenuItem
import tv.floatleft.flicore.ui.iap.paywall.PaywallScreen
import app.ui.menu.MenuView
import app.navigation.menu.ScreenView
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import app.video.screen.VideoScreen

class NavigationMenuListView @JvmOverloads constructor(
        val ctx: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(ctx, attrs, defStyleAttr), MenuView {

    /**
     * The adapter receives this value when setMenuItems runs, so it must be assigned beforehand
     * for row taps to reach it.
     */
    override var presenter: ScreenView? = null

    private var adapter: NavigationMenuAdapter? = null

    /**
     * Kept from the last update when no entry matches the current screen.
     */
    private var selectedIndex: Int = 0

    var navigationMenuItems = arrayListOf<Map.Entry<String, MenuItem>>()

    class NavigationMenuAdapter internal constructor(
            val ctx: Context,
            val options: ArrayList<Map.Entry<String, MenuItem>>,
            val presenter: ScreenView?
    ) : RecyclerView.Adapter<NavigationMenuAdapter.ViewHolder>() {

        class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

        override fun getItemCount(): Int = options.size

        override fun onBindViewHolder(holder: ViewHolder, i: Int) {
            // Any exception while resolving the label or icon by name is swallowed, so the row
            // keeps its layout defaults but still gets a click listener below.
            try {
                val menuItem = options[i].value
                holder.itemView.findViewById<TextView>(R.id.navigationMenuItemText)?.text =
                        StringFormatUtils.getStringResourceByName(ctx, menuItem.labelResource)

                holder.itemView.findViewById<ImageView>(R.id.navigationMenuItemIcon)?.setImageResource(
                        ctx.resources.getIdentifier(options[i].value.icon, "drawable", ctx.packageName)
                )

            } catch (e: Exception) {

            }

            bindClickListener(holder.itemView, i)

            // Runs once for every row bound, not once per list.
            presenter?.refreshView()
        }

        override fun onCreateViewHolder(parent: ViewGroup, p1: Int): ViewHolder {
            val inflater = LayoutInflater.from(ctx)
            val cellForRow = inflater.inflate(R.layout.navigation_menu_item, parent, false)
            return ViewHolder(cellForRow)
        }

        fun bindClickListener(cellForRow: View, row: Int) {
            // The row index is captured at bind time and resolved against options when tapped.
            cellForRow.setOnClickListener {
                val menuItem = options[row].value
                presenter?.navigateToOption(menuItem)
                presenter?.shouldShowMenu = true
            }
        }
    }

    private fun updateSelectedItem() {
        // Matching is by simple class name, e.g. a current VideoScreen matches an entry whose
        // screen is "VideoScreen"; if several entries match, the first one wins.
        val currentScreenName = SingleActivity.getNavigator().currentScreen().javaClass.simpleName

        val items = navigationMenuItems.filter {
            it.value.screen == currentScreenName
        }
        selectedIndex =
                if (items.isNotEmpty()) navigationMenuItems.indexOf(items.first())
                else selectedIndex

        // highlight selected item
        val childCount = navigationMenuList.childCount

        // Child i is compared with list index selectedIndex, which assumes the attached children
        // are in adapter order from position 0.
        for (i in 0 until childCount) {
            val child = navigationMenuList.getChildAt(i)

            child.isSelected = i == selectedIndex
        }
    }

    override fun clearMenu() {
        findViewById<RelativeLayout>(R.id.navigationMenuListContent).visibility = View.VISIBLE
        updateSelectedItem()
    }

    private val screenListener = object : ScreenLifecycleListener {
        override fun onHide(screen: Screen<*>?) {

        }

        override fun onShow(screen: Screen<*>?) {
            presenter?.shouldShowMenu = shouldAllowNavigation(screen)
        }
    }

    init {
        View.inflate(ctx, R.layout.navigation_menu_view, this)
        // Every screen change reported through onShow() re-decides whether the menu may show.
        SingleActivity.getNavigator().addLifecycleListener(screenListener)
    }

    override fun onDetachedFromWindow() {
        SingleActivity.getNavigator().removeLifecycleListener(screenListener)
        super.onDetachedFromWindow()
    }

    /**
     * getChildAt returns null when the index is past the attached children, and the safe calls
     * then change nothing.
     */
    override fun setInteractive(interactive: Boolean) {
        // toggle the live indicator on the item at the schedule's current index
        val item = navigationMenuList.getChildAt(getConfig().live.index)

        if (interactive) {
            item?.findViewById<ImageView>(R.id.live_indicator_dot)?.visibility = View.VISIBLE
        } else {
            item?.findViewById<ImageView>(R.id.live_indicator_dot)?.visibility = View.GONE
        }
    }

    override fun setMenuHidden(hidden: Boolean) {
        findViewById<RelativeLayout>(R.id.navigationMenuListContent).visibility = View.GONE
    }

    override fun setMenuItems(options: ArrayList<Map.Entry<String, MenuItem>>) {
        // With the span count equal to the entry count, a vertical staggered grid puts each entry
        // in its own column, so five entries form one row of five.
        navigationMenuList.layoutManager = StaggeredGridLayoutManager(options.size, StaggeredGridLayoutManager.VERTICAL)
        adapter?.notifyDataSetChanged()

        // An empty list returns here, leaving the previous entries, adapter and currentOption in
        // place.
        run load@{
            if (options.size <= 0) {
                return@load
            }

            // The first entry whose defaultActionScreen is 0 becomes the presenter's current
            // option; if none matches, currentOption is set to null.
            val defaultOption = options.find { it.value.defaultActionScreen == 0 }
            presenter?.currentOption = defaultOption?.value

            navigationMenuItems = options
            navigationMenuList.layoutManager = StaggeredGridLayoutManager(options.size, StaggeredGridLayoutManager.VERTICAL)
            // A fresh adapter is made on every call, capturing the presenter as it is now.
            adapter = NavigationMenuAdapter(context, options, presenter)

            navigationMenuList.adapter = this.adapter
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * screen is the screen just shown; for example, a VideoScreen shown at the navigator root
     * returns true, but the same screen pushed above the root returns false.
     */
    fun shouldAllowNavigation(screen: Screen<*>?): Boolean {
        val currentScreen = SingleActivity.getNavigator().currentScreen()
        // Order matters: the paywall blocks even when atRoot() is true, while atRoot() overrides the
        // springboard and video blocks.
        return when {
            currentScreen is PaywallScreen -> false
            screen != null &&
                    screen.navigator != null &&
                    screen.navigator.atRoot() -> true
            currentScreen is MovieSpringboardScreen -> false
            currentScreen is SeriesSpringboardScreen -> false
            currentScreen is VideoScreen -> false
            else -> true
        }
    }

    override fun dismiss() {
        // A refresh: writing true again re-runs showMenuView (after the debounce), which re-marks the
        // current screen's item; a hidden menu stays hidden.
        if (presenter?.shouldShowMenu == true) presenter?.shouldShowMenu = true
    }

    /**
     * Adds nothing beyond the MenuView default.
     */
    override fun showMenu() {
        super.showMenu()
    }
}
