/*
 * Wraps an MvpdLoginView2 built from the given code as a screen view, and takes orientation
 * handling from the hosting context when that context offers it.
 */
package app.zenralix.login

import android.content.Context
import app.ui.orientation.OrientationDelegate
import app.ui.orientation.OrientationRequester
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.mvpd.MvpdLoginScreen

/**
 * Wraps MvpdLoginView2 so it can be used as a BaseScreenView<MvpdLoginScreen>.
 */
class MvpdLoginView constructor(context: Context, code: String?) : BaseScreenView<MvpdLoginScreen>(context), OrientationRequester {
    /**
     * Null when the context is not an OrientationDelegate.
     */
    override val orientationRequestDelegate: OrientationDelegate? by lazy { context as? OrientationDelegate }
    internal val loginView = MvpdLoginView2(context, code)

    init {
        updateForContext(context)
        addView(loginView)
    }

    fun resetView() {
        // Passes straight through to the wrapped view's reload.
        loginView.reload()
    }
}
