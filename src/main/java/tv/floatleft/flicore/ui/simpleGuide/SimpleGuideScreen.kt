/*
 * Shows a country-based program guide and loads its menu options, metadata and shelf content
 * through a ContentLoader. When the guide config is enabled, subscribing sets the country name on
 * the view and starts the category and metadata loads; choosing a country then loads that
 * country's shelf. Each load shows the loading indicator, and its callback either stores the
 * result and passes it to the view, or reports the failure on the view. Back handling either hands
 * control to the navigation menu or leaves through close().
 */
package tv.floatleft.flicore.ui.simpleGuide

import android.content.Context
import android.os.Handler
import android.view.KeyEvent
import androidx.annotation.Keep
import app.analytics.FliAnalytics
import app.config.getNavigationConfig
import app.config.getGuideConfig
import app.ui.base.ScreenBase
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import app.ui.dialogs.contentRepository
import app.ui.country.CountryGuideView
import app.ui.country.CountryListener
import q.a.b.r.content.ContentLoader
import q.a.b.r.content.ContentLoaderImpl
import app.navigation.ScreenType
import app.video.model.Shelf
import app.callback.KeyListener

@Keep
class SimpleGuideScreen : ScreenBase<CountryGuideView>(), KeyListener, CountryListener {
    var currentOrientation: Int = 0
    /**
     * Lazy, so the event tracker and repository are read on the first load and not at
     * construction; either !! throws if it is null at that point.
     */
    private val guideInteractor: ContentLoader by lazy {
        ContentLoaderImpl(this.baseApplication?.eventTracker!!, this.contentRepository!!)
    }
    private var navigationMenuExit: Boolean = false
    private var guide: Shelf = Shelf()
    private var guideMenuPicker: List<String> = emptyList()
    private val guideHandler = Handler()
    private var country: String = ""
    private var brand: String = ""

    companion object {
        const val TAG = "SimpleGuideScreen"
    }

    /**
     * Hides the loading indicator before leaving, so it does not stay on screen after navigation.
     */
    fun close() {
        this.baseActivity?.hideLoading()
        // With the menu enabled and navigator.atRoot() true, the home option is shown instead of
        // navigating back.
        if (getNavigationConfig().navigationMenu.enabled && navigator.atRoot()) {
            this.baseActivity?.let {
                it.showOption(ScreenType.HomeScreen)
            }
        } else {
            navigator.goBack()
        }
    }

    private fun loadGuideContent(menuGuideSelection: String) {

        this.baseActivity?.showLoading()

        // The current shelf is the base for the request; on success it is replaced by the returned
        // shelf t.
        val guide: Shelf = this.guide

        guideInteractor.loadGuide(guide, menuGuideSelection) { e, t ->
            // An error stops here only when a view is there to show it
            if (e != null) {
                // With no view, an error falls through to the null check on t and is not reported.
                view?.let {
                    it.onLoadFailed()
                    this.baseActivity?.hideLoading()
                    return@loadGuide
                }
            }
            if (t != null) {
                this.guide = t
                parseGuideData(t)
                this.baseActivity?.hideLoading()
                // Once data arrives, any callbacks still queued on guideHandler are dropped.
                guideHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    private fun loadGuideOtherDetails() {
        this.baseActivity?.showLoading()
        guideMenuPicker = emptyList()

        guideInteractor.loadMetadata { e, m ->
            if (e != null) {
                view?.let {
                    it.onLoadFailed()
                    this.baseActivity?.hideLoading()
                    return@loadMetadata
                }
            }
            if (m != null) {
                // brand starts empty, so a guide parsed before the metadata arrives reports the
                // path "/Schedule/" with nothing after the slash.
                brand = m.getValue("channelCode")
            }
        }
    }

    private fun loadGuideMenuOptions() {
        this.baseActivity?.showLoading()
        guideMenuPicker = emptyList()

        guideInteractor.loadCategories { e, m ->
            if (e != null) {
                view?.let {
                    it.onLoadFailed()
                    this.baseActivity?.hideLoading()
                    return@loadCategories
                }
            }
            if (m != null) {
                guideMenuPicker = m
                parseGuideMenuOptionsData(guideMenuPicker)
                this.baseActivity?.hideLoading()
                guideHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * Non-empty content shows the shelf and starts at index2; empty content is reported as a
     * failure. The analytics hit is sent in both cases.
     */
    private fun parseGuideData(t: Shelf) {
        if (t.content.isNotEmpty()) {
            view?.onGuideLoaded(t)
            view?.setStartIndex(t.index2)
        } else {
            view?.onLoadFailed()
        }
        FliAnalytics.reportAdapter.setPath("/Schedule/${brand}").setTitle("Display LSG").track()
    }

    /**
     * An empty menu list is treated as a failed load. The same analytics path and title as for the
     * guide are tracked.
     */
    private fun parseGuideMenuOptionsData(menuList: List<String>) {
        if (menuList.isNotEmpty()) {
            view?.onCategoriesLoaded(menuList)
        } else {
            view?.onLoadFailed()
        }
        FliAnalytics.reportAdapter.setPath("/Schedule/${brand}").setTitle("Display LSG").track()
    }


    private fun trackScreenView() {
        val trackingConfig = FliAnalytics.reportAdapter
        trackingConfig.setPath("/Schedule").setTitle("Schedule").track()
    }

    override fun handleBack(): Boolean {

        // When the menu is enabled and the navigator is at root, it returns false and records
        // navigationMenuExit, leaving the back press unhandled here. In every other case close()
        // runs and the press counts as handled.
        if(getNavigationConfig().navigationMenu.enabled) {
            if (navigator.atRoot()) {
                navigationMenuExit = true
                return false
            }
        }
        close()
        return true
    }

    override fun onCountrySelected(country: String) {
        // The selected string is both shown on the view and used as the guide selection for the
        // load.
        view.countryName = country
        loadGuideContent(country)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super<KeyListener>.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super<KeyListener>.onKeyUp(keyCode, event)
    }

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)
        // With the guide config disabled, no data loads; only the orientation is stored and the
        // screen view is tracked.
        if (getGuideConfig().enabled) {
            // Falls back to an empty name if clientConfig or its country is missing.
            country = this.baseApplication?.clientConfig?.country?.displayName ?: ""
            view.countryName = country
            loadGuideMenuOptions()
            loadGuideOtherDetails()
        }

        currentOrientation = view.resources.configuration.orientation
        trackScreenView()
    }

    /**
     * Resets the analytics adapter and clears guideHandler so that nothing queued runs after the
     * screen is unsubscribed.
     */
    override fun onUnsubscribe(context: Context?) {
        super.onUnsubscribe(context)
        this.baseActivity?.hideLoading()
        FliAnalytics.reportAdapter.reset()
        guideHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The view gets the current shelf and this screen as its CountryListener; throws if context is
     * null.
     */
    override fun createView(context: Context?) = CountryGuideView(context!!, guide, this)
}
