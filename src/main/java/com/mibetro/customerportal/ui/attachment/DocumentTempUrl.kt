/*
 * Describes a temporary document URL: its usage, whether it is relative to the current server or
 * absolute, the URL itself and extra HTTP headers to send. The full constructor enforces which
 * combinations are allowed. The ParcelReader constructor restores the four fields in the order
 * writeToParcel wrote them, without rechecking those rules.
 */
package com.mibetro.customerportal.ui.attachment

import com.mibetro.common.serialization.MibetroParcelable
import com.mibetro.common.serialization.ParcelReader
import com.mibetro.common.serialization.ParcelWriter

class DocumentTempUrl: MibetroParcelable {

    val usageType: UsageType

    val urlType: UrlType

    val url: String

    val httpHeaders: List<HttpHeader>

    constructor(reader: ParcelReader) {
        // Enum values are stored as serializables, so renaming an enum constant prevents
        // previously written parcels from being read back.
        usageType = reader.readSerializable() as UsageType
        urlType = reader.readSerializable() as UrlType
        url = reader.readString()
        httpHeaders = reader.readTypedList()
    }

    @Suppress("unused")
    constructor(usageType: UsageType, urlType: UrlType, url: String, httpHeaders: List<HttpHeader>) {
        // Allowed combinations are INTERNAL with RELATIVE and no headers, INTERNAL with ABSOLUTE
        // and any headers, and EXTERNAL with ABSOLUTE and no headers. For example, EXTERNAL with
        // RELATIVE throws IllegalArgumentException.
        if (usageType == UsageType.EXTERNAL) {
            if(urlType != UrlType.ABSOLUTE) throw IllegalArgumentException("When usageType is EXTERNAL, urlType must be ABSOLUTE.")
            if(httpHeaders.isNotEmpty()) throw IllegalArgumentException("When usageType is EXTERNAL, httpHeaders must be empty.")
        }
        if (urlType == UrlType.RELATIVE && httpHeaders.isNotEmpty()) {
            throw IllegalArgumentException("When urlType is RELATIVE, httpHeaders must be empty.")
        }
        this.usageType = usageType
        this.urlType = urlType
        this.url = url
        this.httpHeaders = httpHeaders
    }

    override fun writeToParcel(writer: ParcelWriter) {
        writer.writeSerializable(usageType)
        writer.writeSerializable(urlType)
        writer.writeString(url)
        writer.writeTypedList(httpHeaders)
    }

    enum class UsageType {
        INTERNAL, EXTERNAL
    }

    enum class UrlType {
        RELATIVE, ABSOLUTE
    }

    @Suppress("unused")
    class HttpHeader : MibetroParcelable {
        val name: String
        val value: String

        constructor(reader: ParcelReader) {
            this.name = reader.readString()
            this.value = reader.readString()
        }

        constructor(name: String, value: String) {
            this.name = name
            this.value = value
        }

        override fun writeToParcel(writer: ParcelWriter) {
            writer.writeString(name)
            writer.writeString(value)
        }
    }
}
