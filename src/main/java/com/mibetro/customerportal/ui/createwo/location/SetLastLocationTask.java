/*
 * Last-location task that, once the base job completes, finishes the activity with OK, returning
 * the resulting work zone under LocationsListActivity.INTENT_KEY_WORK_ZONE.
 */
package com.mibetro.customerportal.ui.createwo.location;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;

public class SetLastLocationTask extends BaseSetLastLocationTask {

    public SetLastLocationTask(WorkZoneWrapper resultWorkZone) {
        super(resultWorkZone);
    }

    @Override
    public void handleResultImpl(BaseActivity activity, WorkZoneWrapper resultWorkZone) {
        activity.finishWithOK(IntentHelper.createWithExtra(LocationsListActivity.INTENT_KEY_WORK_ZONE, resultWorkZone));
    }

}
