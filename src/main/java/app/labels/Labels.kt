/*
 * Mutable global label strings with defaults; currentLabel starts null.
 */
package app.labels

object Labels {
    var currentLabel: String? = null
    var onLabel = "on"
    var offLabel = "off"
    var connectLabel = "Connect"
    var disconnectLabel = "Disconnect"
}
