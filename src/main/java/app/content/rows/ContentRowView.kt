package app.content.rows

import app.series.springboard3.SeriesSpringboardContract
import app.ui.progress.PresenterView
import app.video.model.Card
import app.video.model.Season
import app.video.model.Show

interface ContentRowView : PresenterView<SeriesSpringboardContract> {
    /**
     * Select row in view
     *
     * @param rowId the id for the selected row
     */
    fun selectRow(rowId: Int?, position: Int)

    /**
     * Refresh view
     */

    fun refresh() {}
    /**
     * Exactly four titles, one per row, so this signature fixes the row count.
     */
    fun setRowTitles(row1: String, row2: String, row3: String, row4: String)
    fun setRowSubtitles(row1: String, row2: String, row3: String, row4: String)
    fun setItems(items: List<Season>)
    /**
     * Overrides cannot redeclare default values, so every implementation inherits animate = false
     * when callers omit it.
     */
    fun displayContentRow(items: List<Card>, animate: Boolean = false)
    /**
     * Update the Add/Remove button based on the current show data
     */
    fun updateAddRemoveButton(show: Show)
}
