/*
 * Contract for a view that displays policy text from its presenter.
 */
package app.ui.menu.legal.view

import app.ui.menu.legal.presenter.LegalPresenter
import app.ui.progress.PresenterView

interface LegalView : PresenterView<LegalPresenter> {
    fun setPolicyText(text: String)
}
