/*
 * Base for filters that write one named attribute: it stores the name, exposes it to subclasses,
 * and parcels it first, so subclasses write their value after calling super.
 */
package com.mibetro.common.filters;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public abstract class SingleAttributeMessageFilter implements MessageFilter {

    private String _xmlAttributeName;

    public SingleAttributeMessageFilter() {

    }

    /**
     * Reads the name first, so a subclass parcel constructor must call this before reading its own
     * fields.
     */
    public SingleAttributeMessageFilter(ParcelReader parcelReader) {
        _xmlAttributeName = parcelReader.readString();
    }

    public SingleAttributeMessageFilter(String xmlAttributeName) {
        _xmlAttributeName = xmlAttributeName;
    }

    public String getXmlAttributeName() {return _xmlAttributeName;}


    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
        parcelWriter.writeString(_xmlAttributeName);
    }
}
