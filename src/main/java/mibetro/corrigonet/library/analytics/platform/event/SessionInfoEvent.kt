/*
 * Packs user and company identity into a session_user_info event; each constructor argument
 * becomes one attribute under a snake_case key.
 */
package mibetro.corrigonet.library.analytics.platform.event

class SessionInfoEvent(
    userId: Int,
    userName: String,
    companyId: Int,
    companyName: String,
) : AnalyticsEvent(
    name = "session_user_info",
    attributes = mapOf(
        "user_id" to userId,
        "user_name" to userName,
        "company_id" to companyId,
        "company_name" to companyName,
    )
) {
    companion object
}
