/*
 * Requests legal agreement data for a country code and language id, and turns the JSON reply into
 * a Result. fillRequest writes the two request fields. handleResponse runs the base handling
 * first, then reads the never-accepted flag, version id, agreement type, links and checkbox texts
 * into result. Because result is lateinit, it can be read only after handleResponse has run.
 */
package com.mibetro.customerportal.ui.legalagreement

import com.mibetro.customerportal.legalagreement.LegalAgreementLink
import com.mibetro.customerportal.legalagreement.LegalAgreementType
import com.mibetro.customerportal.legalagreement.ServerLegalAgreementLinksParser
import com.mibetro.customerportal.legalagreement.ServerLegalAgreementTypeParser
import com.mibetro.customerportal.network.json.JsonNodeParser
import com.mibetro.customerportal.network.json.JsonNodeWriter
import com.mibetro.customerportal.network.messages.BaseJsonMessage
import com.fasterxml.jackson.databind.node.JsonNodeType

internal class GetLegalAgreementDataMessage(
    private val countryCode: String, private val languageId: Int
) : BaseJsonMessage() {

    internal data class Result(
        val isNeverAcceptedLegalAgreement: Boolean,
        val legalAgreementVersionId: String,
        val legalAgreementType: LegalAgreementType,
        val fullNameLegalAgreementLinks: List<LegalAgreementLink>,
        val checkboxTexts: List<String>
    )

    /**
     * Only handleResponse assigns this, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var result: Result

    public override fun getWebMethodName() = "GetLegalAgreementData"

    override fun fillRequest(data: JsonNodeWriter) {
        data.put("countryCode", countryCode)
        data.put("languageId", languageId)
    }

    /**
     * Every array item must be a JSON string. If parseOptionalList returns null, the result is an
     * empty list rather than null.
     */
    private fun parseCheckboxTexts(parser: JsonNodeParser, fieldName: String): List<String> {
        return parser.parseOptionalList(fieldName) {
            val jsonNode = it
            if (!jsonNode.isTextual) {
                // check(false) always throws IllegalStateException. Its message names the field,
                // the node's actual type and the expected STRING type, so one number or object
                // item fails the whole response.
                check(false) {
                    ("Incorrect array item type. " +
                            "Array field name: \"" + fieldName + "\". Actual type: \"" +
                            jsonNode.nodeType + "\". Expected type: \"" +
                            JsonNodeType.STRING + "\".")
                }
            }
            jsonNode.asText()
        } ?: emptyList()
    }


    override fun handleResponse(response: JsonNodeParser) {
        super.handleResponse(response)

        // Each field name here must match the reply. The list read from legalAgreementLinks is
        // kept as fullNameLegalAgreementLinks.
        result = Result(
            response.getBoolean("isNeverAcceptedLegalAgreement"),
            response.getString("legalAgreementVersionId"),
            ServerLegalAgreementTypeParser.parseServerLegalAgreementType(response, "legalAgreementType"),
            ServerLegalAgreementLinksParser.parseServerLegalAgreementLinks(
                response,
                "legalAgreementLinks"
            ),
            parseCheckboxTexts(response, "checkboxTexts")
        )
    }
}
