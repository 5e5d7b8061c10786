/*
 * Base for analytics events: a fixed name plus an attribute map.
 */
package mibetro.corrigonet.library.analytics.platform.event

abstract class AnalyticsEvent(val name: String, val attributes: Map<String, Any>)
