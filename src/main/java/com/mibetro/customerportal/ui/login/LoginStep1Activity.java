/*
 * First login screen: the user types a company name or scans a QR or NFC tag, and the company is
 * looked up on a server before the second step opens. saveImpl sends the lookup directly to the
 * stored entry point URL only when the typed name matches the last login context's company;
 * otherwise it starts a discovery task, whose region choice later runs CompanyNameLookupAction and
 * then the same CompanyNameLookupTask. A successful lookup stores the CompanyInfo in the last
 * login context and opens step 2. The typed name lives in UIDataHolder, which is parcelled so it
 * survives recreation.
 */
package com.mibetro.customerportal.ui.login;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.common.MibetroExceptionHandler;
import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.ParcelableActivityAction;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.jcservice.Server;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.messages.BaseCompanyLookupMessage;
import com.mibetro.customerportal.network.messages.CompanyNameLookupMessage;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.controls.TextInputLayout;
import com.mibetro.customerportal.ui.createwo.ScanTagButtonsHelper;
import com.mibetro.customerportal.ui.tags.scan.DetectCompanyScanTagHandler;

public class LoginStep1Activity extends ActivityWithDataHolder<LoginStep1Activity.UIDataHolder, LoginStep1Activity.DataHolder, LoginStep1Activity.DataSource> {

    /**
     * Intent extra key; show() writes it, init() reads it, and isRootStackActivity() depends on
     * the result.
     */
    private static final String INTENT_SHOW_WELCOME_SCREEN = "showWelcomeScreen";

    private TextView _companyNameInstruction;
    private TextInputLayout _companyLayout;
    private EditText _company;
    private Button _continueBtn;
    private View _info;
    private TextView _scanTagInstruction;
    private View _scanQrCodeBtn;
    private View _scanNfcBtn;
    /**
     * Kept in saved data state under "scanTagHandler" so that a QR scan result arriving after
     * recreation still reaches a handler in onOkResult.
     */
    private DetectCompanyScanTagHandler<LoginStep1Activity> _scanTagHandler;
    /**
     * True when show() was called with isFromWelcomeScreen; missing extras count as false.
     */
    private boolean _isFromWelcomeScreen;

    @Override
    public DataSource createDataSource(Intent intent) {
        return new LoginStep1Activity.DataSource();
    }

    public static void show(BaseActivity baseActivity, boolean isFromWelcomeScreen) {
        Intent intent = new Intent(baseActivity, LoginStep1Activity.class);
        intent.putExtra(INTENT_SHOW_WELCOME_SCREEN, isFromWelcomeScreen);
        baseActivity.startActivity(intent);
    }

    @Override
    public void createUI() {
        // The keyboard starts hidden so the scan buttons and instructions are not covered when the
        // screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_login_step1);
        _companyNameInstruction = findViewById(R.id.login_step1_company_name_instruction);
        _companyLayout = findViewById(R.id.login_step1_company_layout);
        _company = findViewById(R.id.login_step1_company);
        _continueBtn = findViewById(R.id.login_step1_continue);
        _info = findViewById(R.id.login_step1_info);
        _scanTagInstruction = findViewById(R.id.login_step1_scan_tag_instructions);
        _scanQrCodeBtn = findViewById(R.id.login_step1_qr_btn);
        _scanNfcBtn = findViewById(R.id.login_step1_nfc_btn);
    }

    @Override
    public void fillDataHolder(UIDataHolder dh) {
        // While the UI is about to be filled from the data holder, the field is not copied back,
        // so the holder's company value is not overwritten by the current field text.
        if (isShouldFillUIFromDataHolder()) {
            return;
        }
        dh.setCompany(_company.getStringValue());
    }

    @Override
    public TitleProvider<? super IDataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Login_ScrTitle_LoginStep1);
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_NONE;
    }

    @Override
    public void restoreDataState(BundleReader dataState) {
        super.restoreDataState(dataState);
        // Reads back the handler that saveDataState wrote under the same key.
        _scanTagHandler = dataState.getMibetroParcelable("scanTagHandler");
    }

    @Override
    public void saveDataState(BundleWriter dataState) {
        super.saveDataState(dataState);
        dataState.putMibetroParcelable("scanTagHandler", _scanTagHandler);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        // The flag is cleared after logging so that later starts are not reported as a restore.
        if (MibetroExceptionHandler.isRestoringAfterUncaughtException(this)) {
            Log.d(TAG, "Restored login activity after unhandled exception.");
            MibetroExceptionHandler.setRestoringAfterUncaughtException(this, false);
        }
        _scanTagHandler = new DetectCompanyScanTagHandler<>();
        _isFromWelcomeScreen = intent.getBooleanExtra(INTENT_SHOW_WELCOME_SCREEN, false);
        // SsoHelper decides whether a single sign-on logout is needed.
        SsoHelper.startSsoLogoutIfRequired(this);
    }

    @Override
    public boolean isRootStackActivity() {
        // Opened from the welcome screen, this activity sits above it; otherwise it is the stack
        // root.
        return !_isFromWelcomeScreen;
    }

    @Override
    public void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);
        // The null check keeps results arriving before init or a restore from throwing.
        if (_scanTagHandler != null) {
            _scanTagHandler.handleOnOkResult(this, requestCode, data);
        }
    }

    @Override
    public void onFillUIImpl(DataHolder dh, final UIDataHolder uiDH) {
        super.onFillUIImpl(dh, uiDH);
        final MibetroContext context = getContext();

        _companyNameInstruction.setText(getStringFromResId(R.string.Login_Value_Step1CompanyNameInstruction));
        _companyLayout.setLabelAndHint(LS.fromResId(R.string.Login_CellTitle_Company), null);
        _company.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        _company.setText(uiDH.getCompany());

        _continueBtn.setText(getStringFromResId(R.string.Cmn_Btn_Next));
        _continueBtn.setOnClickListener(getSubmitClickListener());

        // The instruction mentions NFC only on devices that support it, matching the visibility of
        // the NFC button below.
        _scanTagInstruction.setText(getNfcHelper().isNfcSupported(this) ? R.string.Login_Value_ScanQrOrNfcTagInstruction : R.string.Login_Value_ScanQrTagInstruction);

        _scanQrCodeBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                // Clears the entry point URL before scanning, as saveImpl does when the company
                // name changes.
                context.getPrefManager().setCurrentEntryPointUrl(null);
                // The QR scan uses the field handler, so its result comes back through onOkResult;
                // the NFC button below passes a new handler instead.
                ScanTagButtonsHelper.onScanQrTag(LoginStep1Activity.this, _scanTagHandler);
            }
        });

        _scanNfcBtn.setVisibility(getNfcHelper().isNfcSupported(this) ? View.VISIBLE : View.GONE);
        _scanNfcBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                context.getPrefManager().setCurrentEntryPointUrl(null);
                ScanTagButtonsHelper.onScanNfcTag(LoginStep1Activity.this, new DetectCompanyScanTagHandler<>());
            }
        });

        _info.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                showDialog(PersistentAlertDialog.infoDialog(LS.fromResId(R.string.Login_DlgMsg_CompanyFieldDescription)));
            }
        });
    }

    @Override
    public boolean fillValidationUi(UIDataHolder uiDH) {
        boolean valid = super.fillValidationUi(uiDH);

        // Non-short-circuit &= runs this check even when super already failed, so the
        // required-field error is still shown on the company layout.
        valid &= ValidationMessageBuilder.checkInputLayoutValid(
                _companyLayout, getStringFromResId(R.string.Cmn_Validation_Required), Tools.isEmpty(uiDH.getCompany()));

        return valid;
    }

    @Override
    public void saveImpl(UIDataHolder uiDH) {
        MibetroContext context = getContext();

        PrefManager prefManager = context.getPrefManager();
        String company = uiDH.getCompany();
        LoginContext loginContext = context.getLastLoginContext();
        String lastCompanyName = loginContext.getCompanyName();
        // With no remembered company, or a different one, the stored server is dropped. Example:
        // last company "North", typed "South": the URL is cleared and discovery runs. Typed
        // "North" with a stored URL: the direct lookup runs.
        if (Tools.isEmpty(lastCompanyName) || !Tools.isEqualSafe(company, lastCompanyName)) {
            prefManager.setCurrentEntryPointUrl(null);
        }

        // Reads the URL after the possible clear above, so a cleared URL always leads to the
        // discovery branch.
        String entryPointUrl = prefManager.getCurrentEntryPointUrl();
        if (!Tools.isEmpty(entryPointUrl)) {
            executeTask(new CompanyNameLookupTask(entryPointUrl, company));
        } else {
            executeTask(new CompanyNameLookupDiscoverNocTask(company));
        }
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);
        menuBuilder.addSettingsMenuItem(true);
    }

    @Override
    public boolean shouldShowSaveMenuItem() {
        return false;
    }

    @Override
    public boolean shouldWarnBeforeBack() {
        return false;
    }

    @Override
    public boolean isPreLoginActivity() {
        return true;
    }

    /**
     * Looks up a company on one known server in the background, then either alerts or stores the
     * result and moves to step 2 on the UI side.
     */
    public static class CompanyNameLookupTask extends MibetroAsyncTask<BaseActivity, CompanyInfo> {
        private final String _entryPointUrl;
        private final String _companyName;

        private CompanyNameLookupTask(String entryPointUrl, String companyName) {
            super(AsyncTaskKind.LOAD);
            _entryPointUrl = entryPointUrl;
            _companyName = companyName;
        }

        @Override
        public void handleResult(CompanyInfo companyInfo, BaseActivity activity) {
            // Null comes from makeBackgroundJob when the server reports that the company does not
            // exist.
            if (companyInfo == null) {
                activity.alert(
                        LS.fromResId(R.string.Login_DlgTitle_CompanyNotFound),
                        LS.fromResId(R.string.Login_DlgMsg_CompanyNotFound));
            } else {
                LoginContext loginContext = activity.getContext().getLastLoginContext();
                // The updated context is written back before step 2 opens, so step 2 and later
                // screens see the found company.
                loginContext.setCompanyInfo(companyInfo);
                activity.getContext().updateLastLoginContext(loginContext);
                new ShowLoginStep2Action(loginContext).onAction(activity);
            }
        }

        @Override
        public CompanyInfo makeBackgroundJob() {
            // The entry point URL is set in preferences before sending, and is kept only when the
            // company is found.
            PrefManager prefManager = getContext().getPrefManager();
            String prevUrl = prefManager.getCurrentEntryPointUrl();
            // The previous entry point is restored when the company is not found or the lookup fails.
            try {
                prefManager.setCurrentEntryPointUrl(_entryPointUrl);
                BaseCompanyLookupMessage msg = new CompanyNameLookupMessage(_companyName);
                getContext().getHttpClient().sendMessage(msg);
                if (msg.companyExists()) {
                    return new CompanyInfo(msg);
                }
                prefManager.setCurrentEntryPointUrl(prevUrl);
                return null;

            } catch (Exception ex) {
                prefManager.setCurrentEntryPointUrl(prevUrl);
                // Restores the previous URL first, then rethrows so the task's error handling
                // still sees the failure.
                throw ex;
            }
        }
    }

    /**
     * Parcelable action that runs CompanyNameLookupTask later, for example after a region is
     * chosen during discovery.
     */
    public static class CompanyNameLookupAction extends SimpleActivityAction<BaseActivity> {
        private final String _entryPointUrl;
        private final String _companyName;

        public CompanyNameLookupAction(String entryPointUrl, String companyName) {
            _entryPointUrl = entryPointUrl;
            _companyName = companyName;
        }

        @Override
        public void onAction(BaseActivity a) {
            a.executeTask(new CompanyNameLookupTask(_entryPointUrl, _companyName));
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            // Field order here must match the parcel constructor's reads below.
            dest.writeString(_entryPointUrl);
            dest.writeString(_companyName);
        }

        private CompanyNameLookupAction(ParcelReader source) {
            super(source);
            _entryPointUrl = source.readString();
            _companyName = source.readString();
        }
    }

    /**
     * Discovery variant used when no entry point URL is stored; it turns the selected server into
     * a CompanyNameLookupAction for that server's URL.
     */
    public static class CompanyNameLookupDiscoverNocTask extends BaseDiscoverNocTask<LoginStep1Activity> {

        public CompanyNameLookupDiscoverNocTask(String companyName) {
            super(companyName);
        }

        @Override
        public ParcelableActivityAction<BaseActivity> getSelectRegionHandler(Server server, String companyName) {
            return new CompanyNameLookupAction(server.getUrl(), companyName);
        }
    }

    public static class UIDataHolder extends BaseDataHolder {

        /**
         * Company name as typed or prefilled; null when created with the no-argument constructor.
         */
        private String _company;

        public String getCompany() {
            return _company;
        }

        public void setCompany(String company) {
            _company = company;
        }

        public UIDataHolder(String company) {
            _company = company;
        }

        public UIDataHolder() {
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeString(_company);
        }

        private UIDataHolder(ParcelReader source) {
            super(source);
            // Reads fields in the same order writeToParcel wrote them.
            _company = source.readString();
        }
    }

    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {

        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            LoginContext loginContext = context.getLastLoginContext();
            // Prefills the field with the last login's company name when there is one; otherwise
            // the field starts with no value.
            return loginContext != null && !Tools.isEmpty(loginContext.getCompanyName()) ? new UIDataHolder(loginContext.getCompanyName()) : new UIDataHolder();
        }

        public DataHolder() {
        }

        public DataHolder(AbstractDataHolder abstractDH) {
            super(abstractDH);
        }

        private DataHolder(ParcelReader source) {
            super(source);
        }
    }

    /**
     * No data is loaded for this screen; the source only supplies an empty DataHolder.
     */
    public static class DataSource extends EmptyDataSource<DataHolder> {

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        public DataSource() {
        }

        public DataSource(ParcelReader source) {
            super(source);
        }
    }
}
