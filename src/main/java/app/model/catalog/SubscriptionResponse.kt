/*
 * Gson root of the subscriptions response; the list is declared empty.
 */
package app.model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SubscriptionResponse {
    @Expose
    @SerializedName("subscriptions")
    var subscriptions: List<Subscription2> = emptyList()
}
