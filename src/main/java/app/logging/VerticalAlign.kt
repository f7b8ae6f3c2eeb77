/*
 * Three vertical alignment options, declared in top, center, bottom order.
 */
package app.logging

public enum class VerticalAlign {
    Top,
    Center,
    Bottom,
}
