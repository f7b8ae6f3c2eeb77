/*
 * Built from optional id and name strings and a time defaulting to 0.
 */
package app.video.model

class ProviderInfo(id: String? = "", name: String? = "", time: Long = 0L) {

}
