package app.menu.options

import android.content.Context
import android.content.pm.ActivityInfo
import app.base.AppResources
import app.common.DeviceInfo
import app.ui.orientation.OrientationDelegate
import app.ui.orientation.OrientationRequester
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.menu.options.view.OptionsFooterView
import tv.floatleft.flicore.ui.menu.options.view.OptionsListView

/**
 * Main view for options.
 */
open class OptionsView(ctx: Context) : BaseScreenView<OptionsScreen>(ctx), OrientationRequester {
    /**
     * The hosting context, when it handles orientation requests.
     */
    override val orientationRequestDelegate: OrientationDelegate? by lazy(LazyThreadSafetyMode.NONE) { ctx as? OrientationDelegate }

    /**
     * The list pane of the options.
     */
    private val optionsListLazy by lazy { findViewById<OptionsListView>(AppResources.ViewIds.options_list) }
    /**
     * Looked up on first access, so read it only after init has inflated the layout.
     */
    internal val optionsListView: OptionsListView
        get() = optionsListLazy

    /**
     * The footer pane of the options.
     */
    private val optionsFooterLazy by lazy { findViewById<OptionsFooterView>(AppResources.ViewIds.options_footer) }
    /**
     * This is also lazy, so the same rule about inflating first applies.
     */
    internal val optionsFooterView: OptionsFooterView
        get() = optionsFooterLazy

    init {
        // Inflate before requesting an orientation, so the view's layout exists from the start.
        inflate(ctx, AppResources.Layout.options_view, this)

        // The requested orientation depends on the kind of device
        if (DeviceInfo.isTablet(context)) {
            // Tablet is checked before TV, so a device that reports both keeps the user's
            // orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
        } else if (DeviceInfo.isTv(context)) {
            // Landscape on tv
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        }
        else {
            // Otherwise portrait, following the sensor
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
        }
    }

    /**
     * Request an orientation through the default implementation.
     */
    override fun setRequestedOrientation(orientation: Int) =
        super<OrientationRequester>.setRequestedOrientation(orientation)

    /**
     * Update for a context through the default implementation.
     */
    override fun updateForContext(context: Context) =
        super<OrientationRequester>.updateForContext(context)
}
