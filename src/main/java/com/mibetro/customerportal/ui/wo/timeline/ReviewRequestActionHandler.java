/*
 * Timeline action handler that opens ReviewRequestActivity with plain ReviewAmountData, which
 * ReviewWoTimelineActionHandler stores and parcels.
 */
package com.mibetro.customerportal.ui.wo.timeline;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.ui.review.ReviewAmountData;
import com.mibetro.customerportal.ui.review.ReviewRequestActivity;

public class ReviewRequestActionHandler extends  ReviewWoTimelineActionHandler<ReviewAmountData> {

    public ReviewRequestActionHandler(ParcelReader reader) {
        super(reader);
    }

    public ReviewRequestActionHandler(ReviewAmountData reviewAmountData) {
        super(reviewAmountData);
    }

    /**
     * The data is handed over as stored, without any changes.
     */
    public void handleAction(BaseActivity activity) {
        ReviewRequestActivity.show(activity, getReviewAmountData());
    }
}
