/*
 * Turns a JSON node from the server into a DocumentTempUrl by reading its url, an optional list of
 * HTTP headers and a url type. A missing url type is accepted only for external usage, where it
 * defaults to absolute.
 */
package com.mibetro.customerportal.ui.attachment

import com.mibetro.customerportal.network.json.JsonNodeParser

object ServerDocumentTempUrlParser {
    private fun getHttpHeaders(parser: JsonNodeParser, key: String): List<DocumentTempUrl.HttpHeader>? {
        return parser.parseOptionalList(key) {
            val parser = JsonNodeParser(it)
            DocumentTempUrl.HttpHeader(
                parser.getString("name"),
                parser.getString("value")
            )
        }
    }

    private fun getUrlType(parser: JsonNodeParser, key: String): DocumentTempUrl.UrlType? {
        // A missing field reads as the empty string and maps to null, so the caller can choose a
        // default. Any other unknown value throws IllegalStateException.
        return when (val value = parser.getString(key, "")) {
            "relative" -> DocumentTempUrl.UrlType.RELATIVE
            "absolute" -> DocumentTempUrl.UrlType.ABSOLUTE
            "" -> null
            else -> error("The \"$key\" field has an incorrect value: \"$value\".")
        }
    }

    fun parseServerDocumentTempUrl(parser: JsonNodeParser, usageType: DocumentTempUrl.UsageType): DocumentTempUrl {
        var urlType = getUrlType(parser, "urlType")
        if (urlType == null) {
            when (usageType) {
                DocumentTempUrl.UsageType.INTERNAL -> error("The \"urlType\" field is missing.")
                DocumentTempUrl.UsageType.EXTERNAL -> urlType = DocumentTempUrl.UrlType.ABSOLUTE
            }
        }

        return DocumentTempUrl(
            usageType,
            urlType,
            parser.getString("url"),
            getHttpHeaders(parser, "httpHeaders") ?: emptyList()
        )
    }
}
