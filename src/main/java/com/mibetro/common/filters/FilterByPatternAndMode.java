/*
 * Filter that sends a text pattern together with a mode id under two caller-chosen attribute
 * names, always both or neither. It does not extend SingleAttributeMessageFilter, so it parcels
 * all four fields itself.
 */
package com.mibetro.common.filters;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class FilterByPatternAndMode implements MessageFilter {

    private final String _pattern;
    private final int _modeId;
    private final String _patternAttributeName;
    private final String _modeAttributeName;

    public FilterByPatternAndMode(String pattern, int modeId, String patternAttributeName, String modeAttributeName) {
        _pattern = pattern;
        _modeId = modeId;
        _patternAttributeName = patternAttributeName;
        _modeAttributeName = modeAttributeName;
    }

    /**
     * Field order must match writeToParcel: pattern, mode, pattern attribute, mode attribute.
     */
    private FilterByPatternAndMode(ParcelReader parcelReader) {
        _pattern = parcelReader.readString();
        _modeId = parcelReader.readInt();
        _patternAttributeName = parcelReader.readString();
        _modeAttributeName = parcelReader.readString();
    }

    @Override
    public void toJson(BaseContext ctx, JsonNodeWriter jsonNodeWriter) {
        // The mode is tied to the pattern: an empty pattern drops both attributes, while pattern
        // "ab" with mode 2 writes both.
        if (!Tools.isEmpty(_pattern)) {
            jsonNodeWriter.put(_patternAttributeName, _pattern);
            jsonNodeWriter.put(_modeAttributeName, _modeId);
        }
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
        parcelWriter.writeString(_pattern);
        parcelWriter.writeInt(_modeId);
        parcelWriter.writeString(_patternAttributeName);
        parcelWriter.writeString(_modeAttributeName);
    }

}
