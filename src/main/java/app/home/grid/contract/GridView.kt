/*
 * Contract for a presenter-driven grid of titled card rows that reports user actions to its
 * delegate.
 */
package app.home.grid.contract

import app.search.presenter.SearchCallbacks
import app.ui.actions.ContentActionListener
import app.ui.progress.PresenterView
import app.video.model.Card

interface GridView : PresenterView<SearchCallbacks> {

    var delegate: ContentActionListener

    fun showCategory(title: String, content: List<Card>)

    fun reset()

    /**
     * refresh, release and updateRow default to no-ops, so implementers override only what they
     * need.
     */
    fun refresh() {}

    fun release() {}

    fun updateRow(rowIndex: Int, updateStartIndex: Int, updateItemCount: Int, content: List<Card>) {}
}
