/*
 * Timeline action handler that opens VerifyWorkActivity for a work order known only by its id. The
 * id is parceled as an int after the base handler's data.
 */
package com.mibetro.customerportal.ui.wo.timeline;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.ui.wo.VerifyWorkActivity;

public class VerifyWorkActionHandler extends WoTimelineActionHandler {
    private final int _woId;

    public VerifyWorkActionHandler(int woId) {
        super();
        _woId = woId;
    }

    public VerifyWorkActionHandler(ParcelReader reader) {
        super(reader);
        // Read order must mirror writeToParcel: base data first, then the id.
        _woId = reader.readInt();
    }

    @Override
    public void handleAction(BaseActivity activity) {
        VerifyWorkActivity.show(activity, _woId);
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeInt(_woId);
    }
}
