package tv.floatleft.flicore.ui.menu.support

import android.content.Context

import androidx.annotation.Keep

import app.R
import app.shared.core.ui.common.screen.getBaseActivity
import app.shared.core.analytics.tracking.AnalyticsManager
import app.support.view.SupportView
import support.presenter.SupportPresenter

import f.l.a.p

@Keep
class SupportScreen : p<SupportView>() {

  /**
   * Built on first access in onShow, not when the screen is constructed.
   */
  private val supportPresenter by lazy {
    SupportPresenter(activity)
  }

  /**
   * Sends the screen view on every resume, not only on the first show.
   */
  override fun onResume(ctx: Context?) {
    super.onResume(ctx)
    AnalyticsManager.getReportAdapter()
      .screenName("Support")
      .screenPath("/Support")
      .send()
  }

  override fun onShow(ctx: Context?) {
    super.onShow(ctx)
    AnalyticsManager.getAdsAdapter().onScreenShown()
    getBaseActivity(this)?.setTitle(activity.resources.getString(R.string.info))
    supportPresenter.attachView(view)
  }

  /**
   * Throws if ctx is null.
   */
  override fun createView(ctx: Context?) = SupportView(ctx!!)
}
