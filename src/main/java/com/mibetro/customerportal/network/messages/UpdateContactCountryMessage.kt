package com.mibetro.customerportal.network.messages

import com.mibetro.customerportal.network.json.JsonNodeWriter

/**
 * A message that calls the web method `UpdateContactCountry`.
 *
 * @constructor Creates the message.
 * @param countryCode the code of a country to set.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
class UpdateContactCountryMessage(
    private val countryCode: String
) : BaseJsonMessage() {
    /**
     * Must match the server method name exactly.
     */
    override fun getWebMethodName(): String = "UpdateContactCountry"

    override fun fillRequest(data: JsonNodeWriter) {
        // The country is sent by code, not by server id.
        data.put("countryCode", countryCode)
    }

}
