package app.common

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import app.base.AppResources

/**
 * Featured layout helper.
 */
class FeaturedLayout {

    companion object {

        /**
         * A missing dimension yields 0 instead of throwing, and callers treat 0 as "not defined".
         */
        fun getRowItemWidth(resources: Resources): Int =
                try {
                    resources.getDimensionPixelSize(AppResources.dimen.row_item_width)
                } catch (e: Exception) {
                    0
                }

        fun getFeaturedItemWidth(context: Context): Int =
                try {
                    context.resources.getDimensionPixelSize(AppResources.dimen.featured_item_width)
                } catch (e: Exception) {
                    0
                }

        fun getPosterWidth(resources: Resources): Int =
                try {
                    resources.getDimensionPixelSize(AppResources.dimen.poster_width)
                } catch (e: Exception) {
                    0
                }

        /**
         * Calculates the featured item height based on the device, item defined width
         * and the confidence level (only applies when not running on a TV).
         *
         * @param context used to access resources
         * @param confidence confidence level (only applies when not running on a TV)
         * @return the featured item height
         */
        fun getFeaturedItemHeight(context: Context, confidence: Int = 1, dimen: Int = AppResources.dimen.featured_cell_ratio): Int {
            // Get selected ratio value
            val outValue = TypedValue()
            // The ratio resource must hold a float, because outValue.float reads its data as a
            // float.
            context.resources.getValue(dimen, outValue, true)
            // Fixed height, if defined
            var height = try {
                context.resources.getDimensionPixelSize(AppResources.dimen.featured_item_height)
            } catch (e: Exception) {
                0
            }
            val width = getFeaturedItemWidth(context)
            // Derive the height from the screen size if not a TV and no fixed width
            if (!DeviceInfo.isTv(context) && width == 0) {
                var deviceWidth = context.resources.displayMetrics.widthPixels
                // On a landscape phone with confidence 1, the height is used, as the shorter side.
                if (confidence == 1 && !DeviceInfo.isPortrait(context) && !DeviceInfo.isTablet(context)) {
                    deviceWidth = context.resources.displayMetrics.heightPixels
                }
                // Example: heightPixels 1080 with a ratio of 0.5 gives 540. Fractions are
                // truncated.
                height = (deviceWidth * outValue.float).toInt()
            }
            // On a TV, or when a fixed width exists, this is the fixed height, or 0 if none is
            // defined.
            return height
        }

        fun getDensityBucket(): String? {
            // System resources give the device density. Example: 2.75 falls in xxhdpi, and 1.33
            // falls in tvdpi.
            val densityMultiplier = Resources.getSystem().displayMetrics.density
            return when {
                densityMultiplier >= 3.5f -> "xxxhdpi"
                densityMultiplier >= 2.6f -> "xxhdpi"
                densityMultiplier >= 2.0f -> "xhdpi"
                densityMultiplier >= 1.5f -> "hdpi"
                densityMultiplier >= 1.3f -> "tvdpi"
                densityMultiplier >= 1.0f -> "mdpi"
                else -> "ldpi"
            }
        }

    }
}
