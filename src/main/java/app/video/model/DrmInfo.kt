package app.video.model

import java.util.UUID

/**
 * This class represents the DRM info of a video.
 */
data class DrmInfo(
  var drmLicenseUrl: String? = null,
  var drmUUID: UUID? = null
) {
  /**
   * Both fields print as null when unset, since neither is required.
   */
  override fun toString(): String {
    return "DrmInfo(drmLicenseUrl=$drmLicenseUrl, drmUUID=$drmUUID)"
  }
}
