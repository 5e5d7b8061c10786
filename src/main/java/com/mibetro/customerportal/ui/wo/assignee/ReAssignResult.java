/*
 * Fixed value given to ReAssignResultHandler when the reassignment is saved. It holds the chosen
 * assignee and the NTE recalculation state from the server check, which is null when no check ran.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class ReAssignResult implements MibetroParcelable {

    private final Assignee _assignee;
    private final String _nteRecalculationState;

    public ReAssignResult(Assignee assignee, String nteRecalculationState) {
        _assignee = assignee;
        _nteRecalculationState = nteRecalculationState;
    }

    private ReAssignResult(ParcelReader parcelReader) {
        _assignee = parcelReader.readMibetroParcelable();
        // Read order matches writeToParcel: assignee first, then the state string.
        _nteRecalculationState = parcelReader.readString();
    }

    public Assignee getAssignee() {
        return _assignee;
    }

    public String getNteRecalculationState() {
        return _nteRecalculationState;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeMibetroParcelable(_assignee);
        dest.writeString(_nteRecalculationState);
    }

}
