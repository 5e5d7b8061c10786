/*
 * Filter that sends a non-empty text pattern under an attribute name, "p" unless one is given, and
 * parcels the name and then the pattern.
 */
package com.mibetro.common.filters;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class FilterByTextPattern extends SingleAttributeMessageFilter {
    /**
     * Public and not final, so it can be reassigned; only instances created afterwards with the
     * one-argument constructor use the new name.
     */
    public static String DEFAULT_XML_ATTRIBUTE = "p";
    private final String _pattern;

    public FilterByTextPattern(String pattern) {
        this(DEFAULT_XML_ATTRIBUTE, pattern);
    }

    public FilterByTextPattern(String xmlAttributeName, String pattern) {
        super(xmlAttributeName);
        _pattern = pattern;
    }

    public FilterByTextPattern(ParcelReader parcelReader) {
        super(parcelReader);
        _pattern = parcelReader.readString();
    }

    @Override
    public void toJson(BaseContext ctx, JsonNodeWriter jsonNodeWriter) {
        // An empty pattern adds no attribute, so the request has no constraint for it.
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
