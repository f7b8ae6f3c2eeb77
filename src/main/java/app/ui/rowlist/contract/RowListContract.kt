/*
 * Declares what a row-list view offers: listeners for content and social item actions, a way to
 * set its rows, and a hook for nearing the last loaded row. It is typed as a PresenterView of
 * FavoritesActions.
 */
package app.ui.rowlist.contract

import app.ui.actions.ContentActionListener
import app.ui.favorites.listener.ItemActionListener
import app.ui.progress.PresenterView
import app.video.model.ContentItem2
import q.a.b.r.favorites.presenter.FavoritesActions

/**
 * Contract for row lists.
 */
interface RowListContract : PresenterView<FavoritesActions> {

    var delegate: ContentActionListener
    var socialDelegate: ItemActionListener

    fun setRows(categories: List<ContentItem2>?)

    fun onNearLastAvailableRow2(numCategories: Int)
}
