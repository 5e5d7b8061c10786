/*
 * Reads a Country from the child object under fieldName, using its "id", "code" and "name" fields,
 * with the name wrapped as a literal LS string.
 */
package com.mibetro.customerportal.network

import com.mibetro.common.localization.LS
import com.mibetro.customerportal.network.json.JsonNodeParser

object CountryParser {

    @JvmStatic
    fun JsonNodeParser.parseCountry(fieldName: String): Country {
        this.getChildNodeParser(fieldName).run {
            return Country(
                getInteger("id"),
                getString("code"),
                LS.fromString(getString("name"))
            )
        }
    }
}
