/*
 * Screen for changing a not-to-exceed amount. show() puts an NteData and a result handler into the
 * intent, and init reads them back. DataSource then asks the server for the contact's limits and
 * lets the NteData subclass choose which limit applies under the theme's access rule. onFillUIImpl
 * shows the current amount and limit. fillDataHolder copies the typed value into UiDataHolder,
 * validation warns when it is above a finite limit, and saveImpl passes an NteResult to the
 * handler. The result goes back through that handler, not through an activity result.
 */
package com.mibetro.customerportal.ui.wo.nte;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.inputfilters.DecimalInputFilter;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.currency.CurrencyContext;
import com.mibetro.corrigonet.staticdata.NteAccessRule;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.ActivityResultHandler;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.controls.StrongLabelValueLayout;
import com.mibetro.customerportal.ui.controls.TextInputLayout;
import com.mibetro.customerportal.ui.review.AuthLimit;
import com.mibetro.customerportal.ui.review.ContactAuthLimitsMessage;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Activity for show edit nte form
 */
public class EditNteActivity extends ActivityWithDataHolder<EditNteActivity.UiDataHolder, EditNteActivity.DataHolder, EditNteActivity.DataSource> {

    /**
     * Besides show and init, DataHolder.createDataHolder reads INTENT_NTE straight from the
     * intent, so all three must use the same key.
     */
    public static final String INTENT_NTE = "nteData";
    public static final String INTENT_RESULT_HANDLER = "nteResulthandler";

    private EditText _nteInput;
    private StrongLabelValueLayout _currentNte;
    private StrongLabelValueLayout _currentLimit;
    /**
     * Set in init from the intent. createDataSource, onFillUIImpl, validation and saveImpl all
     * read it, so they depend on init having run first.
     */
    private NteData _nteData;
    private TextInputLayout _nteInputLayout;
    private ActivityResultHandler<NteResult> _nteResultHandler;

    /**
     * Start edit nte activity
     */
    public static void show(BaseActivity activity, NteData data,
                            ActivityResultHandler<NteResult> resultHandler) {
        // Both extras are written through IntentHelper so that init can read them back under the
        // same keys. startActivity is used because the result is delivered through the parcelled
        // handler.
        Intent intent = new Intent(activity, EditNteActivity.class);
        IntentHelper.putExtra(intent, INTENT_NTE, data);
        IntentHelper.putExtra(intent, INTENT_RESULT_HANDLER, resultHandler);
        activity.startActivity(intent);
    }

    @Override
    public void createUI() {
        setContentView(R.layout.activity_edit_nte);

        // The casts need the layout's views to be of these exact types, or they throw
        // ClassCastException.
        _currentNte = (StrongLabelValueLayout) findViewById(R.id.edit_nte_current_nte);
        _currentLimit = (StrongLabelValueLayout) findViewById(R.id.edit_nte_current_limit);
        _nteInput = (EditText) findViewById(R.id.edit_nte_input);
        _nteInputLayout = (TextInputLayout) findViewById(R.id.edit_nte_input_layout);
    }

    @Override
    public StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_EditNte);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        _nteData = IntentHelper.getParcelableExtra(intent, INTENT_NTE);
        _nteResultHandler = IntentHelper.getParcelableExtra(intent, INTENT_RESULT_HANDLER);
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public void saveImpl(UiDataHolder editDataHolder) {
        // Only the amount comes from the edit. The currency context and user id are copied
        // unchanged from the incoming NteData, so the handler sees them in the same context.
        _nteResultHandler.handleResult(this, new NteResult(editDataHolder.getNte(),
                _nteData.getCurrencyContext(), _nteData.getUserId()));
    }

    @Override
    public void onFillUIImpl(DataHolder dataHolder, UiDataHolder editDataHolder) {
        super.onFillUIImpl(dataHolder, editDataHolder);
        _nteInputLayout.setLabelAndHint(LS.fromResId(R.string.NteScr_CellTitle_ChangeNteAmountTo),
                LS.fromResId(R.string.NteScr_Hint_ChangeNteAmountTo));

        // The "current NTE" label shows the original value from _nteData, not the edited amount,
        // so it stays fixed while the user types.
        _nteInput.setDecimalInputFilter(DecimalInputFilter.create7xNteFilter(getContext()));
        CurrencyContext currencyContext = _nteData.getCurrencyContext();
        _currentNte.getValueView().setText(getString(LS.formatMoney(_nteData.getNteValue(), currencyContext)));
        _currentNte.getLabelView().setText(getStringFromResId(R.string.NteScr_CellTitle_CurrentNte));

        // The limit comes from loadDataImpl. An unlimited limit shows the Unlimited text, and any
        // other limit is shown as money in the same currency context as the NTE.
        AuthLimit authLimit = dataHolder.getAuthLimit();
        LS ls = authLimit.isUnlimited() ? LS.fromResId(R.string.Cmn_Value_Unlimited) : LS.formatMoney(authLimit.getLimit(),
                currencyContext);
        _currentLimit.getValueView().setText(getString(ls));
        _currentLimit.getLabelView().setText(getStringFromResId(R.string.NteScr_CellTitle_AuthLimit));
    }

    @Override
    public void fillDataHolder(UiDataHolder editDataHolder) {
        // Validation and saveImpl read the amount from UiDataHolder, so the input must be copied
        // here before they run.
        editDataHolder.setNte(_nteInput.getBigDecimalValue());
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        // Relies on init having already set _nteData from the intent.
        return new DataSource(_nteData);
    }

    @Override
    public void fillValidationMessageBuilder(UiDataHolder uiHolder, ValidationMessageBuilder builder) {
        super.fillValidationMessageBuilder(uiHolder, builder);
        BigDecimal nte = uiHolder.getNte();
        AuthLimit authLimit = getDataHolder().getAuthLimit();
        // The check adds a warning only for a finite limit and an amount strictly above it.
        // compareTo ignores scale, so with a limit of 500, an amount of 500.00 gives 0 and no
        // warning, while 500.01 gives 1 and adds the warning.
        if (!authLimit.isUnlimited() && (nte.compareTo(authLimit.getLimit()) > 0)) {
            // The wording depends on whose limit applies: the logged-in user's own, or that of the
            // user recorded in NteData.
            @StringRes int messageRes = getContext().getUserData().getUserId() ==
                    _nteData.getUserId() ? R.string.NteScr_Validation_AmountExceedsYourLimit :
                    R.string.NteScr_Validation_AmountExceedsRequestorsLimit;
            builder.addWarning(messageRes);
        }
    }

    @Override
    public boolean fillValidationUi(UiDataHolder uiHolder) {
        // The required check looks at the raw text, so an empty field marks the layout with the
        // Required message. It runs before the && below, so the layout error is updated even when
        // the base validation fails.
        boolean inputValid = ValidationMessageBuilder.checkInputLayoutValid(_nteInputLayout,
                getStringFromResId(R.string.Cmn_Validation_Required),
                Tools.isEmpty(_nteInput.getStringValue()));

        return super.fillValidationUi(uiHolder) && inputValid;
    }

    /**
     * Editable state of the form, which holds only the NTE amount. The parcel constructor reads
     * the amount after the base state, in the same order that writeToParcel writes it.
     */
    public static class UiDataHolder extends BaseDataHolder {
        @NonNull
        private BigDecimal _nte;

        public UiDataHolder(ParcelReader in) {
            super(in);
            Serializable serializable = in.readSerializable();
            _nte = (BigDecimal) serializable;
        }

        public UiDataHolder(@NonNull BigDecimal nte) {
            _nte = nte;
        }

        @NonNull
        public BigDecimal getNte() {
            return _nte;
        }

        public void setNte(@NonNull BigDecimal nte) {
            _nte = nte;
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeSerializable(_nte);
        }
    }

    /**
     * Holds the NTE value and the auth limit for the edit activity
     */
    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UiDataHolder> {
        /**
         * Loaded state. _authLimit is the value that both the limit label and the over-limit
         * warning use.
         */
        private BigDecimal _nte;
        private AuthLimit _authLimit;

        public DataHolder(ParcelReader in) {
            super(in);
            // Reads the amount and then the limit, matching the order in writeToParcel.
            Serializable serializable = in.readSerializable();
            _nte = (BigDecimal) serializable;

            _authLimit = in.readMibetroParcelable();
        }

        public DataHolder() {
        }

        public DataHolder(AbstractDataHolder other) {
            super(other);
        }

        public AuthLimit getAuthLimit() {
            return _authLimit;
        }

        public BigDecimal getNte() {
            return _nte;
        }

        public void setAuthLimit(AuthLimit authLimit) {
            _authLimit = authLimit;
        }

        public void setNte(BigDecimal nte) {
            _nte = nte;
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeSerializable(_nte);
            out.writeMibetroParcelable(_authLimit);
        }

        @Override
        public UiDataHolder createDataHolder(MibetroContext ctx, Intent intent) {
            // The edit field starts with the NTE carried in the intent, not with the loaded _nte.
            NteData nteData = IntentHelper.getParcelableExtra(intent, INTENT_NTE);
            BigDecimal nte = nteData.getNteValue();
            return new UiDataHolder(nte);
        }
    }

    /**
     * Loads the auth limit for the screen from the server, using the NteData it holds, which is
     * parcelled with the data source's own state.
     */
    public static class DataSource extends AbstractDataSource<DataHolder> {

        private NteData _nteData;

        public DataSource(ParcelReader in) {
            super(in);
            _nteData = in.readMibetroParcelable();
        }

        public DataSource(NteData nteData) {
            super(PersistIsLoadedState.ReLoadAfterRestore);
            _nteData = nteData;
        }

        @Override
        public DataHolder loadDataImpl(DataHolder dataHolder, boolean forceReload,
                                       DataSourceLoadingContext ctx) {

            // The message is built from the NTE owner's user id and currency. It is read only
            // after sendMessageOnline returns, because the two limits are taken from it.
            ContactAuthLimitsMessage message = new ContactAuthLimitsMessage(_nteData.getUserId(),
                    _nteData.getCurrencyContext());
            ctx.sendMessageOnline(message);
            // The work order details access rule from the theme settings is passed to the NteData
            // subclass, which uses it to pick a limit.
            NteAccessRule rule = ctx.getThemeSettings()
                    .getWoDetailsNteAccessRule();
            DataHolder data = createDataHolder(dataHolder);
            data.setNte(_nteData.getNteValue());
            // The subclass chooses the limit. WoNteData always takes the contact limit, while
            // CreateWoNteData switches on the rule.
            data.setAuthLimit(_nteData.getAuthLimit(message.getAuthLimit(),
                    message.getRequestLimit(), rule));

            return data;
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeMibetroParcelable(_nteData);
        }
    }
}
