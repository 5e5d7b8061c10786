/*
 * Base for wizard compound navigations whose target is any of five selection screens: asset
 * drill-down, asset disambiguation list, task search, issue search and asset list. It holds no
 * state, so the parcel constructor reads nothing and writeToParcel writes nothing. Subclasses that
 * add fields must write them and read them back themselves, in matching order.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.customerportal.ui.asset.AssetsDisambiguationListActivity;
import com.mibetro.customerportal.ui.createwo.drilldown.AssetDrillDownActivity;
import com.mibetro.customerportal.ui.createwo.tasks.AssetListActivity;
import com.mibetro.customerportal.ui.createwo.tasks.IssueSearchActivity;
import com.mibetro.customerportal.ui.createwo.tasks.TaskSearchActivity;

public abstract class BaseConditionalStepNavigation implements CompoundNavigation {

    public BaseConditionalStepNavigation() {
    }

    public BaseConditionalStepNavigation(final ParcelReader in) {
    }

    @Override
    public boolean isTargetActivity(final BaseActivity activity) {
        // instanceof also matches subclasses of the listed screens, so a new screen type must be
        // added here to be targeted.
        return activity instanceof AssetDrillDownActivity
            || activity instanceof AssetsDisambiguationListActivity
            || activity instanceof TaskSearchActivity
            || activity instanceof IssueSearchActivity
            || activity instanceof AssetListActivity;
    }

    @Override
    public void writeToParcel(final ParcelWriter out) {
    }
}
