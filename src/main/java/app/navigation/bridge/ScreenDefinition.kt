/*
 * Names a screen by class name for reflective creation, together with an authRequired flag that
 * defaults to false.
 */
package app.navigation.bridge

data class ScreenDefinition(
        val screenClass: String,
        val authRequired: Boolean = false
)
