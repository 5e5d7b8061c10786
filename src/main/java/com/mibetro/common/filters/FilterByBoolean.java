/*
 * Filter that always sends one boolean under the attribute name kept by the base class, and
 * parcels the name followed by the value.
 */
package com.mibetro.common.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class FilterByBoolean extends SingleAttributeMessageFilter {

    private final boolean _value;

    public FilterByBoolean(String xmlAttributeName, boolean value) {
        super(xmlAttributeName);
        _value = value;
    }

    public FilterByBoolean(ParcelReader parcelReader) {
        super(parcelReader);
        // The base constructor has already read the attribute name, so the boolean is the next
        // value, matching writeToParcel's order.
        _value = parcelReader.readBool();
    }

    @Override
    public void toJson(BaseContext ctx, JsonNodeWriter jsonNodeWriter) {
        // Sent whether true or false; there is no empty case to omit.
        jsonNodeWriter.put(getXmlAttributeName(), _value);
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
        super.writeToParcel(parcelWriter);
        parcelWriter.writeBool(_value);
    }
}
