/*
 * Extends ContentItem2 with a ChannelOwner, passing only index, title and cellThumbnail up to it.
 */
package app.video.model

import app.video.model.ContentItem2 as PlaybackDetails

class ChannelContent(index: Int = -1, val channelOwner: ChannelOwner = ChannelOwner(), title: String = "", cellThumbnail: String = "") :
        PlaybackDetails(index, title = title, cellThumbnail = cellThumbnail)
