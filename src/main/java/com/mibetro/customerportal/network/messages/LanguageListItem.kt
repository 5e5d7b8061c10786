/*
 * Language entry of an online list that names "languageId" and "nativeName" as its JSON id and
 * name attributes for the base class and adds the isInUse flag. The flag defaults to false and is
 * set from the "isInUse" JSON field. It is written to the parcel after the base fields, and the
 * reader constructor reads it back in that same order.
 */
package com.mibetro.customerportal.network.messages

import com.mibetro.common.messages.BaseOnlineListDataObject
import com.mibetro.common.serialization.ParcelReader
import com.mibetro.common.serialization.ParcelWriter
import com.mibetro.customerportal.network.json.JsonNodeParser

class LanguageListItem : BaseOnlineListDataObject {
    override fun getDisplayableNameAttribute(): String = "nativeName"
    override fun getIdAttribute(): String = "languageId"

     // Whether the language is in use.
    var isInUse: Boolean = false
        private set

    constructor() : super()

    constructor(reader: ParcelReader) : super(reader) {
        isInUse = reader.readBool()
    }

    override fun updateFromJson(response: JsonNodeParser) {
        super.updateFromJson(response)
        isInUse = response.getBoolean("isInUse")
    }

    override fun writeToParcel(writer: ParcelWriter) {
        super.writeToParcel(writer)
        writer.writeBool(isInUse)
    }
}
