package app.model.catalog

/**
 * Every field is nullable, so a key missing from the payload leaves that field null.
 */
class PlatformInfo {
    @f.f.e.w.a
    @f.f.e.w.c("id")
    var entryId: String? = null
    @f.f.e.w.a
    @f.f.e.w.c("platformId")
    var platformId: String? = null
    @f.f.e.w.a
    @f.f.e.w.c("name")
    var name: String? = null
}
