/*
 * Extends the search-pattern holder with a fixed selected work zone and a flag for showing a map
 * button. The extra fields are parcelled after the base fields.
 */
package com.mibetro.common.ui.datasources.filters.data;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;

public class SearchPatternDataHolderWithMap extends SearchPatternDataHolder {

    /**
     * It starts as true for new holders. A parcel restores it, and clear() does not reset it.
     */
    private boolean _mapButtonVisible = true;
    /**
     * This is fixed when the holder is built and is not touched by clear() or isEmpty().
     */
    private final WorkZoneWrapper _selectedWorkZone;

    public SearchPatternDataHolderWithMap(String value, WorkZoneWrapper selectedWorkZone) {
        super(value);
        _selectedWorkZone = selectedWorkZone;
    }

    public SearchPatternDataHolderWithMap(ParcelReader reader) {
        super(reader);
        // These are read after super(reader) has used the base fields, and in the same order
        // writeToParcel writes them.
        _mapButtonVisible = reader.readBool();
        _selectedWorkZone = reader.readMibetroParcelable();
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        super.writeToParcel(parcel);
        parcel.writeBool(_mapButtonVisible);
        parcel.writeMibetroParcelable(_selectedWorkZone);
    }

    public WorkZoneWrapper getSelectedWorkZone() {
        return _selectedWorkZone;
    }

    public boolean isMapButtonVisible() {
        return _mapButtonVisible;
    }

    public void setMapButtonVisible(boolean editButtonVisible) {
        _mapButtonVisible = editButtonVisible;
    }
}
