/*
 * Holds one attachment record parsed from a server JSON list entry and keeps it across parcels.
 * updateFromJson fills the fields after the base fields are set. writeToParcel and the
 * ParcelReader constructor store and restore those fields in one fixed order. The document
 * reference and the internal temporary URL are optional, and each is null when the response lacks
 * it. The temporary URL is built by ServerDocumentTempUrlParser with INTERNAL usage.
 */
package com.mibetro.customerportal.ui.attachment

import com.mibetro.common.Tools
import com.mibetro.common.messages.BaseOnlineListDataObject
import com.mibetro.common.serialization.ParcelReader
import com.mibetro.common.serialization.ParcelWriter
import com.mibetro.corrigonet.locale.DateWithTimezone
import com.mibetro.customerportal.network.json.JsonNodeParser

class Attachment : BaseOnlineListDataObject {

    constructor() : super()
    /**
     * Fields are read in exactly the order writeToParcel writes them; reordering either side would
     * mix up the values of a restored attachment.
     */
    constructor(reader: ParcelReader) : super(reader) {
        mimeType = reader.readString()
        typeId = reader.readInt()
        concurrencyId = reader.readInt()
        documentReference = reader.readMibetroParcelable()
        internalUsageTempUrl = reader.readMibetroParcelable()
        legacyUrl = reader.readString()
        author = reader.readString()
        dateCreated = reader.readMibetroParcelable()
    }

    var documentReference: DocumentReference? = null
        private set

    private var mimeType: String? = null

    private var typeId: Int = 0

    private var concurrencyId: Int = 0

    /**
     * Null if the response had no internalUsageTempUrl
     */
     var internalUsageTempUrl: DocumentTempUrl? = null
         private set

    var legacyUrl: String? = null
        private set

    var author: String? = null
        private set

    var dateCreated: DateWithTimezone? = null
        private set

    override fun getDisplayableNameAttribute(): String = "title"

    val isImage: Boolean
        get() {
            // Only the prefix is checked, so "image/png" and "image/jpeg" both count as images,
            // while a missing mime type gives false.
            return mimeType?.startsWith("image") ?: false
        }

    override fun updateFromJson(response: JsonNodeParser) {
        super.updateFromJson(response)
        mimeType = response.getString("mimeType")
        typeId = response.getInteger("documentTypeId")
        concurrencyId = response.getInteger("concurrencyId")

        val encodedReference: String? = response.getString("documentReference", null)
        // An absent or empty reference becomes null rather than a DocumentReference holding an
        // empty value, so callers can simply test documentReference for null.
        documentReference = if (!Tools.isEmpty(encodedReference)) DocumentReference(encodedReference!!) else null

        // The child node is always fetched and then tested with isNotNull, so a missing or null
        // internalUsageTempUrl leaves the property null instead of failing.
        val tempUrlPortalData = response.getChildNodeParser("internalUsageTempUrl")
        internalUsageTempUrl = if (tempUrlPortalData.isNotNull) {
            ServerDocumentTempUrlParser.parseServerDocumentTempUrl(tempUrlPortalData, DocumentTempUrl.UsageType.INTERNAL)
        } else
            null

        legacyUrl = response.getString("documentUrl", null)
        author = response.getString("lastUpdatedBy")
        // The creation date is taken from the last-updated time and time-zone pair, combined into
        // one DateWithTimezone.
        dateCreated = response.getDateWithTimezone("lastUpdatedTimeUtc", "lastUpdatedTimeZone")
    }

    override fun writeToParcel(writer: ParcelWriter) {
        super.writeToParcel(writer)
        writer.writeString(mimeType)
        writer.writeInt(typeId)
        writer.writeInt(concurrencyId)
        writer.writeMibetroParcelable(documentReference)
        writer.writeMibetroParcelable(internalUsageTempUrl)
        writer.writeString(legacyUrl)
        writer.writeString(author)
        writer.writeMibetroParcelable(dateCreated)
    }
}
