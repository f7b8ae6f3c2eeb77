/*
 * Hosts an AppInfoView as the Magellan view of AppInfoScreen and forwards taps on the view's
 * footer to that screen. The hosting context serves as orientation delegate when it implements
 * OrientationDelegate.
 */
package app.menu.appinfo

import android.content.Context
import android.widget.LinearLayout
import app.base.AppResources
import app.info.view.AppInfoView
import app.ui.orientation.OrientationDelegate
import app.ui.orientation.OrientationRequester
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.menu.appinfo.AppInfoScreen

class AppInfoScreenView(ctx: Context) : BaseScreenView<AppInfoScreen>(ctx), OrientationRequester {
  /**
   * Resolved on first read without locking, and null when the context is not an
   * OrientationDelegate.
   */
  private val orientationDelegateHolder = lazy(LazyThreadSafetyMode.NONE) { ctx as? OrientationDelegate }
  override val orientationRequestDelegate by orientationDelegateHolder

  internal val appInfoView: AppInfoView

  init {
    appInfoView = AppInfoView(ctx)
    updateForContext(context)
    addView(appInfoView)
    val footer = appInfoView.findViewById<LinearLayout>(AppResources.ViewIds.app_info_footer)
    // The screen is read inside the listener at tap time, not during init.
    footer.setOnClickListener { screen.onFooterClicked() }
  }
}
