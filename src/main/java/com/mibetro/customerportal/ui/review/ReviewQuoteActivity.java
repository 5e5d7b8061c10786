/*
 * Quote review screen that gives the estimated-amount review base activity its quote labels,
 * title, approval rule and feedback text, and builds a ReviewQuoteMessage from the user's approve
 * choice.
 */
package com.mibetro.customerportal.ui.review;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.customerportal.R;

public class ReviewQuoteActivity extends BaseReviewEstimatedAmountActivity {

    public static void show(final BaseActivity activity, final ReviewEstimateAmountData amountData) {
        show(activity, ReviewQuoteActivity.class, amountData);
    }

    @Override
    public boolean canApprove(ReviewEstimateAmountData amountData) {
        // Approval needs two things: the theme's quote review mode must allow it, and the quote
        // must still be waiting for approval. Any other status disables approving.
        return getContext().getThemeSettings().getQuoteReviewMode().canApprove()
                && amountData.getEstimatedAmount().getStatus() == QuoteStatus.WAITING_FOR_APPROVAL;
    }

    @Override
    public final BaseReviewMessage createReviewMessage(ReviewAmountData reviewAmountData, UIDataHolder dataHolder) {
        return new ReviewQuoteMessage(reviewAmountData, dataHolder.getApprove());
    }

    @Override
    public int getAmountLabelResId() {
        return R.string.Wo_CellTitle_QuoteAmount;
    }

    @Override
    public AuthLimit getAuthLimit(DataHolder dataHolder, int itemId) {
        return dataHolder.getAuthLimit();
    }

    @Override
    public int getDescriptionLabelResId() {
        return R.string.Wo_CellTitle_QuoteDescription;
    }

    @Override
    public TitleProvider<? super DataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_ReviewQuote);
    }

    @Override
    public int getStatusLabelResId() {
        return R.string.Wo_CellTitle_QuoteStatus;
    }

    @Override
    public int getApprovedByResId() {
        return R.string.Wo_CellTitle_QuoteApprovedBy;
    }

    @Override
    public int getRejectedByResId() {
        return R.string.Wo_CellTitle_QuoteRejectedBy;
    }

    @Override
    public LS getTopFeedbackImpl(LS authLimitLabel, boolean multiLineWarning) {
        if (multiLineWarning)
            return LS.fromResId(R.string.Wo_DlgMsg_MultiLineQuote);
        else if (authLimitLabel != null)
            return LS.fromResId(R.string.Wo_DlgMsg_QuoteAuthLimitExceeded_1, authLimitLabel);
        else
            return null;
    }
}
