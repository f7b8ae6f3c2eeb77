package tv.floatleft.flicore.ui.subcategory

import android.content.Context
import android.os.Handler
import android.view.KeyEvent
import android.widget.AdapterView
import android.widget.ListView

import androidx.annotation.Keep

import app.R
import app.base.EventBus
import app.common.DeviceInfo
import app.client.base.config.getColorConfig
import app.client.base.config.getNavigationConfig
import app.video.model.ContentItem2
import app.video.model.IndexedContent
import app.video.model.Show
import app.client.base.data.model.VideoCategory
import app.ui.SwitchState
import app.ui.base.BaseActivity
import app.client.base.ui.core.extensions.autoUnsubscribe
import app.client.base.ui.core.extensions.createUpdateDialog
import app.client.base.ui.core.extensions.getAuthenticator
import app.client.base.ui.core.extensions.getBaseActivity
import app.client.base.ui.core.extensions.getContentRepository
import app.client.base.ui.core.extensions.getResumePositionRepository
import app.client.base.ui.core.extensions.showResumePlaybackDialog
import app.client.base.ui.core.extensions.showUpdateDialog
import q.a.b.r.j.playback.EmptyCategoryListError
import q.a.b.r.j.playback.NoCategoryContentError
import app.home.overlay.HomeView
import app.navigation.NavigationMenu
import app.ui.actions.ContentActionListener
import app.ui.rows2.CategoryRowAdapter2
import app.ui.subcategory.SubcategoryView
import app.ui.subcategory.presenter.SubcategoryPresenter
import app.video.screen.VideoScreen

import rx.Observer

import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen

@Keep()
class SubcategoryScreen : HomeScreen(), NavigationMenu, ContentActionListener {

    override fun onContentSelected(content: ContentItem2) {
        // The second home screen takes precedence over direct playback. If neither is configured,
        // the movie springboard opens.
        if (getNavigationConfig().contentSelection().opensSecondHomeScreen()) {
            navigator.navigateTo(SecondHomeScreen(content))
        } else if (getNavigationConfig().contentSelection().playsDirectly()) {
            homeInteractor?.fetchResumePosition(content) { t, resumePosition ->
                selectedContent = content
                // A missing resume position counts as 0, which starts playback without asking.
                this.resumePosition = resumePosition ?: 0
                if (this.resumePosition > 0) {
                    showResumePlaybackDialog(this::onResumeOrRestartDecision)
                } else {
                    openScreenOrAccountScreen(content, VideoScreen(content, this.resumePosition))
                }
            }

        } else {
            navigator.navigateTo(MovieSpringboardScreen(content, "SubcategoryScreen"))
        }
    }

    override fun onSeriesSelected(content: Show) {
        navigator.navigateTo(SeriesSpringboardScreen(content, true))
    }

    override fun onSubscribe(context: Context?) {
        // The row focus lock is released each time the screen subscribes.
        CategoryRowAdapter2.setFocusLocked(false)
        getBaseActivity()?.setTitle(context?.resources?.getString(R.string.subcategories))
        homeInteractor = SubcategoryPresenter(getResumePositionRepository()!!, getContentRepository()!!, categories)
        // The first visit always loads. Later visits reload only if the color config asks for it,
        // and otherwise redraw the categories already held.
        if(!isContentLoaded()){
            requestContentData()
        }else{
            if (getColorConfig().contentLoading().reloadsOnSubscribe()) {
                getBaseActivity()?.prepareReload()
                requestContentData()
            }
            else {
                displayAllCategoriesContent()
            }
        }
        view.clearLogo()
        val isLoggedIn = getAuthenticator()?.isAuthenticated() ?: false
        EventBus.post(SwitchState(isLoggedIn))
        getResumePositionRepository()?.syncResumePositions(getContentRepository()!!)

        // Only events whose index is the menu key code are acted on; all others are ignored.
        EventBus.observe(IndexedContent::class.java).subscribe { indexedContent ->
            when(indexedContent.index){
                KeyEvent.KEYCODE_MENU ->{
                    onMenuKey(indexedContent.content)
                }
            }
        }
    }

    override fun requestContentData(context: Context?) {
        getBaseActivity()?.showLoading()
        autoUnsubscribe {
            homeInteractor?.observeSession { t, sessionSuccess ->
                if(t != null){
                    getBaseActivity()?.hideLoading()
                    showAndTrackServiceError()
                    return@observeSession
                }
                context?.let {
                    // The store update dialog appears only on non-TV devices and only when the
                    // interactor reports availability.
                    if(homeInteractor?.isAvailable() ?: false && !DeviceInfo.isTv(it)){
                        val url = "http://play.google.com/store/apps/details?id=${it.packageName}"
                        showUpdateDialog(createUpdateDialog(url))
                    }
                }
                autoUnsubscribe {
                    homeInteractor?.loadCategories { t, categories ->
                        this@SubcategoryScreen.categories = categories
                        if(t != null){
                            // The no-categories prompt is used only when the config enables it and
                            // the error is one of these two types; any other failure gets the
                            // generic service error.
                            if(getNavigationConfig().showsNoCategoriesPrompt() && ((t is EmptyCategoryListError) ||
                                    (t is NoCategoryContentError))){
                                showNoCategoriesPrompt()
                            }
                            else{
                                showAndTrackServiceError()
                            }
                            getBaseActivity()?.hideLoading()
                            return@loadCategories
                        }
                        displayAllCategoriesContent()
                    }
                }
            }
        }
    }

    override fun showMenu() {
        (activity as? BaseActivity)?.let {
            it.getMenuPresenter()?.showMenuView()
        }
    }

    override fun createView(context: Context?): HomeView {
        val subcategoryView = SubcategoryView(context!!, this, this)
        (subcategoryView.findCachedView(R.id.subcategoriesList)
                as ListView).onItemSelectedListener = object: AdapterView.OnItemSelectedListener{

            var selectedCategory: VideoCategory? = null

            // A no-argument Handler posts to the looper of the thread that builds this view.
            val handler = Handler()
            // Loads the items of the selected subcategory once the selection has settled
            val selectionRunnable = Runnable {
                selectedCategory?.let {
                    (homeInteractor as? SubcategoryPresenter)?.fetchCategoryItems(it)?.apply {
                        subscribe(object: Observer<VideoCategory?>{
                            override fun onNext(new: VideoCategory?) {
                                new?.let { subcategoryView.showCategory(it) }
                            }

                            override fun onCompleted() {
                                getBaseActivity()?.hideLoading()
                            }

                            override fun onError(e: Throwable?) {

                            }

                        })
                    }
                }
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
                // The spinner shows right away, but only the delayed fetch's onCompleted hides it.
                getBaseActivity()?.showLoading()
                subcategoryView.setSelectedSubcategoryIndex(position)
                selectedCategory = (subcategoryView.findCachedView(R.id.subcategoriesList) as ListView)
                        .adapter.getItem(position) as? VideoCategory
                // Removing the pending load before reposting means quick scrolling only fetches
                // the last selection, after 500 ms with no further selection.
                handler.removeCallbacks(selectionRunnable)
                handler.postDelayed(selectionRunnable, 500)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {    }

        }
        return subcategoryView
    }
    fun displayAllCategoriesContent() {
        // The loading indicator is hidden even when categories is null and nothing is shown.
        getBaseActivity()?.hideLoading()
        categories?.also {
            (view as HomeView).showItems(it)
        }
    }

}
