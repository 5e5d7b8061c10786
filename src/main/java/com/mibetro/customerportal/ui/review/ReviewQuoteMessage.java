/*
 * Review message that sends a quote approval or rejection to the "ReviewQuoteCommand" server
 * command.
 */
package com.mibetro.customerportal.ui.review;

public class ReviewQuoteMessage extends BaseReviewMessage {
    public ReviewQuoteMessage(ReviewAmountData reviewAmountData, boolean approve) {
        super(reviewAmountData, approve);
    }

    @Override
    public String getWebMethodName() {
        return "ReviewQuoteCommand";
    }
}
