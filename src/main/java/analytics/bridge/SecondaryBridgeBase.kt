/*
 * Bridge base whose reporter is always a JwAnalyticsReporter built from properties and publisher.
 */
package analytics.bridge

import analytics.reporter.JwAnalyticsReporter

abstract class SecondaryBridgeBase(properties: List<String>, publisher: String) : AnalyticsBridge<JwAnalyticsReporter>(properties ,publisher, ::JwAnalyticsReporter)
