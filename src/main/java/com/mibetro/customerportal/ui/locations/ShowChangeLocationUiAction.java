/*
 * Activity action that opens the location picker for the selected work zone, choosing between the
 * map screen and the list screen. Both screens are started with the CHANGE_LOCATION request code.
 * The selected work zone is parcelled after the base action state, so the action can be restored.
 */
package com.mibetro.customerportal.ui.locations;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;
import com.mibetro.customerportal.ui.createwo.location.LocationsListActivity;
import com.mibetro.customerportal.ui.createwo.location.LocationsMapActivity;

public class ShowChangeLocationUiAction extends SimpleActivityAction<BaseActivity> {
    private final WorkZoneWrapper _selectedWorkZone;

    public ShowChangeLocationUiAction(WorkZoneWrapper selectedWorkZone) {
        _selectedWorkZone = selectedWorkZone;
    }

    private ShowChangeLocationUiAction(ParcelReader reader) {
        super(reader);
        // Read after the base state, matching the order in writeToParcel.
        _selectedWorkZone = reader.readMibetroParcelable();
    }

    @Override
    public void onAction(BaseActivity activity) {
        // The map opens only when the theme settings allow it and the work zone's address has
        // coordinates; otherwise, for example for an address without coordinates, the list opens.
        if (_selectedWorkZone.canShowMap(activity.getContext().getThemeSettings()) && _selectedWorkZone.getWorkZone().getAddressWrapper().hasCoordinates())
            LocationsMapActivity.show(activity, _selectedWorkZone, RequestCodes.CHANGE_LOCATION);
        else
            LocationsListActivity.show(activity, _selectedWorkZone, RequestCodes.CHANGE_LOCATION);
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_selectedWorkZone);
    }
}
