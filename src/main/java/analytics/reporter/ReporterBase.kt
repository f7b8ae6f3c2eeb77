/*
 * Holds the tracker ids and publisher name that reporters share.
 */
package analytics.reporter

abstract class ReporterBase(
        var properties: List<String>, val publisher: String)
