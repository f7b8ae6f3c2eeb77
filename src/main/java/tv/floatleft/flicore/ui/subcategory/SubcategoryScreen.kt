/*
 * Shows a subcategory browser on top of the home screen. On subscribe it installs a
 * SubcategoryPresenter, then either loads categories or reuses the ones already held, and routes
 * MENU key events. Picking content opens a second home screen, starts playback (with a resume
 * prompt when a saved position exists) or opens a movie springboard, as the navigation config
 * decides. The categories field is shared: requestContentData fills it and
 * displayAllCategoriesContent reads it. The list's selection listener waits 500 ms after a
 * selection before asking the presenter for that subcategory's items.
 */
package tv.floatleft.flicore.ui.subcategory

import android.content.Context
import android.os.Handler
import android.view.KeyEvent
import android.widget.AdapterView
import android.widget.ListView

import androidx.annotation.Keep

import app.R
import app.base.AppResources
import app.base.EventBus
import app.common.DeviceInfo
import app.config.getThemeConfig
import app.config.getNavigationConfig
import app.video.model.ContentItem2
import app.video.model.IndexedContent
import app.video.model.Show
import app.video.model.ContentItem as VideoCategory
import app.ui.SwitchState
import app.ui.base.BaseActivity
import app.ui.dialogs.autoUnsubscribe
import app.ui.overlay.buildUpdateDialog
import app.ui.dialogs.openUrl
import app.ui.dialogs.authenticator
import app.ui.dialogs.baseActivity
import app.ui.dialogs.contentRepository
import app.ui.dialogs.resumePositionRepository
import app.ui.dialogs.showResumePlaybackDialog
import app.ui.dialogs.displayDialog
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

/**
 * Keeps the class and its name through code shrinking.
 */
@Keep()
class SubcategoryScreen : HomeScreen(), NavigationMenu, ContentActionListener {

    override fun onContentSelected(content: ContentItem2) {
        // The second-home-screen flag is checked first, so when both flags are set the video
        // player branch is never reached.
        if (getNavigationConfig().contentSelection.goToSecondHomeScreen) {
            navigator.goTo(SecondHomeScreen(content))
        } else if (getNavigationConfig().contentSelection.goToVideoPlayer) {
            homeInteractor?.fetchResumePosition(content) { t, resumePosition ->
                selectedContent = content
                // A null position becomes 0. A position of 0 starts playback at once, while 120
                // shows the resume dialog first.
                this.resumePosition = resumePosition ?: 0
                if (this.resumePosition > 0) {
                    showResumePlaybackDialog(this::onResumeOrRestartDecision)
                } else {
                    openScreenOrAccountScreen(content, VideoScreen(content, this.resumePosition))
                }
            }

        } else {
            navigator.goTo(MovieSpringboardScreen(content, "SubcategoryScreen"))
        }
    }

    override fun onSeriesSelected(content: Show) {
        navigator.goTo(SeriesSpringboardScreen(content, true))
    }

    /**
     * Clears the class-level focus lock on CategoryRowAdapter2 before any content is shown.
     */
    override fun onSubscribe(context: Context?) {
        CategoryRowAdapter2.isFocusLocked = false
        baseActivity?.setTitle(context?.resources?.getString(R.string.subcategories))
        // A new presenter is built on every subscribe, seeded with the categories currently held.
        // Either repository being null throws here.
        homeInteractor = SubcategoryPresenter(resumePositionRepository!!, contentRepository!!, categories)
        // The first visit always loads. Later visits reload only when the theme config enables
        // subcategory refresh, and otherwise redisplay the held categories without a request.
        if(!isContentLoaded){
            requestContentData()
        }else{
            if (getThemeConfig().refresh.subcategories) {
                baseActivity?.prepareContentReload()
                requestContentData()
            }
            else {
                displayAllCategoriesContent()
            }
        }
        view.clearLogo()
        // Posts false when there is no authenticator as well as when the user is not
        // authenticated.
        val isLoggedIn = authenticator?.isAuthenticated ?: false
        EventBus.post(SwitchState(isLoggedIn))
        resumePositionRepository?.syncPositions(contentRepository!!)

        // Only KEYCODE_MENU is acted on; any other index value posted with IndexedContent is
        // ignored.
        autoUnsubscribe { EventBus.observe(IndexedContent::class.java).subscribe { indexedContent ->
            when(indexedContent.index){
                KeyEvent.KEYCODE_MENU ->{
                    onMenuKey(indexedContent.content)
                }
            }
        } }
    }

    override fun requestContentData(context: Context?) {
        baseActivity?.showLoading()
        autoUnsubscribe {
            // Category loading is nested inside the session callback, so categories are requested
            // only after the session check reports no error.
            homeInteractor?.observeSession { t, sessionSuccess ->
                if(t != null){
                    baseActivity?.hideLoading()
                    showAndTrackServiceError()
                    return@observeSession
                }
                context?.let {
                    // The update dialog appears only when the presenter reports availability and
                    // the device is not a TV.
                    if(homeInteractor?.isAvailable() ?: false && !DeviceInfo.isTv(it)){
                        val url = "http://play.google.com/store/apps/details?id=${it.packageName}"
                        displayDialog(buildUpdateDialog(context).withPositiveButtonAction { openUrl(url) })
                    }
                }
                autoUnsubscribe {
                    homeInteractor?.loadCategories { t, categories ->
                        this@SubcategoryScreen.categories = categories
                        if(t != null){
                            // The no-categories prompt needs the config flag and one of the two
                            // listed errors. Any other error shows the service error instead, and
                            // loading is hidden in both cases.
                            if(getNavigationConfig().noCategoriesPromptEnabled && ((t is EmptyCategoryListError) ||
                                    (t is NoCategoryContentError))){
                                showNoCategoriesPrompt()
                            }
                            else{
                                showAndTrackServiceError()
                            }
                            baseActivity?.hideLoading()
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
            it.menuPresenter?.showMenuView()
        }
    }

    override fun createView(context: Context?): HomeView {
        // Throws if the context is null.
        val subcategoryView = SubcategoryView(context!!, this, this)
        (subcategoryView.findCachedView(AppResources.ViewIds.subcategoriesList)
                as ListView).onItemSelectedListener = object: AdapterView.OnItemSelectedListener{

            var selectedCategory: VideoCategory? = null

            val handler = Handler()
            // Loads the items of the selected subcategory once the selection has settled
            val selectionRunnable = Runnable {
                selectedCategory?.let {
                    (homeInteractor as? SubcategoryPresenter)?.fetchCategoryItems(it)?.apply {
                        subscribe(object: Observer<VideoCategory?>{
                            override fun onNext(new: VideoCategory?) {
                                // Null emissions leave the current category display unchanged.
                                new?.let { subcategoryView.showCategory(it) }
                            }

                            override fun onCompleted() {
                                baseActivity?.hideLoading()
                            }

                            override fun onError(e: Throwable?) {
                                baseActivity?.hideLoading()
                                showAndTrackServiceError()
                            }

                        })
                    }
                }
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
                baseActivity?.showLoading()
                subcategoryView.selectedSubcategoryIndex = position
                selectedCategory = (subcategoryView.findCachedView(AppResources.ViewIds.subcategoriesList) as ListView)
                        .adapter.getItem(position) as? VideoCategory
                // Removing the pending runnable first debounces fast scrolling. For example, if
                // rows 1, 2 and 3 are selected 200 ms apart, only row 3's items are fetched, 500
                // ms after its selection.
                handler.removeCallbacks(selectionRunnable)
                handler.postDelayed(selectionRunnable, 500)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {    }

        }
        return subcategoryView
    }
    /**
     * Loading is hidden even when categories is null, in which case the view is left as it was.
     */
    fun displayAllCategoriesContent() {
        baseActivity?.hideLoading()
        categories?.also {
            (view as HomeView).showItems(it)
        }
    }

}
