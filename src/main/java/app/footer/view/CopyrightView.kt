package app.footer.view

import app.ui.progress.PresenterView
import app.footer.presenter.FooterPresenter

interface CopyrightView : PresenterView<FooterPresenter> {
  /**
   * Receives fully prepared text; the view only displays it.
   */
  fun setCopyrightText(text: String)
}
