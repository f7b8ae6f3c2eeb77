package app.footer.presenter

/**
 * Marker interface with no members; shared presenter type for the footer views.
 */
interface FooterPresenter
