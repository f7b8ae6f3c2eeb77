package tv.floatleft.flicore.config

class FLIConfigModel {
    /**
     * The empty companion still lets extensions be called on the class name.
     */
    companion object {}
}
