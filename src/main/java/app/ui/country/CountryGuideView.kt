/*
 * Shows a guide as an expandable list, with a spinner of country names that reports each selection
 * to a CountryListener. Construction inflates the layout, adds a bottom margin when the navigation
 * menu sits at the bottom, and attaches a GuideExpandableAdapter. It also schedules a one-time
 * scroll. After that, ContentView callbacks drive the view: onCategoriesLoaded fills the spinner
 * and menuOptions from the same list, onGuideLoaded shows the list and hands the guide content to
 * the adapter, and onLoadFailed swaps in the no-guide placeholder. Orientation and system UI
 * requests go to the hosting Context when it implements the matching delegate interface.
 */
package app.ui.country

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import app.R
import app.base.AppResources
import app.config.getNavigationConfig
import app.ui.orientation.OrientationDelegate as OrientationRequestDelegate
import app.ui.orientation.OrientationRequester
import app.ui.immersive.ImmersiveMode
import app.ui.immersive.ImmersiveListener as SystemUiVisibilityRequestDelegate
import app.ui.immersive.SystemUiVisibilityRequester
import app.ui.overlay.OverlayDialog
import app.ui.rows2.GuideExpandableAdapter
import q.a.b.r.contentview.ContentView
import app.video.model.Shelf
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.simpleGuide.SimpleGuideScreen

@SuppressLint("ViewConstructor")
class CountryGuideView(
    private val ctx: Context,
    private var content: Shelf, private val delegate: CountryListener
) :
    BaseScreenView<SimpleGuideScreen>(ctx),
    OrientationRequester,
    SystemUiVisibilityRequester,
    ContentView {

    /**
     * The safe cast gives null when the Context does not implement the delegate interface.
     */
    override val orientationRequestDelegate: OrientationRequestDelegate? by lazy {
        ctx as? OrientationRequestDelegate
    }
    override val systemUiVisibilityRequestDelegate: SystemUiVisibilityRequestDelegate? by lazy {
        ctx as? SystemUiVisibilityRequestDelegate
    }

    var dialog: OverlayDialog? = null

    /**
     * Holds the last name chosen in the spinner and stays empty until the first selection.
     */
    var countryName: String = ""

    /**
     * This must follow the spinner adapter's order, because onItemSelected indexes it by position.
     */
    var menuOptions: List<String> = emptyList()

    private var adapter: GuideExpandableAdapter? = null
    private val handler = Handler()

    private var isLandscape = false

    init {
        isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        inflate(ctx, AppResources.Layout.simple_guide_view, this)
        updateForContext(ctx)
        setupGuideList()

        val spinner: Spinner = findViewById(R.id.guide_menu_picker)!!

        // Setting a new spinner adapter usually fires a selection of position 0 after layout, so
        // the listener can report the first country without any user action.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                countryName = menuOptions[position]
                delegate.onCountrySelected(countryName)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Compares each spinner item's text to the country without regard to case. It returns 0 when
     * nothing matches or the spinner is empty. For example, with items France and Spain, the input
     * "spain" gives 1 and "Italy" gives 0.
     */
    private fun indexOfCountry(spinner: Spinner, country: String): Int {
        for (i in 0 until spinner.count) {
            if (spinner.getItemAtPosition(i).toString()
                    .equals(country, ignoreCase = true)
            ) {
                return i
            }
        }
        return 0
    }

    private fun setupGuideList() {
        // Keep the list clear of the navigation menu when it is shown at the bottom
        val nav_height =
            if (getNavigationConfig().navigationMenu.isBottomMenuVisible) ctx.resources.getDimension(R.dimen.nav_menu_item_height)
                .toInt() else 0

        // The cast needs the list's parent to be a RelativeLayout, or it throws
        // ClassCastException.
        val lp = findViewById<ExpandableListView>(R.id.guide_expandableListView)!!.layoutParams as RelativeLayout.LayoutParams
        lp.setMargins(0, 0, 0, nav_height)
        // Setting the params again makes the list request a layout with the new bottom margin.
        findViewById<ExpandableListView>(R.id.guide_expandableListView)!!.layoutParams =
            lp
        adapter = GuideExpandableAdapter(ctx)

        findViewById<ExpandableListView>(R.id.guide_expandableListView)!!.setAdapter(
            adapter
        )

        // The listener removes itself after the first layout pass, so the list scrolls to
        // content.currentIndex once.
        findViewById<ExpandableListView>(R.id.guide_expandableListView)!!.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    findViewById<ExpandableListView>(R.id.guide_expandableListView)!!
                        .viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // The scroll target comes from the Shelf passed at construction, not from a
                    // guide loaded later.
                    findViewById<ExpandableListView>(R.id.guide_expandableListView)!!
                        .smoothScrollToPosition(content.index2)
                }
            })
    }

    /**
     * The adapter uses the color string for the cell that is on now.
     */
    fun applyColor(color: String) {
        adapter?.onNowCellColor = color
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateForContext(ctx)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Dropping every pending message on this handler keeps posted work from running after
        // detach. Asking for normal mode brings back the system bars when the screen leaves.
        handler.removeCallbacksAndMessages(null)
        requestSystemUiVisibility(ImmersiveMode.Normal.mask)
    }

    override fun onWindowSystemUiVisibilityChanged(visibility: Int) {
        super.onWindowSystemUiVisibilityChanged(visibility)
        // Each visibility change asks for sticky immersive again, so bars the system reveals get
        // hidden again while the view is attached.
        requestSystemUiVisibility(ImmersiveMode.StickyImmersive.mask)
    }

    override fun setStartIndex(index: Int) {
        // An offset of 0 puts the chosen item flush with the top of the list.
        findViewById<ExpandableListView>(R.id.guide_expandableListView)!!
            .setSelectionFromTop(index, 0)
    }

    override fun onCategoriesLoaded(menuList: List<String>) {
        menuOptions = menuList
        val dataAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, menuList)

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        val sItems: Spinner = findViewById(R.id.guide_menu_picker)!!

        sItems.adapter = dataAdapter
    }

    override fun onGuideLoaded(guide: Shelf) {
        findViewById<ExpandableListView>(R.id.guide_expandableListView)!!.visibility =
            View.VISIBLE
        // INVISIBLE rather than GONE keeps both views' layout space, so the layout does not shift
        // when they swap.
        findViewById<LinearLayout>(R.id.no_guide)!!.visibility = View.INVISIBLE

        // Only the shelf's content reaches the adapter; the list and placeholder visibility are
        // set here.
        adapter?.setGuideContent(guide.content)
    }

    override fun onLoadFailed() {
        findViewById<ExpandableListView>(R.id.guide_expandableListView)!!.visibility =
            View.INVISIBLE
        findViewById<LinearLayout>(R.id.no_guide)!!.visibility = View.VISIBLE
    }
}
