package app.player.model

/**
 * The hosted-paywall back end's list of the account's subscriptions ("collection"); an empty or
 * missing list means no active subscription.
 */
class InPlayerSubscriptionResponse(val collection: List<Any>? = null) {
    fun hasActiveSubscription(): Boolean = !collection.isNullOrEmpty()
}
