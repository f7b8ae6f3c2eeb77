/*
 * Receives a logo URL for the implementing view to show.
 */
package app.ui

interface LogoDisplay {

    fun displayLogo(url: String)
}
