/*
 * Estimate review screen. It can approve only when the estimate is waiting for approval. When the
 * theme requires approval for the work order's priority, the contact's request limit governs;
 * otherwise the amount is treated as unlimited. It reports a multi-line estimate or an exceeded
 * limit in the top banner.
 */
package com.mibetro.customerportal.ui.review;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.customerportal.R;

public class ReviewEstimateActivity extends BaseReviewEstimatedAmountActivity {
	public static void show(BaseActivity activity, ReviewEstimateAmountData reviewEstimateAmountData) {
		BaseReviewAmountActivity.show(activity, ReviewEstimateActivity.class, reviewEstimateAmountData);
	}

	@Override
	public boolean canApprove(ReviewEstimateAmountData reviewAmountData) {
		return reviewAmountData.getEstimatedAmount().getStatus() == QuoteStatus.WAITING_FOR_APPROVAL;
	}

	@Override
	public final BaseReviewMessage createReviewMessage(ReviewAmountData reviewAmountData, UIDataHolder uiDataHolder) {
		// getApprove is unboxed into the message's boolean, so it must be non-null when saving.
		return new ReviewEstimateMessage(reviewAmountData, uiDataHolder.getApprove());
	}

	@Override
	public int getAmountLabelResId() {
		return R.string.Wo_CellTitle_EstimateAmount;
	}

	@Override
	public int getApprovedByResId() {
		return R.string.Wo_CellTitle_EstimateApprovedBy;
	}

	@Override
	public AuthLimit getAuthLimit(DataHolder dataHolder, int priorityId) {
		// When no approval is required for this priority, UNLIMITED makes the limit check pass.
		// The controls then depend only on the estimate's status.
		return getContext().getThemeSettings().isApproveRequired(priorityId) ? dataHolder.getRequestLimit() : AuthLimit.UNLIMITED;
	}

	@Override
	public int getDescriptionLabelResId() {
		return R.string.Wo_CellTitle_EstimateDescription;
	}

	@Override
	public int getRejectedByResId() {
		return R.string.Wo_CellTitle_EstimateRejectedBy;
	}

	@Override
	public int getStatusLabelResId() {
		return R.string.Wo_CellTitle_EstimateStatus;
	}

	@Override
	public TitleProvider<? super DataHolder> getTitleProvider() {
		return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_ReviewEstimate);
	}

	@Override
	public LS getTopFeedbackImpl(LS formattedAuthLimit, boolean isMultiLine) {
		// A multi-line estimate takes precedence over the limit message. A non-null formatted
		// limit means approval is blocked by the limit. Null hides the banner.
		if (isMultiLine)
			return LS.fromResId(R.string.Wo_DlgMsg_MultiLineEstimate);
		else if (formattedAuthLimit != null)
			return LS.fromResId(R.string.Wo_DlgMsg_EstimateAuthLimitExceeded_1, formattedAuthLimit);
		else
			return null;
	}
}
