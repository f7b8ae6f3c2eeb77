package tv.floatleft.flicore.config

class FLIConfigModel(private val map: Map<String, Any>) {

    //Firebase-------------------------------------------------------------
    class ServiceConfig(private val map: Map<String, Any>) {
        /**
         * Built on first access; a missing or non-map "firebase" entry throws then, not at
         * construction.
         */
        val firebase by lazy { FirebaseConfig(map["firebase"] as Map<String, Any>) }

        class FirebaseConfig(map: Map<String, Any>) {
            /**
             * Each property reads the entry named after it; an absent key throws, even for
             * nullable types.
             */
            val enabled: Boolean by map
            val projectId: String? by map
            val applicationId: String? by map
            val apiKey: String? by map
            val databaseUrl: String? by map
            val storageBucket: String? by map
            val gaTrackingId: String? by map
            val gcmSenderId: String? by map
        }
    }
    //Firebase-------------------------------------------------------------

    //Landscape-------------------------------------------------------------
    class LandscapeConfig(map: Map<String, Any>) {
        val landscapeEnabled: Boolean by map
    }
    //Landscape-------------------------------------------------------------
}
