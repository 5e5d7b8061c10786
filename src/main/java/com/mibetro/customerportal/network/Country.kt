/*
 * Holds a country's server id, code and displayable name, and supports both parcel writing and
 * Java serialization. writeToParcel writes the int, then the string, then the serializable name.
 */
package com.mibetro.customerportal.network

import com.mibetro.common.localization.LS
import com.mibetro.common.serialization.MibetroParcelable
import com.mibetro.common.serialization.ParcelReader
import com.mibetro.common.serialization.ParcelWriter
import java.io.Serializable

class Country(
    val serverId: Int,
    val code: String,
    val displayableName: LS
) : MibetroParcelable, Serializable {
    companion object {
        /**
         * Fixed stream version; changing it makes previously serialized instances unreadable.
         */
        private const val serialVersionUID: Long = 1
    }

    /**
     * Reads fields in the exact order writeToParcel writes them.
     */
    constructor(reader: ParcelReader) : this(
        reader.readInt(),
        reader.readString(),
        reader.readSerializable() as LS
    )

    override fun writeToParcel(writer: ParcelWriter) {
        writer.run {
            writeInt(serverId)
            writeString(code)
            writeSerializable(displayableName)
        }
    }
}
