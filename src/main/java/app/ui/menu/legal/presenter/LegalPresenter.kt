/*
 * Marker interface with no members, typing the legal presenter.
 */
package app.ui.menu.legal.presenter

interface LegalPresenter
