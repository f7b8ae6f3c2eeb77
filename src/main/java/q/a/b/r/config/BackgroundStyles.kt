/*
 * Nests an enum listing the three background style choices.
 */
package q.a.b.r.config

class BackgroundStyles {
    enum class BackgroundStyle {
        Simple,
        Gradient,
        Background
    }
}
