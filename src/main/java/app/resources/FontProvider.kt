/*
 * Looks fonts up in the theme config on every access and falls back to platform defaults when a
 * typeface is null.
 */
package app.resources

import android.graphics.Typeface
import app.config.getThemeConfig

val boldTypeface: Typeface
    get() = getThemeConfig().fonts.defaultBold.typeface ?: Typeface.DEFAULT_BOLD

val fontFamily: String
    get() = getThemeConfig().fonts.default.res

val regularTypeface: Typeface
    get() = getThemeConfig().fonts.default.typeface ?: Typeface.DEFAULT
