package app.model.catalog

/**
 * products starts as an empty list rather than null.
 */
class Subscription2 {
    @f.f.e.w.a
    @f.f.e.w.c("name")
    var name: String? = null
    @f.f.e.w.a
    @f.f.e.w.c("products")
    var products: List<PlatformInfo> = emptyList()
}
