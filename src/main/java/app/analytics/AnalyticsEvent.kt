/*
 * Describes one analytics tracking event: category, action, optional label and value, plus indexed
 * custom dimensions and metrics.
 */
package app.analytics

/**
 * Represents an analytics tracking event
 */
class AnalyticsEvent(
    val category: String,
    val action: String,
    val label: String? = null,
    val value: Int? = null,
    val customDimensions: HashMap<Int, String>? = null,
    val customMetrics: HashMap<Int, Double>? = null
) {
    companion object {

    }
}
