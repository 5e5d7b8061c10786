/*
 * Country entry of an online list that names "id" and "name" as its JSON id and name attributes
 * for the base class and adds the country code. Both parcel paths handle the code after the base
 * fields.
 */
package com.mibetro.customerportal.network.messages

import com.mibetro.common.messages.BaseOnlineListDataObject
import com.mibetro.common.serialization.ParcelReader
import com.mibetro.common.serialization.ParcelWriter
import com.mibetro.customerportal.network.json.JsonNodeParser

class CountryListItem : BaseOnlineListDataObject {
    /**
     * Reading code before updateFromJson or the parcel constructor has set it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var code: String
        private set
    override fun getDisplayableNameAttribute(): String = "name"
    override fun getIdAttribute(): String = "id"

    constructor() : super()

    constructor(reader: ParcelReader) : super(reader) {
        code = reader.readString()
    }

    override fun updateFromJson(response: JsonNodeParser) {
        super.updateFromJson(response)
        code = response.getString("code")
    }

    override fun writeToParcel(writer: ParcelWriter) {
        super.writeToParcel(writer)
        writer.writeString(code)
    }
}
