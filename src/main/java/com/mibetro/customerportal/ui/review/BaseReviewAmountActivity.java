/*
 * Screen that shows an amount awaiting review and offers approve and reject radio buttons. show
 * passes ReviewAmountData through the intent; init and DataSource each read the same extra.
 * DataSource loads the current user's limits into DataHolder. Subclasses pick which limit applies
 * and whether the item can be approved at all. The controls and the save menu item appear only
 * when approval is possible and the chosen limit covers the amount. Saving sends the subclass's
 * review message in the background and then navigates to refresh the timeline.
 */
package com.mibetro.customerportal.ui.review;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.controls.RadioGroup;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.wo.timeline.RefreshTimelineLastStepNavigation;

public abstract class BaseReviewAmountActivity<ReviewDataT extends ReviewAmountData>
		extends ActivityWithDataHolder<BaseReviewAmountActivity.UIDataHolder, BaseReviewAmountActivity.DataHolder,
		BaseReviewAmountActivity.DataSource> {
	/**
	 * Key for the one extra that show writes and that both init and the DataSource constructor
	 * read back.
	 */
	private static final String INTENT_REVIEW_AMOUNT_DATA = "reviewAmountData";
	/**
	 * Restored from the intent in init; read by every UI decision and by the save task.
	 */
	protected ReviewDataT _reviewAmountData;
	private View _scrollContainer;
	private RadioGroup _radioGroup;

	public static <ReviewDataT extends ReviewAmountData> void show(BaseActivity activity,
			Class<? extends BaseReviewAmountActivity> targetActivityClass, ReviewDataT reviewAmountData) {
		Intent intent = new Intent(activity, targetActivityClass);
		IntentHelper.putExtra(intent, INTENT_REVIEW_AMOUNT_DATA, reviewAmountData);
		activity.startActivity(intent);
	}

	/**
	 * Same test as shouldShowSaveMenuItem, so the radio buttons and the save action appear or
	 * vanish together.
	 */
	public final boolean areControlsVisible(DataHolder dataHolder) {
		return canApprove(_reviewAmountData) && hasSufficientAuthLimit(_reviewAmountData, dataHolder);
	}

	public abstract boolean canApprove(ReviewDataT reviewAmountData);

	@Override
	public final DataSource createDataSource(Intent intent) {
		return new DataSource(intent);
	}

	/**
	 * Called from the background job in saveImpl, so it must not touch views.
	 */
	public abstract BaseReviewMessage createReviewMessage(ReviewAmountData reviewAmountData, UIDataHolder uiDataHolder);

	@Override
	public void createUI() {
		setContentView(R.layout.activity_review_amount);
		_radioGroup = (RadioGroup)findViewById(R.id.review_quote_radio_group);
		_radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		_scrollContainer = findViewById(R.id.scroll_container);
	}

	@Override
	public void fillDataHolder(UIDataHolder uiDataHolder) {
	}

	@Override
	public final void fillValidationMessageBuilder(UIDataHolder uiDataHolder,
			ValidationMessageBuilder validationMessageBuilder) {
		super.fillValidationMessageBuilder(uiDataHolder, validationMessageBuilder);
		// A null approve means neither radio button was picked yet.
		if (uiDataHolder.getApprove() == null)
			validationMessageBuilder.addWarning(R.string.Cmn_DlgMsg_OptionNotSelected);
	}

	/**
	 * Decides which loaded limit (or UNLIMITED) governs this review for the given priority; the
	 * result goes to ReviewAmountData.hasSufficientAuthLimit.
	 */
	public abstract AuthLimit getAuthLimit(DataHolder dataHolder, int priorityId);

	/**
	 * Returns a text only when the user could approve but the limit is too low. For example, with
	 * an amount of 500 and a limit of 300 it returns 300 formatted in the item's currency. In
	 * every other case it returns null, which subclasses treat as no limit warning.
	 */
	private LS getFormattedAuthLimit(DataHolder dataHolder) {
		if (canApprove(_reviewAmountData) && !hasSufficientAuthLimit(_reviewAmountData, dataHolder)) {
			// The limit cannot be unlimited here, because an unlimited limit always counts as
			// sufficient, so getLimit is non-null.
			final AuthLimit authLimit = getAuthLimit(dataHolder, _reviewAmountData.getPriorityId());
			return LS.formatMoney(authLimit.getLimit(), _reviewAmountData.getCurrencyContext());
		}
		return null;
	}

	@Override
	public final BackButtonStyle getBackButtonStyle() {
		return BackButtonStyle.BACK_CLOSE;
	}

	public abstract int getContainerBottomPadding(int defaultPadding, boolean controlsVisible);

	public abstract LS getTopFeedback(LS formattedAuthLimit);

	@Override
	public void init(Intent intent) {
		super.init(intent);
		// Unchecked cast: the intent must carry the ReviewDataT type of the concrete subclass.
		_reviewAmountData = (ReviewDataT)IntentHelper.getParcelableExtra(intent, INTENT_REVIEW_AMOUNT_DATA);
	}

	private boolean hasSufficientAuthLimit(ReviewDataT reviewDataT, DataHolder dataHolder) {
		return reviewDataT.hasSufficientAuthLimit(getAuthLimit(dataHolder, _reviewAmountData.getPriorityId()));
	}

	@Override
	public void onFillUIImpl(DataHolder dataHolder, final UIDataHolder uiDataHolder) {
		super.onFillUIImpl(dataHolder, uiDataHolder);
		// The feedback banner is refreshed before the controls are rebuilt, so it matches the
		// limits just loaded.
		updateTopFeedback(getDataHolder(), uiDataHolder);

		boolean controlsVisible = areControlsVisible(dataHolder);
		final int defaultPadding = getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
		// The subclass chooses the bottom padding, for example so content is not hidden when the
		// controls show.
		_scrollContainer.setPadding(0, 0, 0, getContainerBottomPadding(defaultPadding, controlsVisible));
		_radioGroup.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);

		// Shared by both buttons; each button's Boolean tag tells which choice was made.
		final CompoundButton.OnCheckedChangeListener onRadioCheckedChange = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Only the newly checked button writes the choice; the uncheck event of the other
				// button is ignored, so it cannot overwrite the value.
				if (isChecked) {
					final Boolean approve = (Boolean)compoundButton.getTag();
					getUiDataHolder().setApprove(approve);
				}
			}
		};

		final RadioButton approveButton = (RadioButton)getLayoutInflaterWrapper().inflate(R.layout.component_radio_button, null);
		approveButton.setText(getStringFromResId(R.string.Wo_CellTitle_Approve));
		approveButton.setTag(Boolean.TRUE);
		approveButton.setOnCheckedChangeListener(onRadioCheckedChange);

		final RadioButton rejectButton = (RadioButton)getLayoutInflaterWrapper().inflate(R.layout.component_radio_button, null);
		rejectButton.setText(getStringFromResId(R.string.Wo_CellTitle_Reject));
		rejectButton.setTag(Boolean.FALSE);
		rejectButton.setOnCheckedChangeListener(onRadioCheckedChange);

		// Clearing first keeps repeated fills from stacking duplicate buttons.
		_radioGroup.removeAllViews();
		_radioGroup.addRadioButton(approveButton);
		_radioGroup.addRadioButton(rejectButton);
		// Restores the earlier choice after a refill or restore; NO_ID leaves both buttons
		// unchecked.
		int checkedId = View.NO_ID;
		if (uiDataHolder.getApprove() != null)
			checkedId = uiDataHolder.getApprove() ? approveButton.getId() : rejectButton.getId();
		_radioGroup.check(checkedId);
	}

	@Override
	public final void saveImpl(final UIDataHolder uiDataHolder) {
		// The request runs off the UI thread; the navigation happens in handleResult only after it
		// completes.
		executeTask(new SimpleAsyncTask(AsyncTaskKind.SAVE) {
			@Override
			public void handleResult(BaseActivity activity) {
				activity.applyCompoundNavigation(new RefreshTimelineLastStepNavigation());
			}

			@Override
			public void makeBackgroundJobImpl() {
				getContext().getHttpClient().sendMessage(createReviewMessage(_reviewAmountData, uiDataHolder));
			}
		});
	}

	@Override
	public boolean shouldShowSaveMenuItem() {
		return canApprove(_reviewAmountData) && hasSufficientAuthLimit(_reviewAmountData, getDataHolder());
	}

	@Override
	public void updateTopFeedback(DataHolder dataHolder, UIDataHolder uiDataHolder) {
		LS formattedAuthLimit = getFormattedAuthLimit(dataHolder);
		final LS topFeedback = getTopFeedback(formattedAuthLimit);
		// A null text from the subclass hides any banner left from an earlier fill.
		if (topFeedback != null)
			showTopFeedback(topFeedback, null, null);
		else
			hideTopFeedback();
	}

	/**
	 * Holds the authorization limit and request limit returned by ContactAuthLimitsMessage; either
	 * may be null if the response lacked that node.
	 */
	public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {
		private AuthLimit _authLimit;
		private AuthLimit _requestLimit;

		public DataHolder() {
		}

		public DataHolder(ParcelReader parcelReader) {
			super(parcelReader);
			_authLimit = parcelReader.readMibetroParcelable();
			_requestLimit = parcelReader.readMibetroParcelable();
		}

		public DataHolder(DataHolder src) {
			super(src);
			// Deep copy through a parcel round trip so the copy does not share AuthLimit instances
			// with the source.
			_authLimit = SerializationUtils.cloneViaParcel(src._authLimit);
			_requestLimit = SerializationUtils.cloneViaParcel(src._requestLimit);
		}

		@Override
		public UIDataHolder createDataHolder(MibetroContext mibetroContext, Intent intent) {
			return new UIDataHolder();
		}

		public AuthLimit getAuthLimit() {
			return _authLimit;
		}

		public AuthLimit getRequestLimit() {
			return _requestLimit;
		}

		public void setAuthLimit(AuthLimit authLimit) {
			_authLimit = authLimit;
		}

		public void setRequestLimit(AuthLimit requestLimit) {
			_requestLimit = requestLimit;
		}

		@Override
		public void writeToParcel(ParcelWriter parcelWriter) {
			super.writeToParcel(parcelWriter);

			// The write order (auth limit, then request limit) must match the parcel constructor.
			parcelWriter.writeMibetroParcelable(_authLimit);
			parcelWriter.writeMibetroParcelable(_requestLimit);
		}
	}

	public static class DataSource extends AbstractDataSource<DataHolder> {
		private ReviewAmountData _reviewAmountData;

		public DataSource(Intent intent) {
			super(PersistIsLoadedState.ReLoadAfterRestore);
			_reviewAmountData = (ReviewAmountData)IntentHelper.getParcelableExtra(intent, INTENT_REVIEW_AMOUNT_DATA);
		}

		private DataSource(ParcelReader parcelReader) {
			super(parcelReader);
			_reviewAmountData = parcelReader.readMibetroParcelable();
		}

		@Override
		public DataHolder createEmptyDataHolder() {
			return new DataHolder();
		}

		@Override
		public DataHolder loadDataImpl(DataHolder dataHolder, boolean isRefreshing,
				DataSourceLoadingContext dataSourceLoadingContext) {
			// Requests the limits for the logged-in user in the currency of the reviewed amount.
			// The values are read from the message only after sendMessageOnline returns.
			final ContactAuthLimitsMessage message = new ContactAuthLimitsMessage(
					dataSourceLoadingContext.getUserData().getUserId(),
					_reviewAmountData.getCurrencyContext());
			dataSourceLoadingContext.sendMessageOnline(message);
			dataHolder = createDataHolder(dataHolder);
			dataHolder.setAuthLimit(message.getAuthLimit());
			dataHolder.setRequestLimit(message.getRequestLimit());
			return dataHolder;
		}

		@Override
		public void writeToParcel(ParcelWriter parcelWriter) {
			super.writeToParcel(parcelWriter);

			parcelWriter.writeMibetroParcelable(_reviewAmountData);
		}
	}

	/**
	 * UI state: approve is null until a radio button is picked, then TRUE or FALSE. The parcel
	 * order is approve and then comment.
	 */
	public static class UIDataHolder extends BaseDataHolder {
		private Boolean _approve;
		private String _comment;

		public UIDataHolder() {
		}

		public UIDataHolder(ParcelReader parcelReader) {
			super(parcelReader);
			_approve = (Boolean)parcelReader.readSerializable();
			_comment = parcelReader.readString();
		}

		public Boolean getApprove() {
			return _approve;
		}

		public String getComment() {
			return _comment;
		}

		public void setApprove(Boolean approve) {
			_approve = approve;
		}

		public void setComment(String comment) {
			_comment = comment;
		}

		@Override
		public void writeToParcel(ParcelWriter parcelWriter) {
			super.writeToParcel(parcelWriter);
			parcelWriter.writeSerializable(_approve);
			parcelWriter.writeString(_comment);
		}
	}
}
