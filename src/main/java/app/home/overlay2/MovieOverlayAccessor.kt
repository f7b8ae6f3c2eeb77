package app.home.overlay2

import app.movie.springboard.ui.MovieSpringboardPresenter
import kotlin.jvm.internal.MutablePropertyReference0Impl
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen

/**
 * Bound reference to the screen's movieOverlayController. The final string is the JVM getter
 * signature the reference reports.
 */
class MovieOverlayAccessor(screen: SecondHomeScreen) :
        MutablePropertyReference0Impl(
                screen,
                SecondHomeScreen::class.java,
                "movieOverlayController",
                "getMovieOverlayController()Ltv/floatleft/flicore/ui/springboard/movie/overlay/MovieOverlayController;",
                0
        ) {
    /**
     * Reads the field directly rather than through reflection.
     */
    override fun get(): Any? {
        return (receiver as SecondHomeScreen).movieOverlayController
    }

    override fun set(value: Any?) {
        (receiver as SecondHomeScreen).movieOverlayController = value as MovieSpringboardPresenter?
    }
}
