/*
 * Holds its view while attached: attachView stores the view, sets the view's presenter back to
 * this presenter, then runs the onViewAttached hook.
 */
package app.ui.mvp.base

import android.content.Context
import app.ui.progress.PresenterView

abstract class BasePresenter<V: PresenterView<P>, P>(val context: Context?) {

	var view: V? = null

	@Suppress("UNCHECKED_CAST")
	fun attachView(view: V) {
		this.view = view
		this.view?.presenter = this as P

		onViewAttached(view)
	}

	fun detachView() {
		// The view is cleared before the hook runs, so onViewDetached sees a null view.
		view = null
		onViewDetached()
	}

	open fun onViewAttached(view: V) {}

	open fun onViewDetached() {}

}
