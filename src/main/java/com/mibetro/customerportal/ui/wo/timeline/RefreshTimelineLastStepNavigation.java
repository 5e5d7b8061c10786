/*
 * Forward navigation that reloads a WoTimelineActivity with its current step reset to collapsed.
 * It works on a clone of the activity's UI data holder: it sets the flag, installs the clone,
 * clears the persistent first-fill state, then reloads data and the UI, and reports the forward
 * navigation as done.
 */
package com.mibetro.customerportal.ui.wo.timeline;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.BaseSimpleTargetNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.customerportal.ui.wo.WoTimelineActivity;

public class RefreshTimelineLastStepNavigation extends BaseSimpleTargetNavigation {
    public RefreshTimelineLastStepNavigation() {
        super(WoTimelineActivity.class);
    }

    /**
     * Parcel-restoring constructor; this class adds no fields, so the base class reader holds all
     * its state.
     */
    private RefreshTimelineLastStepNavigation(ParcelReader reader) {
        super(reader);
    }

    @Override
    public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity activity) {
        WoTimelineActivity woTimelineActivity = (WoTimelineActivity)activity;
        WoTimelineActivity.UIDataHolder _dataHolderClone = woTimelineActivity.getUiDataHolderClone();
        // The flag goes on the clone before the clone is installed and the reload starts, so the
        // next fill sees it.
        _dataHolderClone.setResetCurrentStepCollapsed(true);
        woTimelineActivity.setDataHolder(_dataHolderClone);
        woTimelineActivity.resetFirstFillUIPersistent();
        woTimelineActivity.loadDataAndUpdateUI();
        return CompoundNavigation.NavigationKind.ForwardNavigationDone;
    }
}
