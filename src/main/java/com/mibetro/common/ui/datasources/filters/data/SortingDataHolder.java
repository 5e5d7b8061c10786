/*
 * Holds a sort field as an enum, plus a separate sort direction that defaults to descending.
 * clear() resets both parts, and the direction holder is parcelled after the inherited field
 * values. The inherited merge copies only the sort field's initial value, not the direction.
 */
package com.mibetro.common.ui.datasources.filters.data;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.R;

public class SortingDataHolder<EnumT extends Enum<EnumT> & Displayable> extends EnumDataHolder<EnumT> {

    private EnumDataHolder<SortDirection> _sortDirectionDataHolder;

    public SortingDataHolder(EnumT initialValue) {
        super(initialValue);
        // The initial value of the direction holder is DESC, so clear() always returns the
        // direction to descending.
        _sortDirectionDataHolder = new EnumDataHolder<SortDirection>(SortDirection.DESC);
    }

    /**
     * Each constant has a numeric code (ASC 1, DESC 2) returned by getValue(), and a string
     * resource shown through getDisplayableName().
     */
    public enum SortDirection implements Displayable {

        ASC(1, R.string.Enum_SortDirection_Asc),
        DESC(2, R.string.Enum_SortDirection_Desc);

        private final int _value;
        private final int _titleResId;

        SortDirection(int value, int titleResId) {
            _value = value;
            _titleResId = titleResId;
        }

        @Override
        public LS getDisplayableName() {
            return LS.fromResId(_titleResId);
        }

        public int getValue() {
            return _value;
        }
    }

    @Override
    public void clear() {
        super.clear();
        _sortDirectionDataHolder.clear();
    }

    public EnumDataHolder<SortDirection> getSortDirectionDataHolder() {
        return _sortDirectionDataHolder;
    }

    public SortingDataHolder(ParcelReader reader) {
        super(reader);
        // The nested direction holder is read after the inherited value and initial value, which
        // mirrors writeToParcel.
        _sortDirectionDataHolder = reader.readMibetroParcelable();
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        super.writeToParcel(parcel);
        parcel.writeMibetroParcelable(_sortDirectionDataHolder);
    }
}
