package app.zenralix.login

import android.content.Context
import app.ads.util.delegate.LazyFactory
import app.ui.orientation.OrientationDelegate
import app.ui.orientation.OrientationRequester
import f.l.a.c
import tv.floatleft.flicore.ui.mvpd.MvpdLoginScreen

/**
 * Wraps MvpdLoginView2 so it can be used as a c<MvpdLoginScreen>.
 */
class MvpdLoginView constructor(context: Context, code: String?) : c<MvpdLoginScreen>(context), OrientationRequester {
    /**
     * Null when the context is not an OrientationDelegate.
     */
    override val orientationRequestDelegate: OrientationDelegate? by LazyFactory.create { context as? OrientationDelegate }
    internal val loginView = MvpdLoginView2(context, code)

    init {
        updateForContext(context)
        addView(loginView)
    }

    fun resetView() {
        loginView.reload()
    }
}
