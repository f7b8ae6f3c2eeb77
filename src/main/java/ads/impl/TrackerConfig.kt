/*
 * Reporter type passing tracker IDs and publisher straight to ReporterBase.
 */
package ads.impl

import analytics.reporter.ReporterBase

class TrackerConfig(trackerIds: List<String>, publisher: String) :
    ReporterBase(trackerIds, publisher)
