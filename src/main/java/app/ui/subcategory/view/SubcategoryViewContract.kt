/*
 * Contract for views that, on top of LogoView, display one category.
 */
package app.ui.subcategory.view

import app.ui.logo.LogoView
import app.video.model.ContentItem as VideoCategory

interface SubcategoryViewContract : LogoView {
    fun showCategory(category: VideoCategory)
}
