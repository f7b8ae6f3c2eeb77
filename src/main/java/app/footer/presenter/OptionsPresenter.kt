/*
 * Binds to an OptionsDisplay and handles selection of a menu entry paired with its key.
 */
package app.footer.presenter

import app.ui.mvp.base.Binder
import app.menu.options.OptionsDisplay
import tv.floatleft.flicore.config.FLIConfigModel

interface OptionsPresenter: Binder<OptionsDisplay> {
  fun onOptionSelected(option: Map.Entry<String, FLIConfigModel.MenuItem>)
}
