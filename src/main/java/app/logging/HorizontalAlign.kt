/*
 * Three horizontal alignment options, declared in right, center, left order.
 */
package app.logging

public enum class HorizontalAlign {
    Right,
    Center,
    Left,
}
