package app.footer.presenter

import android.content.Context
import app.config.getConfig
import app.config.getMenuConfig
import app.ui.base.BaseActivity
import app.ui.mvp.base.BasePresenter
import app.menu.options.OptionsDisplay
import app.footer.view.OptionsView
import app.navigation.bridge.ScreenDefinition
import tv.floatleft.flicore.config.FLIConfigModel

class DefaultOptionsPresenter(ctx: Context) :
  BasePresenter<OptionsView, OptionsPresenter>(ctx), OptionsPresenter {

  /**
   * The context must be a BaseActivity, or attaching throws ClassCastException.
   */
  override fun onViewAttached(view: OptionsView) {
    super.onViewAttached(view)

    // Hosting activity
    val ctx = this.context as BaseActivity

    // Access service immediately
    val authService = ctx.authService
    val token = authService?.userToken
    // A missing auth service counts as signed out.
    val authenticated = authService?.isAuthenticated ?: false
    // Signed-out users lose the USER group. When signed in, the USER key becomes the upper-cased
    // token, or null without a token.
    val menuOptions = arrayListOf<Map.Entry<String?, Any?>>()

    // Get menu items.. map to groups
    // and filter by authentication.
    val groups = getMenuConfig().groups
      .filter { group ->
        (!authenticated && group.key != "USER") ||
          authenticated
      }
      .mapKeys { (key) ->            // replace the USER key with the user's token
        if (key == "USER") token?.toUpperCase() else key
      }

    // For all the groups.. reduces a map into an array list.
    groups.forEach { group ->

      // Add the group itself
      if (getConfig().isStreamEnabled)
        // Each group's entry precedes its items only when streaming is enabled; otherwise the list
        // holds items alone.
        menuOptions.add(group)

      // Add the entry to the menu options list
      group.value.items.forEach { entry ->
        menuOptions.add(entry)
      }
    }

    view.showOptions(menuOptions)

  }

  /**
   * May be null; then a selection is silently ignored.
   */
  override var binding: OptionsDisplay? = null

  override fun attach(value: OptionsDisplay?) {
    binding = value
  }

  override fun onOptionSelected(option: Map.Entry<String, FLIConfigModel.MenuItem>) {
    val item = option.value
    // authRequired defaults to false when the config leaves it unset.
    val sd = ScreenDefinition(item.screen, item.authRequired ?: false)
    binding?.showOption(sd, item.url)
  }
}
