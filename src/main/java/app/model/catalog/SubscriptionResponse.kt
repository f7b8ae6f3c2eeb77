package app.model.catalog

/**
 * subscriptions starts as an empty list rather than null.
 */
class SubscriptionResponse {
    @f.f.e.w.a
    @f.f.e.w.c("subscriptions")
    var subscriptions: List<Subscription2> = emptyList()
}
