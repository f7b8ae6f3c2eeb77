package app.resources

import android.graphics.Typeface
import app.config.getColorConfig

/**
 * Read again on each access, and falls back to the platform default when unset.
 */
val boldTypeface: Typeface
    get() = getColorConfig().fonts.defaultBold.typeface ?: Typeface.DEFAULT_BOLD

val fontFamily: String
    get() = getColorConfig().fonts.default.res

val regularTypeface: Typeface
    get() = getColorConfig().fonts.default.typeface ?: Typeface.DEFAULT
