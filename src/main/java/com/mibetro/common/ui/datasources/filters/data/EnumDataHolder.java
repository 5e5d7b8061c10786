/*
 * Holds one enum choice for a filter, together with the initial value that clear() returns to. The
 * initial value also supplies the enum type, so getEnumValues() can list every constant without a
 * Class argument. The holder never reports itself empty, because an enum choice always has a
 * value. It is saved and restored through the Parcel writer and reader, and the two must handle
 * the fields in the same order.
 */
package com.mibetro.common.ui.datasources.filters.data;

import com.mibetro.common.Displayable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;

public class EnumDataHolder<EnumT extends Enum & Displayable> implements FilterDataHolder {

    private EnumT _value;

    private EnumT _initialValue;

    /**
     * A null initial value is rejected here because getEnumValues() and clear() both depend on it.
     */
    public EnumDataHolder(EnumT initialValue) {
        if (initialValue == null) {
            throw new IllegalArgumentException("initialValue is null");
        }

        _initialValue = initialValue;
        _value = initialValue;
    }

    @Override
    public void clear() {
        _value = _initialValue;
    }

    public EnumT[] getEnumValues() {
        return (EnumT[]) _initialValue.getClass().getEnumConstants();
    }

    public EnumT getValue() {
        return _value;
    }

    public void setValue(EnumT value) {
        _value = value;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void mergeBaseDataHolder(FilterDataHolder dataHolder) {
        // Only the reset target is taken from the other holder; the current value stays as it is.
        // The cast fails when the argument is a holder of another class.
        _initialValue = ((EnumDataHolder<EnumT>) dataHolder)._initialValue;
    }

    // parcelable

    public EnumDataHolder(ParcelReader reader) {
        // The fields are read in the same order writeToParcel writes them: value first, then
        // initial value.
        _value = (EnumT) reader.readSerializable();
        _initialValue = (EnumT) reader.readSerializable();
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        parcel.writeSerializable(_value);
        parcel.writeSerializable(_initialValue);
    }
}
