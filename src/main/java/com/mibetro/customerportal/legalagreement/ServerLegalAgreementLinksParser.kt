package com.mibetro.customerportal.legalagreement

import com.mibetro.customerportal.network.json.JsonNodeParser

object ServerLegalAgreementLinksParser {
    @JvmStatic
    fun JsonNodeParser.parseServerLegalAgreementLinks(fieldName: String): List<LegalAgreementLink> =
        this.parseList(fieldName) {
            val item = JsonNodeParser(it)
            LegalAgreementLink(item.getString("text"), item.getString("url"))
        }
}
