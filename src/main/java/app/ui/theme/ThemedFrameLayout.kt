/*
 * clearLogo hands ViewInflater.applyBackground the theme's primary colour, or the default primary
 * when that is null. It also passes an observer that sets the dark-theme overlay colour or the
 * plain background colour.
 */
package app.ui.theme

import android.content.Context
import androidx.core.content.ContextCompat
import app.ads.util.ViewInflater
import app.base.AppResources
import app.config.getThemeConfig
import app.home.overlay.HomeView

class ThemedFrameLayout(ctx: Context) : HomeView(ctx) {

  override fun clearLogo() {
    val currentColor = getThemeConfig().palette.primary ?: getThemeConfig().palette.defaultPrimary
    ViewInflater.applyBackground(this, currentColor, observer = {
      val color =
          if (getThemeConfig().isDark) AppResources.ColorIds.background_overlay
          else AppResources.ColorIds.background
      setBackgroundColor(ContextCompat.getColor(context, color))
    })
  }
}
