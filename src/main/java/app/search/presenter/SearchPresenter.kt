/*
 * Runs searches for a grid view and remembers the latest query and result categories, so a view
 * that attaches again can redraw them without a new request. Each query goes to the media service
 * on an io thread, and results come back on the main thread. onNext stores the results and
 * onCompleted tracks, titles and shows them. Adapter range callbacks show a favorites prompt when
 * items are inserted and load more items for a category when items are removed. Favorite add or
 * remove and resume-position lookups report back through plain callbacks.
 */
package app.search.presenter

import app.R
import app.analytics.FliAnalytics
import app.config.getSearchConfig
import app.home.grid.contract.GridView
import app.resume.controller.ResumePositionController
import app.ui.base.BaseActivity
import app.ui.mvp.base.BasePresenter
import app.video.model.Card
import app.video.model.ContentItem
import app.video.model.ContentItem2 as MediaItem
import app.video.model.MediaService
import app.video.model.ResumePosition
import app.video.model.SearchResponse
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.ui.search.SearchScreen

class SearchPresenter(
        private val activity: BaseActivity?,
        private val mediaService: MediaService?,
        private val resumePositionController: ResumePositionController?,
        private val screen: SearchScreen
) :
        BasePresenter<GridView, SearchCallbacks>(activity), SearchCallbacks {

    /**
     * Holds the query of the last delivered results. A too-short query resets it to an empty
     * string.
     */
    var query: String = ""
    /**
     * Each load sets this to true, and nothing in this class sets it back to false.
     */
    var searchStarted: Boolean = false
    /**
     * Read once from config when the presenter is built. It is cleared after the first completed
     * load.
     */
    private var favoritesEnabled = getSearchConfig().favoritesEnabled
    /**
     * Replaced as a whole by onNext and empty until the first results arrive. Insert callbacks do
     * nothing while it is empty.
     */
    private var categories: List<Card> = listOf()

    override fun onRangeInserted(groupIndex: Int, itemPosition: Int) {
        if (categories.isNotEmpty()) {
            // Both casts expect every card to be a ContentItem holding MediaItem entries. The
            // adapter indices are not bounds-checked here.
            val category = categories[groupIndex] as ContentItem
            val content = category.content[itemPosition] as MediaItem
            screen.displayFavoritesPrompt(content)
        }
    }

    override fun onDataReset() {
        // A reset ignores the current query and loads the configured forced query instead.
        loadSearchResults(getSearchConfig().forcedQuery)
    }

    private fun loadSearchResults(query: String) {
        activity?.showLoading()
        searchStarted = true
        // When mediaService is null, the loading indicator shown above stays up.
        mediaService?.getCategoriesByQuery(query)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<List<Card>> {
                    override fun onCompleted() {
                        activity?.hideLoading()

                        // Uses the property, which onNext has just set to this load's query.
                        trackSearch(this@SearchPresenter.query, categories)

                        // Untitled categories get a generic title, only on the first results when favorites are off
                        (categories as List<ContentItem>).forEach {
                            if (it.title.isEmpty()) {
                                if (!favoritesEnabled) {
                                    // Here query is the function parameter, not the property. If
                                    // the activity or its resources are null, the title becomes an
                                    // empty string.
                                    it.title = activity?.resources?.getString(R.string.search_results, query)
                                            ?: ""
                                }
                            }
                        }
                        // Because this stays false, every later load titles untitled categories,
                        // whatever the config says.
                        favoritesEnabled = false
                        view?.showCategory(this@SearchPresenter.query, categories)
                    }

                    // On failure the earlier query and categories stay, so a reattached view still
                    // shows the previous results.
                    override fun onError(e: Throwable?) {
                        activity?.hideLoading()
                    }

                    override fun onNext(searchResults: List<Card>) {
                        this@SearchPresenter.query = query
                        categories = searchResults
                    }
                })
    }

    private fun trackSearch(query: String, results: List<Card>?) {
        FliAnalytics.searchResponse = SearchResponse(query, results.orEmpty())
        FliAnalytics.reportAdapter.setPath("/Search").setTitle("Search - $query").track()
    }

    override fun onViewAttached(view: GridView) {
        super.onViewAttached(view)
        // The view is refreshed before it either redraws the stored results or resets when there
        // are none.
        view.refresh()
        if (categories.isNotEmpty()) {
            view.showCategory(query, categories)
            activity?.hideLoading()
        } else {
            view.reset()
        }
    }

    fun fetchDuration(content: MediaItem, callback: (error: Throwable?, duration: Long) -> Unit) {
        // Any error from fetchPosition is dropped. The callback gets a null error and a duration
        // of 0 when there is no position.
        resumePositionController?.fetchPosition(content.id) { _: Throwable?, position: ResumePosition? ->
            callback(null, position?.position ?: 0L)
        }
    }

    fun removeFavorite(content: MediaItem, callback: (error: Throwable?, live: Boolean) -> Unit) {
        mediaService?.removeFromFavorites(content)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(RemoveFavoriteObserver(callback, content))
    }

    /**
     * On success, live is the service's Boolean. On failure, the callback gets the error and the
     * item's own live flag.
     */
    class RemoveFavoriteObserver(
            private val callback: (error: Throwable?, live: Boolean) -> Unit,
            private val content: MediaItem
    ) :
            Observer<Boolean> {
        override fun onNext(isSaved: Boolean) {
            callback(null, isSaved)
        }

        override fun onError(e: Throwable?) {
            callback(e, this.content.live)
        }

        override fun onCompleted() {
        }
    }

    fun addFavorite(content: MediaItem, callback: (error: Throwable?, live: Boolean) -> Unit) {
        mediaService?.addToFavorites(content)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(FavoriteAddObserver(callback, content))
    }

    /**
     * Works like RemoveFavoriteObserver, for the add result.
     */
    class FavoriteAddObserver(
            private val callback: (error: Throwable?, live: Boolean) -> Unit,
            private val content: MediaItem
    ) :
            Observer<Boolean> {
        override fun onNext(isWatched: Boolean) {
            callback(null, isWatched)
        }

        override fun onError(e: Throwable?) {
            callback(e, this.content.live)
        }

        override fun onCompleted() {
        }
    }

    override fun onRangeRemoved(groupPosition: Int, itemPosition: Int) {
        // An out-of-range group or a card that is not a ContentItem makes this do nothing.
        val category = categories.getOrNull(groupPosition) as? ContentItem
        if (category != null) {
            // The size is taken before the request, so LoadMoreObserver can tell which items are
            // new.
            val size = category.content.size
            mediaService?.getCategoryDetail(category)
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe(LoadMoreObserver(size, this, category, groupPosition))
        }
    }

    class LoadMoreObserver(
            private val previousSize: Int,
            private val presenter: SearchPresenter,
            private val category: ContentItem,
            private val groupPosition: Int) : Observer<ContentItem> {

        override fun onNext(result: ContentItem?) {
            val newSize = result?.content?.size ?: 0
            // Rows only grow. For example, a previous size of 20 and a result of 40 calls
            // updateRow(group, 20, 20, items), while 20 or fewer changes nothing.
            if (newSize > previousSize) {
                presenter.view?.updateRow(
                        groupPosition,
                        previousSize,
                        newSize - previousSize,
                        result?.content ?: listOf()
                )
            }
        }

        override fun onCompleted() {
        }

        /**
         * Errors are ignored, so the row keeps its current items.
         */
        override fun onError(e: Throwable?) {
        }
    }

    override fun onSearchQueryChanged(query: String) {
        // For example, with a minimum length of 3, "ab" clears the view and "abc" starts a search.
        if (query.isBlank() || query.isEmpty() || query.length < getSearchConfig().minimumQueryLength) {
            // The reset runs on the UI thread. The search branch calls loadSearchResults on the
            // calling thread, and that includes showLoading.
            activity?.runOnUiThread {
                this@SearchPresenter.query = ""
                view?.reset()
            }
        } else {
            loadSearchResults(query)
        }
    }
}
