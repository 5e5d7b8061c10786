/*
 * Adds the preselected work zone to the work zone counts kept by its base holder, and parcels it
 * after the base state.
 */
package com.mibetro.customerportal.ui.locations;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.serialization.SerializationUtils;

/**
 * Contains best Work Zone and the list of available Work Zones with their number
 */
public class BestLocationDataHolder extends BaseWorkZoneListDataHolder {

    /**
     * Null in an empty holder until setBestWorkZone is called.
     */
    private WorkZone _bestWorkZone;

    public WorkZone getBestWorkZone() {
        return _bestWorkZone;
    }

    public void setBestWorkZone(WorkZone bestWorkZone) {
        _bestWorkZone = bestWorkZone;
    }

    //================================= Parcelable ====================================

    public BestLocationDataHolder() {}

    public BestLocationDataHolder(ParcelReader reader) {
        super(reader);
        // Read last, matching writeToParcel, which writes it after the base holder's counts.
        _bestWorkZone = reader.readMibetroParcelable();
    }

    public BestLocationDataHolder(BestLocationDataHolder other) {
        super(other);
        _bestWorkZone = SerializationUtils.cloneViaParcel(other._bestWorkZone);
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_bestWorkZone);
    }
}
