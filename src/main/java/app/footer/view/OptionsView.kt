/*
 * Receives menu groups and items as one flat list of key-value entries to display.
 */
package app.footer.view

import app.ui.progress.PresenterView
import app.footer.presenter.OptionsPresenter

interface OptionsView : PresenterView<OptionsPresenter> {
  fun showOptions(options: ArrayList<Map.Entry<String?, Any?>>)
}
