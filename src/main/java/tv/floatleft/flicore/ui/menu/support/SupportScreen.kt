/*
 * Shows the support page. createView builds the view, onShow attaches a lazily made presenter to
 * it, and each resume reports a page view.
 */
package tv.floatleft.flicore.ui.menu.support

import android.content.Context

import androidx.annotation.Keep

import app.R
import app.ui.dialogs.baseActivity
import app.analytics.FliAnalytics
import app.support.view.SupportView
import support.presenter.SupportPresenter

import com.wealthfront.magellan.Screen

@Keep
class SupportScreen : Screen<SupportView>() {

  /**
   * Built on first use in onShow, so it takes the screen's activity at that time.
   */
  private val supportPresenter by lazy {
    SupportPresenter(activity)
  }

  override fun onResume(ctx: Context?) {
    super.onResume(ctx)
    FliAnalytics.reportAdapter
      .setTitle("Support")
      .setPath("/Support")
      .track()
  }

  override fun onShow(ctx: Context?) {
    super.onShow(ctx)
    // Each show also starts a new ads tracking session.
    FliAnalytics.adsAdapter.trackNewSession()
    baseActivity?.setTitle(activity.resources.getString(R.string.info))
    supportPresenter.attachView(view)
  }

  /**
   * Throws if the context passed in is null.
   */
  override fun createView(ctx: Context?) = SupportView(ctx!!)
}
