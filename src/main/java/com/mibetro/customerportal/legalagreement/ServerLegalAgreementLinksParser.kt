/*
 * Turns the JSON array under the given field into LegalAgreementLink objects, taking each item's
 * "text" and "url" strings.
 */
package com.mibetro.customerportal.legalagreement

import com.mibetro.customerportal.network.json.JsonNodeParser

object ServerLegalAgreementLinksParser {
    @JvmStatic
    fun parseServerLegalAgreementLinks(parser: JsonNodeParser, fieldName: String): List<LegalAgreementLink> =
        parser.parseList(fieldName) {
            val item = JsonNodeParser(it)
            LegalAgreementLink(item.getString("text"), item.getString("url"))
        }
}
