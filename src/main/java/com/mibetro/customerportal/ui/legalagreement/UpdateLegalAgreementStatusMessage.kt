/*
 * Sends the user's accept or decline decision for one agreement version, country code and language
 * id, and reads the server's answer into result. fillRequest writes four fields, sending the
 * decision as isAccepted. handleResponse runs the base handling, then builds Result from the
 * acceptance-required flag and the legalAgreementLinks list. result can be read only after
 * handleResponse.
 */
package com.mibetro.customerportal.ui.legalagreement

import com.mibetro.customerportal.legalagreement.LegalAgreementLink
import com.mibetro.customerportal.legalagreement.ServerLegalAgreementLinksParser
import com.mibetro.customerportal.network.json.JsonNodeParser
import com.mibetro.customerportal.network.json.JsonNodeWriter
import com.mibetro.customerportal.network.messages.BaseJsonMessage

internal class UpdateLegalAgreementStatusMessage(
    private val isLegalAgreementAccepted: Boolean,
    private val legalAgreementVersionId: String,
    private val countryCode: String,
    private val languageId: Int
) : BaseJsonMessage() {

    internal data class Result(
        val isLegalAgreementAcceptanceRequired: Boolean,
        val shortNameLegalAgreementLinks: List<LegalAgreementLink>
    )

    /**
     * Only handleResponse assigns this, so reading it before a response throws
     * UninitializedPropertyAccessException.
     */
    lateinit var result: Result

    public override fun getWebMethodName() = "UpdateLegalAgreementStatus"

    override fun fillRequest(data: JsonNodeWriter) {
        data.put("isAccepted", isLegalAgreementAccepted)
        data.put("legalAgreementVersionId", legalAgreementVersionId)
        data.put("countryCode", countryCode)
        data.put("languageId", languageId)
    }

    override fun handleResponse(response: JsonNodeParser) {
        super.handleResponse(response)

        // GetLegalAgreementDataMessage stores the legalAgreementLinks field as full-name links.
        // Here the same field is stored as short-name links.
        result = Result(
            response.getBoolean("isLegalAgreementAcceptanceRequired"),
            ServerLegalAgreementLinksParser.parseServerLegalAgreementLinks(
                response,
                "legalAgreementLinks"
            )
        )
    }
}
