/*
 * Pairs a search pattern with an enum "mode", kept in a nested EnumDataHolder. clear() resets both
 * parts, and the nested holder is parcelled after the base fields.
 */
package com.mibetro.common.ui.datasources.filters.data;

import com.mibetro.common.Displayable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class SearchPatternWithModeDataHolder<EnumT extends Enum<EnumT> & Displayable> extends SearchPatternDataHolder {

    private EnumDataHolder<EnumT> _enumDataHolder;

    public SearchPatternWithModeDataHolder(String value, EnumT initialValue) {
        super(value);
        _enumDataHolder = new EnumDataHolder<EnumT>(initialValue);
    }

    public SearchPatternWithModeDataHolder(ParcelReader reader) {
        super(reader);
        _enumDataHolder = reader.readMibetroParcelable();
    }

    public EnumDataHolder<EnumT> getEnumDataHolder() {
        return _enumDataHolder;
    }

    @Override
    public boolean isEmpty() {
        // The nested EnumDataHolder always reports false, so this result depends only on the
        // search text.
        return super.isEmpty() || _enumDataHolder.isEmpty();
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        super.writeToParcel(parcel);
        parcel.writeMibetroParcelable(_enumDataHolder);
    }

    @Override
    public void clear() {
        super.clear();
        // The mode goes back to the initial value it was built with, while the text becomes null.
        _enumDataHolder.clear();
    }
}
