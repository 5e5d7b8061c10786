/*
 * Pairs a selected work zone with how many zones were available and how many can be mapped, plus
 * two flags for whether the location-confirmation dialog should show. A wrapper is built from
 * location lookup data, from a parcel, or from an older wrapper with a new zone swapped in. Under
 * the theme settings, the counts then decide whether the map and zone-change options are offered.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.ui.locations.BestLocationDataHolder;
import com.mibetro.customerportal.ui.locations.WorkZone;

public class WorkZoneWrapper implements MibetroParcelable{
    private final WorkZone _workZone;
    private final int _availableWorkZonesCount;
    private final int _mappableWorkZonesCount;
    //shows if work zone dialog should be displayed for wo item
    private boolean _showConfirmLocationOnChange = true;
    //shows if work zone dialog should be displayed for wizard
    private boolean _showConfirmLocationOnCreateWo = true;

    public WorkZoneWrapper(ParcelReader reader) {
        _workZone = reader.readMibetroParcelable();
        _availableWorkZonesCount = reader.readInt();
        _mappableWorkZonesCount = reader.readInt();
        _showConfirmLocationOnChange = reader.readBool();
        _showConfirmLocationOnCreateWo = reader.readBool();
    }

    /**
     * The counts and both flags are copied from the old wrapper; only the zone changes, and all
     * fields except the flags are final.
     */
    public WorkZoneWrapper(WorkZoneWrapper workZoneWrapper, WorkZone workZone) {
        _workZone = workZone;
        _availableWorkZonesCount = workZoneWrapper._availableWorkZonesCount;
        _mappableWorkZonesCount = workZoneWrapper._mappableWorkZonesCount;
        _showConfirmLocationOnCreateWo = workZoneWrapper.isShowConfirmLocationOnCreateWo();
        _showConfirmLocationOnChange = workZoneWrapper.isShowConfirmLocationOnChange();
    }

    /**
     * Both confirmation flags keep their initial value of true here.
     */
    public WorkZoneWrapper(BestLocationDataHolder bestLocationDataHolder) {
        _workZone = bestLocationDataHolder.getBestWorkZone();
        _availableWorkZonesCount = bestLocationDataHolder.getAvailableWorkZonesCount();
        _mappableWorkZonesCount = bestLocationDataHolder.getMappableWorkZonesCount();
    }

    public WorkZone getWorkZone() {
        return _workZone;
    }

    public boolean isShowConfirmLocationOnChange() {
        return _showConfirmLocationOnChange;
    }

    public boolean isShowConfirmLocationOnCreateWo() {
        return _showConfirmLocationOnCreateWo;
    }

    /**
     * With 2 or more mappable zones the map shows. With exactly 1, it shows only when the theme
     * does not allow editing the customer groups list, and with 0 it never shows.
     */
    public boolean canShowMap(ThemeSettings themeSettings) {
        if (_mappableWorkZonesCount > 1) {
            return true;
        }
        if (_mappableWorkZonesCount >= 1 && !themeSettings.canEditCustomerGroupsList()) {
            return true;
        }
        return false;
    }

    /**
     * The zone can be changed when there are 2 or more available zones or when the theme allows
     * editing the customer groups list. For example, 1 zone without that permission gives false.
     */
    public boolean canChangeWorkZone(ThemeSettings themeSettings) {
        if (_availableWorkZonesCount > 1) {
            return true;
        }
        if (themeSettings.canEditCustomerGroupsList()) {
            return true;
        }
        return false;
    }

    public void setShowConfirmLocationOnChange(boolean showConfirmLocationOnChange) {
        _showConfirmLocationOnChange = showConfirmLocationOnChange;
    }

    public void setShowConfirmLocationOnCreateWo(boolean showConfirmLocationOnCreateWo) {
        _showConfirmLocationOnCreateWo = showConfirmLocationOnCreateWo;
    }

    /**
     * Writes in the same order the reading constructor reads, with the flags last.
     */
    @Override
    public void writeToParcel(ParcelWriter writer) {
        writer.writeMibetroParcelable(_workZone);
        writer.writeInt(_availableWorkZonesCount);
        writer.writeInt(_mappableWorkZonesCount);
        writer.writeBool(_showConfirmLocationOnChange);
        writer.writeBool(_showConfirmLocationOnCreateWo);
    }
}
