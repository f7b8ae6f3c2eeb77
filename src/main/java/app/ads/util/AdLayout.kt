/*
 * Names three ad layout variants.
 */
package app.ads.util

enum class AdLayout {
    Cell,
    Poster,
    Featured,
}
