/*
 * Bridge base whose reporter is always a GoogleAnalyticsReporter built from properties and
 * publisher.
 */
package analytics.bridge

import analytics.reporter.GoogleAnalyticsReporter

abstract class PrimaryBridgeBase(properties: List<String>, publisher: String) : AnalyticsBridge<GoogleAnalyticsReporter>(properties, publisher, ::GoogleAnalyticsReporter)
