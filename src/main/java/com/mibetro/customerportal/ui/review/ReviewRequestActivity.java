/*
 * Request review screen that adds an optional comment field to the amount review base activity.
 * createUI binds the comment views, onFillUIImpl shows them and restores the text, fillDataHolder
 * copies the typed text back, and createReviewMessage sends it with the approve flag in a
 * ReviewRequestMessage.
 */
package com.mibetro.customerportal.ui.review;

import android.view.View;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.controls.TextInputLayout;

public class ReviewRequestActivity extends BaseReviewAmountActivity<ReviewAmountData> {

    private TextInputLayout _commentLayout;
    private EditText _comment;

    public static void show(final BaseActivity activity, final ReviewAmountData amountData) {
        show(activity, ReviewRequestActivity.class, amountData);
    }

    @Override
    public boolean canApprove(ReviewAmountData amountData) {
        return true;
    }

    @Override
    public BaseReviewMessage createReviewMessage(ReviewAmountData reviewAmountData, UIDataHolder dataHolder) {
        return new ReviewRequestMessage(reviewAmountData, dataHolder.getApprove(), dataHolder.getComment());
    }

    @Override
    public void createUI() {
        super.createUI();
        _commentLayout = findViewById(R.id.review_quote_comment_layout);
        _comment = findViewById(R.id.review_quote_comment);
        _comment.setMaxLengthFilter(3072);
    }

    @Override
    public void fillDataHolder(UIDataHolder dataHolder) {
        super.fillDataHolder(dataHolder);
        dataHolder.setComment(_comment.getStringValue());
    }

    @Override
    public AuthLimit getAuthLimit(DataHolder dataHolder, int itemId) {
        return dataHolder.getRequestLimit();
    }

    @Override
    public TitleProvider<? super DataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_ReviewRequest);
    }

    @Override
    public void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        // The comment field is hidden whenever areControlsVisible reports false for this data.
        _commentLayout.setVisibility(areControlsVisible(dataHolder) ? View.VISIBLE : View.GONE);
        _commentLayout.setLabelAndHint(LS.fromResId(R.string.Wo_CellTitle_Comment), LS.fromResId(R.string.Wo_Hint_Comment_Optional));
        _comment.setText(uiDataHolder.getComment());
    }

    @Override
    public int getContainerBottomPadding(int defaultPadding, boolean isAdvancedBarVisible) {
        return defaultPadding;
    }

    @Override
    public LS getTopFeedback(LS authLimitLabel) {
        if (authLimitLabel != null)
            return LS.fromResId(R.string.Wo_DlgMsg_RequestAuthLimitExceeded);
        else
            return null;
    }
}
