/*
 * Wraps the encoded document reference string that identifies a document to the server, with
 * parcel support that writes and reads that single string.
 */
package com.mibetro.customerportal.ui.attachment

import com.mibetro.common.serialization.MibetroParcelable
import com.mibetro.common.serialization.ParcelReader
import com.mibetro.common.serialization.ParcelWriter

class DocumentReference : MibetroParcelable {

    val value: String

    constructor(reader: ParcelReader) {
        value = reader.readString()
    }

    constructor(value: String) {
        this.value = value
    }

    override fun writeToParcel(writer: ParcelWriter) {
        writer.writeString(value)
    }
}
