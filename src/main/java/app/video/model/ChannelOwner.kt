/*
 * Mutable owner record whose id defaults to -1 and whose texts default to empty strings.
 */
package app.video.model

class ChannelOwner(var id: Long? = -1, var name: String? = "", var description: String? = "")
