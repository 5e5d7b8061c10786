/*
 * Maps a string field of server JSON to LegalAgreementType. "simple" and "advanced" are the only
 * accepted values, matched exactly, and any other value throws IllegalStateException naming both
 * the field and its value.
 */
package com.mibetro.customerportal.legalagreement

import com.mibetro.customerportal.network.json.JsonNodeParser

object ServerLegalAgreementTypeParser {

    fun parseServerLegalAgreementType(parser: JsonNodeParser, fieldName: String): LegalAgreementType {
        val fieldValue = parser.getString(fieldName)
        return when (fieldValue) {
            "simple" -> LegalAgreementType.SIMPLE
            "advanced" -> LegalAgreementType.ADVANCED
            else -> error("Incorrect LegalAgreementType field value. Field name: \"$fieldName\". Field value: \"$fieldValue\".")
        }
    }
}
