/*
 * Timeline action handler that opens ReviewQuoteActivity. Quote review data uses the same
 * ReviewEstimateAmountData type as estimates, and ReviewWoTimelineActionHandler stores and parcels
 * it.
 */
package com.mibetro.customerportal.ui.wo.timeline;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.ui.review.ReviewEstimateAmountData;
import com.mibetro.customerportal.ui.review.ReviewQuoteActivity;

public class ReviewQuoteActionHandler extends ReviewWoTimelineActionHandler<ReviewEstimateAmountData> {

    public ReviewQuoteActionHandler(ParcelReader reader) {
        super(reader);
    }

    public ReviewQuoteActionHandler(ReviewEstimateAmountData reviewAmountData) {
        super(reviewAmountData);
    }

    /**
     * Only the target screen differs from the estimate handler.
     */
    public void handleAction(BaseActivity activity) {
        ReviewQuoteActivity.show(activity, getReviewAmountData());
    }

}
