/*
 * Review message whose web method name routes an estimate approval or rejection to the
 * "ReviewEstimateCommand" server command.
 */
package com.mibetro.customerportal.ui.review;

public class ReviewEstimateMessage extends BaseReviewMessage {
    public ReviewEstimateMessage(ReviewAmountData reviewAmountData, boolean approve) {
        super(reviewAmountData, approve);
    }

    @Override
    public String getWebMethodName() {
        return "ReviewEstimateCommand";
    }
}
