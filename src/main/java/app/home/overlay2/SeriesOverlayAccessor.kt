package app.home.overlay2

import app.series.springboard2.SeriesSpringboardPresenter
import kotlin.jvm.internal.MutablePropertyReference0Impl
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen

/**
 * Bound reference to the screen's seriesOverlayController. The final string is the JVM getter
 * signature the reference reports.
 */
class SeriesOverlayAccessor(screen: SecondHomeScreen) :
        MutablePropertyReference0Impl(
                screen,
                SecondHomeScreen::class.java,
                "seriesOverlayController",
                "getSeriesOverlayController()Ltv/floatleft/flicore/ui/springboard/series/overlay/SeriesOverlayController;",
                0
        ) {
    /**
     * Reads the field directly rather than through reflection.
     */
    override fun get(): Any? {
        return (receiver as SecondHomeScreen).seriesOverlayController
    }

    override fun set(value: Any?) {
        (receiver as SecondHomeScreen).seriesOverlayController = value as SeriesSpringboardPresenter?
    }
}
