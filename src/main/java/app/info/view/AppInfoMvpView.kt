/*
 * Display calls the app info presenter makes to show the version, release date and footer.
 */
package app.info.view

import app.info.presenter.AppInfoContract
import app.ui.progress.PresenterView

interface AppInfoMvpView : PresenterView<AppInfoContract>
{
    fun showAppVersion(appVersion: String)
    fun showReleaseDate()
    fun showFooter(footer: String)
}
