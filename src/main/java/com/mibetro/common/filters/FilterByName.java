/*
 * Filter holding a changeable text pattern that is sent under the base class's attribute name only
 * when non-empty; it parcels the name, then the pattern.
 */
package com.mibetro.common.filters;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class FilterByName extends SingleAttributeMessageFilter {

    private String _pattern;

    public FilterByName(String pattern, String xmlAttributeName) {
        super(xmlAttributeName);
        _pattern = pattern;
    }

    public FilterByName(ParcelReader parcelReader) {
        super(parcelReader);
        _pattern = parcelReader.readString();
    }

    public String getPattern() {
        return _pattern;
    }

    /**
     * The only mutable single-attribute filter here; a change shows up in the next toJson or
     * writeToParcel call.
     */
    public void setPattern(String pattern) {
        _pattern = pattern;
    }

    @Override
    public void toJson(BaseContext ctx, JsonNodeWriter jsonNodeWriter) {
        // When Tools.isEmpty reports the pattern empty, the attribute is left out of the JSON
        // instead of being sent.
        if (!Tools.isEmpty(_pattern)) {
            jsonNodeWriter.put(getXmlAttributeName(), _pattern);
        }
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
        super.writeToParcel(parcelWriter);
        parcelWriter.writeString(_pattern);
    }

}
