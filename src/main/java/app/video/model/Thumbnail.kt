package app.video.model

/**
 * Video thumbnail model
 */
open class Thumbnail(
    var rank: Int? = null,
    var url: String? = null,
    var altText: String? = null,
    var caption: String? = null,
    var tag: String? = null
)
