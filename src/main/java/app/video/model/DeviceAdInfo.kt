/*
 * Carries the device advertising identifier and the limit-ad-tracking flag, both null by default.
 */
package app.video.model

data class DeviceAdInfo(
    var advertisingIdentifier: String? = null,
    var isLimitAdTrackingEnabled: Boolean? = null
) {
    override fun toString(): String {
        return "DeviceAdInfo(advertisingIdentifier=$advertisingIdentifier, isLimitAdTrackingEnabled=$isLimitAdTrackingEnabled)"
    }
}
