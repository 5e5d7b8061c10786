/*
 * Sends a GetDocumentTempUrl web request carrying the usage type and the encoded document
 * reference. On response, it parses the reply into a DocumentTempUrl tagged with the same usage
 * type.
 */
package com.mibetro.customerportal.ui.attachment

import com.mibetro.customerportal.network.json.JsonNodeParser
import com.mibetro.customerportal.network.json.JsonNodeWriter
import com.mibetro.customerportal.network.messages.BaseJsonMessage

/**
 * Requests a temporary url of the referenced document for the given usage type.
 */
class GetDocumentTempUrlMessage(
        val usageType: DocumentTempUrl.UsageType,
        val documentReference: DocumentReference): BaseJsonMessage() {

    /**
     * Assigned only in handleResponse; reading it before a response has been handled throws
     * UninitializedPropertyAccessException.
     */
    lateinit var result: DocumentTempUrl

    /**
     * This private extension maps the enum to the lowercase strings sent in the request, so
     * renaming an enum constant does not change the wire value.
     */
    private fun JsonNodeWriter.put(
            fieldName: String,
            usageType: DocumentTempUrl.UsageType) {
        put(fieldName, when(usageType) {
            DocumentTempUrl.UsageType.INTERNAL -> "internal"
            DocumentTempUrl.UsageType.EXTERNAL -> "external"
        })
    }

    override fun fillRequest(data: JsonNodeWriter) {
        data.put("usageType", usageType)
        data.put("documentReference", documentReference.value)
    }

    override fun getWebMethodName(): String {
        return "GetDocumentTempUrl"
    }

    override fun handleResponse(response: JsonNodeParser) {
        super.handleResponse(response)
        result = ServerDocumentTempUrlParser.parseServerDocumentTempUrl(response, usageType)
    }
}
