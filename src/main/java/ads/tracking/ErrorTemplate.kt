/*
 * Pairs an error title with its path; as a data class, equality compares both fields.
 */
package ads.tracking

data class ErrorTemplate(val title: String, val path: String)
