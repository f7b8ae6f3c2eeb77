/*
 * Presenter action that the favorites view can trigger to drop one item.
 */
package q.a.b.r.favorites.presenter

import app.video.model.ContentItem2

interface FavoritesActions {

    fun removeFavorite(favorite: ContentItem2)

}
