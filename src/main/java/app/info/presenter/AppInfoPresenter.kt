/*
 * Pushes app info to the view once it is attached: the version name from the auth config, the
 * build release date, and the footer description from the app info config.
 */
package app.info.presenter

import android.content.Context
import app.config.getAppInfo
import app.config.getAuthConfig
import app.info.view.AppInfoMvpView
import app.ui.mvp.base.BasePresenter

/**
 * App information presenter
 *
 */
class AppInfoPresenter(ctx: Context) : BasePresenter<AppInfoMvpView, AppInfoContract>(ctx), AppInfoContract
{
    override fun onViewAttached(view: AppInfoMvpView)
    {
        super.onViewAttached(view)
        view.showAppVersion(getAuthConfig().versionName)
        view.showReleaseDate()
        view.showFooter(getAppInfo().appDescription)
    }
}
