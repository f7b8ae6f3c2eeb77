/*
 * Exposes a mutable presenter reference that BasePresenter.attachView assigns.
 */
package app.ui.progress

interface PresenterView<P> {

	var presenter: P?

}
