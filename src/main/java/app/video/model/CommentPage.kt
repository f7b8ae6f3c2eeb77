/*
 * Mutable holder of ItemHolder comments for an owner, with id bounds, a cursor and status flags,
 * all starting false, null or empty.
 */
package app.video.model

class CommentPage(var owner: ChannelOwner? = null, var newestId: Long? = null, var loaded: Boolean = false, var oldestId: Long? = null,
                  var hasMore: Boolean = false, var cursor: Long? = null, var refreshing: Boolean = false,
                  var comments: List<ItemHolder> = listOf(), var closed: Boolean = false)
