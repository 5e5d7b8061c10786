package com.mibetro.customerportal.legalagreement

import com.mibetro.common.serialization.MibetroParcelable
import com.mibetro.common.serialization.ParcelReader
import com.mibetro.common.serialization.ParcelWriter

/**
 * A legal agreement document link: the caption shown to the user and the URL it opens.
 */
class LegalAgreementLink(
    val text: String,
    val url: String
) : MibetroParcelable {

    /**
     * Reads must follow writeToParcel order: text, then url.
     */
    constructor(reader: ParcelReader) : this(
        reader.readString(),
        reader.readString()
    )

    override fun writeToParcel(writer: ParcelWriter) {
        writer.run {
            writeString(text)
            writeString(url)
        }
    }
}
