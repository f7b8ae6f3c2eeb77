/*
 * Declares asynchronous operations on guide sections and content items, each returned as an RxJava
 * Observable that emits the result. Section calls take a ContentItem and emit a ContentItem.
 * moveEntry emits the updated ItemHolder. Per-item state checks and user actions take a
 * ContentItem2 and emit either a Boolean or the affected ContentItem2.
 */
package app.data

import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.ItemHolder
import app.video.model.PlaylistEntry
import rx.Observable

interface GuideRepository {

    fun loadSection(
        item: ContentItem
    ): Observable<ContentItem>

    fun fetchSection(section: ContentItem): Observable<ContentItem>

    fun renameSection(section: ContentItem, newName: String): Observable<ContentItem>

    fun attachEntry(
        section: ContentItem,
        holder: ItemHolder
    ): Observable<ContentItem>

    fun moveEntry(
        parent: ItemHolder,
        entry: PlaylistEntry
    ): Observable<ItemHolder>

    /**
     * Each of these emits a Boolean answer about the given item rather than the item itself.
     */
    fun isCached(item: ContentItem2): Observable<Boolean>
    fun removeFavorite(item: ContentItem2): Observable<Boolean>
    fun isBookmarked(item: ContentItem2): Observable<Boolean>
    fun isHidden(item: ContentItem2): Observable<Boolean>

    fun reportContent(content: ContentItem2, reason: String): Observable<ContentItem2>
    fun likeContent(content: ContentItem2): Observable<ContentItem2>
    fun dislikeContent(content: ContentItem2): Observable<ContentItem2>
    fun subscribeChannel(content: ContentItem2): Observable<Boolean>
    fun unsubscribeChannel(content: ContentItem2): Observable<Boolean>
}
