package app.footer.presenter

import android.content.Context
import app.config.getAppInfo
import app.ui.mvp.base.BasePresenter
import app.footer.view.CopyrightView
import java.util.Calendar

class CopyrightPresenter(ctx: Context) :
  BasePresenter<CopyrightView, FooterPresenter>(ctx), FooterPresenter {

  override fun onViewAttached(view: CopyrightView) {
    super.onViewAttached(view)
    // Built once per attach, so the year refreshes only on re-attach.
    view.setCopyrightText(buildCopyright())
  }

  private fun buildCopyright(): String {
    val year = Calendar.getInstance().get(Calendar.YEAR)
    with(getAppInfo()) {
      // Replaces every "%year%" in the configured text with the device's current calendar year.
      return copyRight.replace("%year%", year.toString())
    }
  }
}
