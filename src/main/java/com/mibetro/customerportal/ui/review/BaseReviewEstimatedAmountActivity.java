/*
 * Fills the estimate screen with the amount, status, optional description and, when the theme
 * allows viewing, the approver or rejecter. Subclasses supply the label resources and the feedback
 * text. getTopFeedback passes along whether the estimated amount is multi-line, so subclasses can
 * show a different message.
 */
package com.mibetro.customerportal.ui.review;

import android.view.View;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.controls.LabelValueLayout;
import com.mibetro.customerportal.ui.wo.EstimatedAmount;

public abstract class BaseReviewEstimatedAmountActivity extends BaseReviewAmountActivity<ReviewEstimateAmountData> {
	private LabelValueLayout _amount;
	private LabelValueLayout _status;
	private LabelValueLayout _description;
	private LabelValueLayout _actor;

	private boolean canViewApproval() {
		return getContext().getThemeSettings().getQuoteReviewMode().canView();
	}

	@Override
	public void createUI() {
		super.createUI();
		_amount = (LabelValueLayout)findViewById(R.id.review_quote_amount);
		_status = (LabelValueLayout)findViewById(R.id.review_quote_status);
		_description = (LabelValueLayout)findViewById(R.id.review_quote_description);
		_actor = (LabelValueLayout)findViewById(R.id.review_quote_actor);
	}

	public abstract int getAmountLabelResId();

	public abstract int getApprovedByResId();

	@Override
	public int getContainerBottomPadding(int defaultPadding, boolean controlsVisible) {
		// Full padding only when the controls are hidden; with the controls visible the padding is
		// dropped.
		return controlsVisible ? 0 : defaultPadding;
	}

	public abstract int getDescriptionLabelResId();

	public abstract int getRejectedByResId();

	public abstract int getStatusLabelResId();

	@Override
	public final LS getTopFeedback(LS formattedAuthLimit) {
		return getTopFeedbackImpl(formattedAuthLimit, _reviewAmountData.getEstimatedAmount().isMultiLine());
	}

	public abstract LS getTopFeedbackImpl(LS formattedAuthLimit, boolean isMultiLine);

	@Override
	public void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
		super.onFillUIImpl(dataHolder, uiDataHolder);
		EstimatedAmount estimatedAmount = _reviewAmountData.getEstimatedAmount();

		_amount.setVisibility(View.VISIBLE);
		_amount.getLabelView().setText(getStringFromResId(getAmountLabelResId()));
		_amount.getValueView().setText(getString(
				LS.formatMoney(estimatedAmount.getAmount(), _reviewAmountData.getCurrencyContext())));

		_status.setVisibility(View.VISIBLE);
		_status.getLabelView().setText(getStringFromResId(getStatusLabelResId()));
		_status.getValueView().setText(estimatedAmount.getStatusName());

		// The row is first made visible and then hidden again below when the comment is empty; the
		// second call decides.
		_description.setVisibility(View.VISIBLE);
		_description.getLabelView().setText(getStringFromResId(getDescriptionLabelResId()));
		_description.getValueView().setText(estimatedAmount.getComment());
		_description.setVisibility(!Tools.isEmpty(estimatedAmount.getComment()) ? View.VISIBLE : View.GONE);

		// The actor row stays hidden unless the theme allows viewing approvals and the status is
		// APPROVED or REJECTED. For example, a WAITING_FOR_APPROVAL quote shows no actor.
		_actor.setVisibility(View.GONE);
		if (canViewApproval() && estimatedAmount.getStatus() == QuoteStatus.APPROVED) {
			_actor.getLabelView().setText(getStringFromResId(getApprovedByResId()));
			_actor.getValueView().setText(estimatedAmount.getApprovedBy());
			_actor.setVisibility(View.VISIBLE);
		}
		else if (canViewApproval() && estimatedAmount.getStatus() == QuoteStatus.REJECTED) {
			_actor.getLabelView().setText(getStringFromResId(getRejectedByResId()));
			_actor.getValueView().setText(estimatedAmount.getRejectedBy());
			_actor.setVisibility(View.VISIBLE);
		}
	}
}
