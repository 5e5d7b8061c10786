/*
 * Holds a work zone list along with two server-reported counts: available work zones and mappable
 * work zones. The copy constructor copies both counts, and the parcel stores them after the base
 * list state, available first and mappable second.
 */
package com.mibetro.customerportal.ui.locations;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataHolder;

public abstract class BaseWorkZoneListDataHolder extends BaseOnlineListDataHolder<WorkZone> {

    private int _availableWorkZonesCount;
    private int _mappableWorkZonesCount;

    //================================= Parcelable ====================================

    public BaseWorkZoneListDataHolder() {}

    public BaseWorkZoneListDataHolder(ParcelReader reader) {
        super(reader);
        // Must mirror writeToParcel: the available count first, then the mappable count.
        _availableWorkZonesCount = reader.readInt();
        _mappableWorkZonesCount = reader.readInt();
    }

    public BaseWorkZoneListDataHolder(BaseWorkZoneListDataHolder other) {
        super(other);
        _availableWorkZonesCount = other._availableWorkZonesCount;
        _mappableWorkZonesCount = other._mappableWorkZonesCount;
    }

    public int getAvailableWorkZonesCount() {
        return _availableWorkZonesCount;
    }

    public int getMappableWorkZonesCount() {
        return _mappableWorkZonesCount;
    }

    public boolean hasAvailableWorkZones() {
        // True only for two or more, so a single work zone counts as nothing to choose from; a
        // count of 1 returns false.
        return _availableWorkZonesCount > 1;
    }

    public boolean hasMappableWorkZones() {
        // Uses the same two-or-more threshold as hasAvailableWorkZones.
        return _mappableWorkZonesCount > 1;
    }

    public boolean hasNonMappableWorkZones() {
        // True when some available work zones cannot be mapped; for example, 5 available and 3
        // mappable gives true.
        return _availableWorkZonesCount > _mappableWorkZonesCount;
    }

    public void setAvailableWorkZonesCount(int availableWorkZonesCount) {
        _availableWorkZonesCount = availableWorkZonesCount;
    }

    public void setMappableWorkZonesCount(int mappableWorkZonesCount) {
        _mappableWorkZonesCount = mappableWorkZonesCount;
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeInt(_availableWorkZonesCount);
        writer.writeInt(_mappableWorkZonesCount);
    }
}
