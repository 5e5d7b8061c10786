/*
 * Action that ends a work order request by navigating back to the dashboard.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.delegatedactions.SimpleBackTargetNavigation;
import com.mibetro.customerportal.ui.DashboardActivity;

public class CancelRequestAction extends SimpleActivityAction<BaseActivity> {

    public CancelRequestAction() {
    }

    @SuppressWarnings("unused")
    private CancelRequestAction(final ParcelReader in) {
        super(in);
    }

    @Override
    public void onAction(final BaseActivity activity) {
        // The activity's applyCompoundNavigation performs the move, using a back-target navigation
        // aimed at DashboardActivity.
        activity.applyCompoundNavigation(new SimpleBackTargetNavigation(DashboardActivity.class));
    }
}
