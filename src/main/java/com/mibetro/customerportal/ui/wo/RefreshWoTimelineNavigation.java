/*
 * Navigation target for WoTimelineActivity. Instead of opening a new screen, it makes the given
 * activity reload its data and update its UI, then reports forward navigation as done. The
 * ParcelReader constructor rebuilds it from parceled state.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.BaseSimpleTargetNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;

public class RefreshWoTimelineNavigation extends BaseSimpleTargetNavigation {

    public RefreshWoTimelineNavigation() {
        super(WoTimelineActivity.class);
    }

    public RefreshWoTimelineNavigation(ParcelReader parcelReader) {
        super(parcelReader);
    }

    @Override
    public CompoundNavigation.NavigationKind doForwardNavigation(
            BaseActivity baseActivity) {
        baseActivity.loadDataAndUpdateUI();
        return CompoundNavigation.NavigationKind.ForwardNavigationDone;
    }
}
