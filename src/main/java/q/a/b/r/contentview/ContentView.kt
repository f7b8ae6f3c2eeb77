/*
 * Lists the callbacks a screen implements to receive loaded guides, categories, a start index or a
 * load failure.
 */
package q.a.b.r.contentview

import app.video.model.Shelf

interface ContentView {

    fun onGuideLoaded(guide: Shelf)

    fun onCategoriesLoaded(categories: List<String>)

    fun setStartIndex(index: Int)

    fun onLoadFailed()
}
