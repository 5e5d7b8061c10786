/*
 * Abstract callback that receives the ReAssignResult when the reassignment is saved. The base
 * class keeps no fields, so its parcel constructor reads nothing and writeToParcel writes nothing.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;

public abstract class ReAssignResultHandler implements MibetroParcelable {

    public ReAssignResultHandler() {
    }

    public ReAssignResultHandler(ParcelReader parcelReader) {
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
       // Nothing to write
    }

    /**
     * Called from the save menu item of ReAssignActivity with that activity and the assembled
     * result.
     */
    public abstract void handleResult(BaseActivity activity, ReAssignResult result);

}
