/*
 * Common parcelable result of the wizard's first step. It carries the chosen work zone and whether
 * the user dismissed the emergency warning. writeToParcel writes the zone before the flag, and the
 * reader constructor reads them in that same order. Subclasses that add state must keep their own
 * reads and writes in step with these.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public abstract class BaseInitialStepResult implements MibetroParcelable {
    private final boolean _isEmergencyWarningDismissedByUser;
    private final WorkZoneWrapper _workZoneWrapper;

    public BaseInitialStepResult(final ParcelReader in) {
        _workZoneWrapper = in.readMibetroParcelable();
        // The flag is read second, matching the order in writeToParcel; swapping the two reads
        // would break restoring.
        _isEmergencyWarningDismissedByUser = in.readBool();
    }

    public BaseInitialStepResult(final WorkZoneWrapper workZoneWrapper,
                                 final boolean isEmergencyWarningDismissedByUser) {
        _workZoneWrapper = workZoneWrapper;
        _isEmergencyWarningDismissedByUser = isEmergencyWarningDismissedByUser;
    }

    public WorkZoneWrapper getWorkZoneWrapper() {
        return _workZoneWrapper;
    }

    public boolean isEmergencyWarningDismissedByUser() {
        return _isEmergencyWarningDismissedByUser;
    }

    @Override
    public void writeToParcel(final ParcelWriter out) {
        out.writeMibetroParcelable(_workZoneWrapper);
        out.writeBool(_isEmergencyWarningDismissedByUser);
    }
}
