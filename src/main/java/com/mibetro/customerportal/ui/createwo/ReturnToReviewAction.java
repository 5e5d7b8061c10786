/*
 * Activity action that goes back to CreateWoReviewActivity through a SimpleBackTargetNavigation.
 * It has no state of its own, so the parcel constructor only passes the reader to the base class.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.delegatedactions.SimpleBackTargetNavigation;
import com.mibetro.customerportal.ui.createwo.review.CreateWoReviewActivity;

public class ReturnToReviewAction extends SimpleActivityAction<BaseActivity> {


    public ReturnToReviewAction() {
    }

    private ReturnToReviewAction(ParcelReader parcel) {
        super(parcel);
    }

    @Override
    public void onAction(BaseActivity activity) {
        activity.applyCompoundNavigation(new SimpleBackTargetNavigation(CreateWoReviewActivity.class));
    }
}
