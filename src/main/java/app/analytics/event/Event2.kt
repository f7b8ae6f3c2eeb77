/*
 * Contract that every tracked event must meet: it exposes a name.
 */
package app.analytics.event

interface Event2 {
    val name : String
}
