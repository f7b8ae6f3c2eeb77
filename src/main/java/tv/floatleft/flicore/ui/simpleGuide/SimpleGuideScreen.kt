package tv.floatleft.flicore.ui.simpleGuide

import android.content.Context
import android.os.Handler
import android.view.KeyEvent
import androidx.annotation.Keep
import app.analytics.Analytics
import app.config.getNavigationConfig
import app.config.getTrackingConfig
import app.ui.base.ScreenBase
import app.ui.base.dialogs.getBaseActivity
import app.ui.base.dialogs.getBaseApplication
import app.ui.base.dialogs.getContentRepository
import app.ui.common.navigation.wrapNavigator
import app.ui.country.CountryGuideView
import app.ui.country.CountryListener
import q.a.b.r.content.ContentLoader
import q.a.b.r.content.ContentLoaderImpl
import app.navigation.ScreenType
import app.ui.navigation.menu.showOption
import app.video.model.Shelf
import app.callback.KeyListener

@Keep
class SimpleGuideScreen : ScreenBase<CountryGuideView>(), KeyListener, CountryListener {
    var currentOrientation: Int = 0
    private val guideInteractor: ContentLoader by lazy {
        ContentLoaderImpl(getBaseApplication(this)?.eventTracker!!, getContentRepository(this)!!)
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

    fun close() {
        getBaseActivity(this)?.hideLoader()
        // With the menu enabled and navigator.h() true, the home option is shown instead of
        // navigating back.
        if (getNavigationConfig().getMenu().isMenuEnabled() && navigator.h()) {
            getBaseActivity(this)?.let {
                showOption(it, ScreenType.HomeScreen)
            }
        } else {
            wrapNavigator(navigator).goBack()
        }
    }

    private fun loadGuideContent(menuGuideSelection: String) {

        getBaseActivity(this)?.showLoader()

        // The current shelf goes to the loader. this.guide is replaced only when a non-null result
        // comes back.
        val guide: Shelf = this.guide

        guideInteractor.loadGuide(guide, menuGuideSelection) { e, t ->
            // An error stops here only when a view is there to show it
            if (e != null) {
                // The early return needs a view. With no view, an error falls through to the
                // result check below.
                view?.let {
                    it.onLoadFailed()
                    return@loadGuide
                }
            }
            if (t != null) {
                this.guide = t
                parseGuideData(t)
                getBaseActivity(this)?.hideLoader()
                // Clears anything still queued on guideHandler once a guide result has been
                // applied.
                guideHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    private fun loadGuideOtherDetails() {
        getBaseActivity(this)?.showLoader()
        guideMenuPicker = emptyList()

        guideInteractor.loadMetadata { e, m ->
            if (e != null) {
                view?.let {
                    it.onLoadFailed()
                    return@loadMetadata
                }
            }
            if (m != null) {
                // brand is set only here. Analytics sent from the parse methods before metadata
                // arrives use its initial value.
                brand = m.getValue("channelCode")
            }
        }
    }

    private fun loadGuideMenuOptions() {
        getBaseActivity(this)?.showLoader()
        guideMenuPicker = emptyList()

        guideInteractor.loadCategories { e, m ->
            if (e != null) {
                view?.let {
                    it.onLoadFailed()
                    return@loadCategories
                }
            }
            if (m != null) {
                guideMenuPicker = m
                parseGuideMenuOptionsData(guideMenuPicker)
                guideHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    private fun parseGuideData(t: Shelf) {
        if (t.items.isNotEmpty()) {
            view?.onGuideLoaded(t)
            view?.setStartIndex(t.index2)
        } else {
            // An empty guide is shown as a load failure, but the analytics event below is still
            // sent.
            view?.onLoadFailed()
        }
        Analytics.instance.path("/Schedule/${brand}").title("Display LSG").send()
    }

    private fun parseGuideMenuOptionsData(menuList: List<String>) {
        if (menuList.isNotEmpty()) {
            view?.onCategoriesLoaded(menuList)
        } else {
            view?.onLoadFailed()
        }
        Analytics.instance.path("/Schedule/${brand}").title("Display LSG").send()
    }


    private fun trackScreenView() {
        val trackingConfig = Analytics.instance
        trackingConfig.path("/Schedule").title("Schedule").send()
    }

    override fun handleBack(): Boolean {

        if(getNavigationConfig().getMenu().isMenuEnabled()) {
            // Returning false leaves the back press unhandled and records that it came from the
            // navigation menu. Every other path closes the screen and consumes the press.
            if (navigator.h()) {
                navigationMenuExit = true
                return false
            }
        }
        close()
        return true
    }

    override fun onCountrySelected(country: String) {
        view.setCountryName(country)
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
        if (getTrackingConfig().isEnabled()) {
            // Falls back to an empty name when client config or country is missing.
            country = getBaseApplication(this)?.clientConfig?.country?.displayName ?: ""
            view.setCountryName(country)
            // Both requests start together. Their callbacks may complete in either order.
            loadGuideMenuOptions()
            loadGuideOtherDetails()
        }

        currentOrientation = view.resources.configuration.orientation
        trackScreenView()
    }

    override fun onUnsubscribe(context: Context?) {
        super.onUnsubscribe(context)
        getBaseActivity(this)?.hideLoader()
        Analytics.instance.screenPath = null
        // Drops queued handler work so nothing runs after the screen is left.
        guideHandler.removeCallbacksAndMessages(null)
    }

    override fun createView(context: Context?) = CountryGuideView(context!!, guide, this)
}
