/*
 * Timeline action handler that opens ReviewEstimateActivity. The estimate review data is stored,
 * exposed and parceled by ReviewWoTimelineActionHandler, so this class only picks the screen.
 */
package com.mibetro.customerportal.ui.wo.timeline;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.ui.review.ReviewEstimateActivity;
import com.mibetro.customerportal.ui.review.ReviewEstimateAmountData;

public class ReviewEstimateActionHandler extends  ReviewWoTimelineActionHandler<ReviewEstimateAmountData> {

    public ReviewEstimateActionHandler(ParcelReader reader) {
        super(reader);
    }

    public ReviewEstimateActionHandler(ReviewEstimateAmountData reviewAmountData) {
        super(reviewAmountData);
    }

    /**
     * Passes the stored data on unchanged; the handler keeps no state of its own.
     */
    public void handleAction(BaseActivity activity) {
        ReviewEstimateActivity.show(activity, getReviewAmountData());
    }

}
