/*
 * Screen where the user approves or rejects one invoice of a work order, with a comment that is
 * required on rejection. show packs the title, work order id, currency context, invoice type,
 * total and concurrency id into the intent, and init reads them into fields before onFillUIImpl
 * uses them. The approve choice and the comment live in UIDataHolder, which is written to and read
 * from parcels. Validation checks that holder, and saveImpl sends a ReviewInvoiceMessage from a
 * task whose result applies ShowInvoiceNavigation.
 */
package com.mibetro.customerportal.ui.wo.invoice;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.RadioGroup;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.delegatedactions.BaseGoOneBackNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.currency.CurrencyContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.controls.TextInputLayout;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

public class ReviewInvoiceActivity extends ActivityWithDataHolder<ReviewInvoiceActivity.UIDataHolder, ReviewInvoiceActivity.DataHolder, ReviewInvoiceActivity.DataSource> {
	/**
	 * Extra keys shared by show and init; if a key does not match, init gets 0 for the ints and
	 * null for the serializable values.
	 */
	private static final String INTENT_SCREEN_TITLE = "screenTitle";
	private static final String INTENT_WO_ID = "woId";
	private static final String INTENT_WO_CURRENCY_CONTEXT = "currencyContext";
	private static final String INTENT_INVOICE_TYPE = "invoiceType";
	private static final String INTENT_INVOICE_TOTAL = "invoiceTotal";
	private static final String INTENT_INVOICE_CONCURRENCY_ID = "invoiceCid";

	/**
	 * The title, currency context and total are put as serializable extras to match the
	 * getSerializableExtra casts in init; the concurrency id is later sent unchanged as
	 * financialConcurrencyId.
	 */
	public static void show(BaseActivity activity,
	                        LS screenTitle,
	                        int woId,
	                        CurrencyContext currencyContext,
	                        int invoiceType,
	                        BigDecimal invoiceTotal,
	                        int invoiceCid) {
		Intent intent = new Intent(activity, ReviewInvoiceActivity.class);
		intent.putExtra(INTENT_SCREEN_TITLE, screenTitle);
		intent.putExtra(INTENT_WO_ID, woId);
		intent.putExtra(INTENT_INVOICE_CONCURRENCY_ID, invoiceCid);
		intent.putExtra(INTENT_WO_CURRENCY_CONTEXT, currencyContext);
		intent.putExtra(INTENT_INVOICE_TYPE, invoiceType);
		intent.putExtra(INTENT_INVOICE_TOTAL, invoiceTotal);
		activity.startActivity(intent);
	}

	@Override
	public DataSource createDataSource(Intent intent) {
		// Nothing is loaded for this screen; the data source only creates an empty DataHolder, and
		// all editable state sits in UIDataHolder.
		return new DataSource();
	}

	@Override
	public void createUI() {
		setContentView(R.layout.activity_review_invoice);

		_instructionView = findViewById(R.id.review_invoice_instruction);
		_commentInputLayout = findViewById(R.id.review_invoice_comment_layout);
		_commentInput = findViewById(R.id.review_invoice_comment);
		_radioGroup = findViewById(R.id.review_invoice_radio_group);
		// Horizontal, so the approve and reject buttons added in onFillUIImpl sit side by side.
		_radioGroup.setOrientation(LinearLayout.HORIZONTAL);
	}

	@Override
	public void fillDataHolder(final UIDataHolder dataHolder) {
		// Only the comment is copied from the view here; the approve choice is written into the UI
		// data holder directly by the radio listener.
		dataHolder.setComment(_commentInput.getStringValue());
	}

	@Override
	public final void fillValidationMessageBuilder(UIDataHolder dataHolder, ValidationMessageBuilder messageBuilder) {
		super.fillValidationMessageBuilder(dataHolder, messageBuilder);
		int validationMessageId;
		// The null test comes first so the Boolean is never unboxed while null in the next
		// condition.
		if (dataHolder.getApprove() == null) {
			validationMessageId = R.string.Cmn_DlgMsg_OptionNotSelected;
		} else if (!dataHolder.getApprove() && Tools.isEmpty(dataHolder.getComment())) {
			validationMessageId = R.string.Wo_DlgMsg_CommentsRequiredForRejectedInvoice;
		} else {
			return;
		}
		messageBuilder.addWarning(validationMessageId);
	}

	@Override
	public boolean fillValidationUi(final UIDataHolder dataHolder) {
		final String comment = dataHolder.getComment();
		// Maps each error text to its condition for the comment field; LinkedHashMap keeps the
		// required check ahead of the length check in insertion order.
		boolean res = ValidationMessageBuilder.checkInputLayoutValid(_commentInputLayout, new LinkedHashMap<String, Boolean>() {{
			put(getStringFromResId(R.string.Cmn_Validation_Required),
					dataHolder.getApprove() != null && !dataHolder.getApprove() && Tools.isEmpty(comment));
			// Length is measured with newLineAwareLength, not String.length, and compared with the
			// 3072 limit, which is also formatted into the message.
			put(getStringFromResId(R.string.Cmn_Validation_LengthLimitExceeded_1, LS.formatInteger(COMMENT_MAX_LENGTH)),
					!Tools.isEmpty(comment) && StringTools.newLineAwareLength(comment) > COMMENT_MAX_LENGTH);
		}});
		// res is computed before super is called and super is always evaluated, so both the
		// comment layout and the base validation UI are updated even when one of them fails.
		return super.fillValidationUi(dataHolder) && res;
	}

	@Override
	public BackButtonStyle getBackButtonStyle() {
		return BackButtonStyle.BACK_CLOSE;
	}

	@Override
	public TitleProvider<? super DataHolder> getTitleProvider() {
		return StaticTitleProvider.fromLS(_screenTitle);
	}

	@Override
	public void init(Intent intent) {
		super.init(intent);
		// The fields set here are read by onFillUIImpl and saveImpl, so init must run before
		// either of them.
		_screenTitle = (LS) intent.getSerializableExtra(INTENT_SCREEN_TITLE);
		_woId = intent.getIntExtra(INTENT_WO_ID, 0);
		_currencyContext = (CurrencyContext) intent.getSerializableExtra(INTENT_WO_CURRENCY_CONTEXT);
		_invoiceType = intent.getIntExtra(INTENT_INVOICE_TYPE, 0);
		_invoiceTotal = (BigDecimal) intent.getSerializableExtra(INTENT_INVOICE_TOTAL);
		_invoiceCid = intent.getIntExtra(INTENT_INVOICE_CONCURRENCY_ID, 0);
	}

	@Override
	public void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
		super.onFillUIImpl(dataHolder, uiDataHolder);

		// Joins the localized instruction and the total, formatted in the work order's currency,
		// with a single space through the "{0} {1}" pattern.
		_instructionView.setText(getString(LS.fromFormatString(
				"{0} {1}",
				getStringFromResId(R.string.Wo_Instruction_ApproveOrRejectInvoiceMessage),
				LS.formatMoney(_invoiceTotal, _currencyContext))));

		// Restores the held comment into the input, so text typed earlier reappears when the UI is
		// filled again.
		_commentInput.setStringValue(uiDataHolder.getComment());
		_commentInputLayout.setLabelAndHint(LS.fromResId(R.string.Wo_CellTitle_Comment), null);

		// Shared by both buttons: the tag of the button being checked (true for approve, false for
		// reject) becomes the choice, and the uncheck event of the other button is ignored.
		CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Boolean approve = (Boolean) buttonView.getTag();
					getUiDataHolder().setApprove(approve);
				}
			}
		};

		RadioButton approveButton = (RadioButton) getLayoutInflaterWrapper().inflate(R.layout.component_radio_button, null);
		approveButton.setText(getStringFromResId(R.string.Wo_CellTitle_Approve));
		approveButton.setTag(true);
		approveButton.setOnCheckedChangeListener(onCheckedChangeListener);

		RadioButton rejectButton = (RadioButton) getLayoutInflaterWrapper().inflate(R.layout.component_radio_button, null);
		rejectButton.setText(getStringFromResId(R.string.Wo_CellTitle_Reject));
		rejectButton.setTag(false);
		rejectButton.setOnCheckedChangeListener(onCheckedChangeListener);

		// The buttons are recreated on every fill, so the group is cleared first to avoid stacking
		// duplicates.
		_radioGroup.removeAllViews();
		_radioGroup.addRadioButton(approveButton);
		_radioGroup.addRadioButton(rejectButton);

		// Restores the selection from the held choice: null leaves no button checked, true checks
		// approve and false checks reject.
		int checkedId;
		if (uiDataHolder.getApprove() == null) {
			checkedId = RadioGroup.NO_ID;
		} else if (uiDataHolder.getApprove()) {
			checkedId = approveButton.getId();
		} else {
			checkedId = rejectButton.getId();
		}
		_radioGroup.check(checkedId);
	}

	@Override
	public void saveImpl(final UIDataHolder dataHolder) {
		// A SAVE-kind task: makeBackgroundJobImpl sends the review request, and handleResult then
		// applies ShowInvoiceNavigation to the activity it receives.
		SimpleAsyncTask reviewInvoiceTask = new SimpleAsyncTask(AsyncTaskKind.SAVE) {

			@Override
			public void handleResult(BaseActivity baseActivity) {
				baseActivity.applyCompoundNavigation(new ShowInvoiceNavigation());
			}

			@Override
			public void makeBackgroundJobImpl() {
				getContext().getHttpClient().sendMessage(
						new ReviewInvoiceMessage(
								_woId,
								_invoiceCid,
								_invoiceType,
								dataHolder.getApprove(),
								dataHolder.getComment()
						));
			}
		};
		executeTask(reviewInvoiceTask);
	}

	/**
	 * Upper bound for the comment as measured by StringTools.newLineAwareLength.
	 */
	private static final int COMMENT_MAX_LENGTH = 3072;
	private LS _screenTitle;
	private int _woId;
	private CurrencyContext _currencyContext;
	private int _invoiceType;
	private BigDecimal _invoiceTotal;
	private int _invoiceCid;
	private TextView _instructionView;
	private TextInputLayout _commentInputLayout;
	private EditText _commentInput;
	private RadioGroup _radioGroup;

	/**
	 * Pending user input; _approve is a Boolean so that null can mean nothing has been chosen yet.
	 */
	public static class UIDataHolder extends BaseDataHolder {
		public UIDataHolder() {
			super();
		}

		/**
		 * Reads the fields in the same order writeToParcel writes them, after the base state;
		 * changing one order without the other would misread the parcel.
		 */
		public UIDataHolder(ParcelReader parcelReader) {
			super(parcelReader);
			_approve = (Boolean) parcelReader.readSerializable();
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

		private Boolean _approve;
		private String _comment;

		@Override
		public void writeToParcel(ParcelWriter parcelWriter) {
			super.writeToParcel(parcelWriter);
			parcelWriter.writeSerializable(_approve);
			parcelWriter.writeString(_comment);
		}
	}

	public static class DataSource extends EmptyDataSource<DataHolder> {
		public DataSource() {}

		private DataSource(ParcelReader parcelReader) {
			super(parcelReader);
		}

		@Override
		public DataHolder createEmptyDataHolder() {
			return new DataHolder();
		}
	}

	/**
	 * Holds no screen data of its own; it exists so the framework can create the UI holder.
	 */
	public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {
		public DataHolder() {}

		private DataHolder(ParcelReader parcelReader) {
			super(parcelReader);
		}

		public DataHolder(DataHolder dataHolder) {
			super(dataHolder);
		}

		@Override
		public UIDataHolder createDataHolder(MibetroContext mibetroContext, Intent intent) {
			return new UIDataHolder();
		}
	}

	/**
	 * Applied after a successful review; its forward step calls loadDataAndUpdateUI on the given
	 * activity and reports the forward navigation as done.
	 */
	public static class ShowInvoiceNavigation extends BaseGoOneBackNavigation {
		public ShowInvoiceNavigation() {
			super();
		}

		public ShowInvoiceNavigation(ParcelReader parcelReader) {
			super(parcelReader);
		}

		@Override
		public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity baseActivity) {
			baseActivity.loadDataAndUpdateUI();
			return CompoundNavigation.NavigationKind.ForwardNavigationDone;
		}
	}

	/**
	 * Request for the ReviewInvoice web method, built from values captured when the save task
	 * runs.
	 */
	public static class ReviewInvoiceMessage extends BaseJsonMessage {
		public ReviewInvoiceMessage(int woId, int invoiceCid, int invoiceType, boolean approve, String comment) {
			_woId = woId;
			_invoiceCid = invoiceCid;
			_invoiceType = invoiceType;
			_approve = approve;
			_comment = comment;
		}

		@Override
		public void fillRequest(JsonNodeWriter requestWriter) {
			requestWriter.put("workOrderId", _woId);
			requestWriter.put("financialConcurrencyId", _invoiceCid);
			requestWriter.put("reviewAction", _approve ? 0 : 1); // 0 - approve, 1 - reject
			requestWriter.put("invoiceType", _invoiceType); // 1 - vendor
			// The comment is sent as held, including when it is empty on approval.
			requestWriter.put("comment", _comment);
		}

		@Override
		public String getWebMethodName() {
			return "ReviewInvoice";
		}

		private final int _woId;
		private final int _invoiceCid;
		private final int _invoiceType;
		private final boolean _approve;
		private final String _comment;
	}
}
