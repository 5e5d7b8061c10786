/*
 * Lets the user ask the server to email a password-reset link, in one of two modes picked by the
 * subclass's isForced. In forced mode the screen runs before login, and the login context and
 * reset address come from the intent. Otherwise the last login context is used and the address is
 * loaded from contact-preference static data. DataSource builds a DataHolder from that address and
 * the company's reset-email domains, and DataHolder decides which input to show. UIDataHolder
 * keeps what the user types and composes the final address, which saveImpl sends in the background
 * as a SendPasswordResetLink message before showing a confirmation dialog.
 */
package com.mibetro.customerportal.ui.settings;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.dialogs.OkDialog;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.common.utils.tools.Validation;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.staticdata.ContactPreferences;
import com.mibetro.corrigonet.staticdata.StaticDataTypes;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.UserData;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.controls.LabelValueLayout;
import com.mibetro.customerportal.ui.controls.TextInputLayout;
import com.mibetro.customerportal.ui.login.EmailDomains;
import com.mibetro.customerportal.ui.login.LoginContext;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Subclasses supply only isForced; it selects the data source constructor, the title, the
 * pre-login flag, the message type and the action taken after the confirmation dialog.
 */
public abstract class BaseRequestResetPasswordEmailActivity
    extends ActivityWithDataHolder<BaseRequestResetPasswordEmailActivity.UIDataHolder,
                                   BaseRequestResetPasswordEmailActivity.DataHolder,
                                   BaseRequestResetPasswordEmailActivity.DataSource> {

    private EditText _email;
    private TextInputLayout _emailInputLayout;
    private EditText _username;
    private TextInputLayout _usernameInputLayout;
    private Button _saveBtn;
    private TextView _instructionView;
    private LabelValueLayout _domain;
    private View _atLabel;
    private LoginContext _loginContext;

    /**
     * Used only by fillValidationUi: the address limit applies to the free-entry text and the
     * username limit applies to the part typed before the @ sign.
     */
    private static final int ADDRESS_MAX_LENGTH = 512;
    private static final int USERNAME_MAX_LENGTH = 64;

    /**
     * Extra keys written by fillIntent and read by createDataSource and init, so all three must
     * use the same keys.
     */
    private static final String INTENT_LOGIN_CONTEXT = "loginContext";
    private static final String INTENT_RESET_PASSWORD_EMAIL = "resetPasswordEmail";

    @Override
    public DataSource createDataSource(Intent intent) {
        // Both extras are read in every case, but only the forced branch uses them; the non-forced
        // source gets the app's last login context and a null address, which loadDataImpl later
        // fills from contact preferences.
        LoginContext loginContext = IntentHelper.getParcelableExtra(intent, INTENT_LOGIN_CONTEXT);
        String resetPasswordEmail = intent.getStringExtra(INTENT_RESET_PASSWORD_EMAIL);
        return isForced() ? new DataSource(loginContext, resetPasswordEmail) : new DataSource(getContext().getLastLoginContext());
    }

    @Override
    public void createUI() {
        setContentView(R.layout.activity_request_reset_password_email);

        _instructionView = (TextView)findViewById(R.id.reset_password_instructions);

        _email = (EditText)findViewById(R.id.reset_password_email);
        _emailInputLayout = (TextInputLayout)findViewById(R.id.reset_password_email_layout);
        _emailInputLayout.setLabelAndHint(LS.fromResId(R.string.Login_CellTitle_Email), null);

        _username = (EditText)findViewById(R.id.reset_password_username);
        _usernameInputLayout = (TextInputLayout)findViewById(R.id.reset_password_username_layout);
        _usernameInputLayout.setLabelAndHint(LS.fromResId(R.string.Login_CellTitle_EmailUserNameWithoutDomain), null);

        _atLabel = findViewById(R.id.reset_password_at_sign);
        _domain = (LabelValueLayout)findViewById(R.id.reset_password_domain);
        _domain.getLabelView().setText(R.string.Login_CellTitle_Domain);
        _saveBtn = (Button)findViewById(R.id.reset_password_save);
    }

    @Override
    public void fillDataHolder(UIDataHolder uiDataHolder) {
        uiDataHolder.setFreeEntryEmail(_email.getStringValue());
        uiDataHolder.setUsername(_username.getStringValue());
    }

    @Override
    public boolean fillValidationUi(final UIDataHolder dataHolder) {
        boolean valid = true;
        if (getDataHolder().isFreeEntryRequired()) {
            // The length and format checks apply to the raw free-entry text, and the format check
            // is skipped when the text is empty, so an empty field reports only the Required
            // message.
            valid &= ValidationMessageBuilder.checkInputLayoutValid(_emailInputLayout, new LinkedHashMap<String, Boolean>(){{
                put(getStringFromResId(R.string.Cmn_Validation_Required), Tools.isEmpty(dataHolder.getFreeEntryEmail()));
                put(getStringFromResId(R.string.Cmn_Validation_LengthLimitExceeded_1, LS.formatInteger(ADDRESS_MAX_LENGTH)),
                    dataHolder.getFreeEntryEmail().length() > ADDRESS_MAX_LENGTH);
                put(getStringFromResId(R.string.Cmn_Validation_InvalidEmail),
                    !Tools.isEmpty(dataHolder.getFreeEntryEmail()) && !Validation.isValidEmailsList(dataHolder.getFreeEntryEmail()));
            }});
        }

        if (getDataHolder().isDomainBasedEntryRequired()) {
            valid &= ValidationMessageBuilder.checkInputLayoutValid(_usernameInputLayout, new LinkedHashMap<String, Boolean>(){{
                put(getStringFromResId(R.string.Cmn_Validation_Required), Tools.isEmpty(dataHolder.getUsername()));
                put(getStringFromResId(R.string.Cmn_Validation_LengthLimitExceeded_1, LS.formatInteger(USERNAME_MAX_LENGTH)),
                        dataHolder.getUsername().length() > USERNAME_MAX_LENGTH);
                put(getStringFromResId(R.string.Cmn_Validation_InvalidEmail),
                        !Tools.isEmpty(dataHolder.getEmail()) && !Validation.isValidEmailsList(dataHolder.getEmail()));
            }});
        }

        // The super check is always evaluated, and the local checks have already run, so every
        // failing field gets its message marked.
        return super.fillValidationUi(dataHolder) && valid;
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public TitleProvider<? super DataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(isForced() ? R.string.Login_ScrTitle_PasswordExpired :
                R.string.Login_ScrTitle_ChangePassword);
    }

    @Override
    public void init(Intent intent) {
        // The forced flow needs the login context and its credentials because
        // ForcedRequestResetPasswordEmailMessage reads the credentials' username and the company
        // name from it; the non-forced flow skips both checks.
        super.init(intent);
        _loginContext = IntentHelper.getParcelableExtra(intent, INTENT_LOGIN_CONTEXT);
        Tools.assertTrue("LoginContext is required for forced change password scenario", !isForced() || _loginContext != null);
        Tools.assertTrue("Credentials are required for forced change password scenario", !isForced() || _loginContext.getCredentials() != null);
    }

    @Override
    public final boolean isPreLoginActivity() {
        return isForced();
    }

    @Override
    public void onFillUIImpl(final DataHolder dataHolder, UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);

        _instructionView.setText(getString(getInstructionText(dataHolder)));

        // Visibility follows the DataHolder mode: the free-entry email field, the username field
        // with its @ label and domain, or neither when an address is already known.
        _emailInputLayout.setVisibility(dataHolder.isFreeEntryRequired() ? View.VISIBLE : View.GONE);
        _email.setText(uiDataHolder.getFreeEntryEmail());
        _email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        _email.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        _usernameInputLayout.setVisibility(dataHolder.isDomainBasedEntryRequired() ? View.VISIBLE : View.GONE);
        _username.setText(uiDataHolder.getUsername());
        _username.setInputType(InputType.TYPE_CLASS_TEXT);
        _username.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        _atLabel.setVisibility(dataHolder.isDomainBasedEntryRequired() ? View.VISIBLE : View.GONE);
        _domain.setVisibility(dataHolder.isDomainBasedEntryRequired() ? View.VISIBLE : View.GONE);
        // The domain text comes from UIDataHolder, which createDataHolder seeds with the first
        // listed domain.
        _domain.getValueView().setText(uiDataHolder.getDomain());
        // The picker is offered only for two or more domains; with one domain it stays fixed to
        // that entry and the edit button gets a null listener.
        final boolean showPicker = dataHolder.getEmailDomains().getList().size() > 1;
        _domain.setEditBtnClickListener(showPicker ? new SafeClickListener() {

            @Override
            public void handle() {
                // The selection is handled by the static OnSelectDomain class, which receives the
                // activity as a parameter when the user picks, so the callback holds no reference
                // to this activity.
                showDialog(PersistentPickListDialog.createStringsDialog(R.string.Login_DlgTitle_SelectDomain,
                        dataHolder.getEmailDomains().getList(), false, new OnSelectDomain()));
            }
        } : null);

        _saveBtn.setOnClickListener(getSubmitClickListener());
        _saveBtn.setText(getStringFromResId(R.string.Login_Btn_RequestLink));
    }

    public abstract boolean isForced();

    /**
     * The "custom" texts are used when the user must type an address and the "primary" texts when
     * a known reset address exists, each in a forced and a non-forced wording.
     */
    private LS getInstructionText(DataHolder dataHolder) {
        if (dataHolder.isFreeEntryRequired() || dataHolder.isDomainBasedEntryRequired()) {
            return isForced() ? LS.fromResId(R.string.Login_Value_ResetPasswordCustomEmailInstruction) :
                    LS.fromResId(R.string.Login_Value_ChangePasswordCustomEmailInstruction);
        } else {
            return isForced() ? LS.fromResId(R.string.Login_Value_ResetPasswordPrimaryEmailInstruction) :
                    LS.fromResId(R.string.Login_Value_ChangePasswordPrimaryEmailInstruction);
        }
    }

    @Override
    public void saveImpl(final UIDataHolder uiDataHolder) {
        executeTask(new MibetroAsyncTask<BaseActivity, Void>(AsyncTaskKind.SAVE) {

            @Override
            public void handleResult(Void result, BaseActivity activity) {
                activity.showDialog(isForced() ? new OkDialog(R.string.Login_DlgMsg_ResetPasswordLinkSent, new GoBackAction()) :
                        new OkDialog(R.string.Login_DlgMsg_ResetPasswordLinkSent, new BaseChangePasswordActivity.LogoutAction()));
            }

            @Override
            public Void makeBackgroundJob() {
                BaseJsonMessage message = isForced() ? new ForcedRequestResetPasswordEmailMessage(uiDataHolder.getEmail(), _loginContext) :
                        new RequestResetPasswordEmailMessage(uiDataHolder.getEmail(), getContext().getUserData());
                getContext().getHttpClient().sendMessage(message);
                return null;
            }
        });
    }

    @Override
    public boolean shouldShowSaveMenuItem() {
        return false;
    }

    /**
     * Changes the domain on a clone of the UI holder and rebuilds the UI from that clone, so the
     * new domain is shown in the label and used by getEmail.
     */
    public static class OnSelectDomain implements PersistentPickListDialog.OnItemClickListener<BaseRequestResetPasswordEmailActivity, String> {

        @Override
        public void onClick(BaseRequestResetPasswordEmailActivity activity, String item) {
            UIDataHolder dataHolder = activity.getUiDataHolderClone();
            dataHolder.setDomain(item);
            activity.setDataHolderAndRebuildUI(dataHolder);
        }
    }

    /**
     * Called when the screen is started in forced mode; the non-forced data source ignores both
     * extras.
     */
    public static void fillIntent(Intent intent, LoginContext loginContext, String resetPasswordEmail) {
        intent.putExtra(INTENT_RESET_PASSWORD_EMAIL, resetPasswordEmail);
        IntentHelper.putExtra(intent, INTENT_LOGIN_CONTEXT, loginContext);
    }

    /**
     * The user's editable state; the parcel constructor and writeToParcel must keep the same field
     * order: free-entry email, username, domain, default email.
     */
    public static class UIDataHolder extends BaseDataHolder {

        private String _defaultEmail;
        private String _domain;
        private String _freeEntryEmail;
        private String _username;

        private UIDataHolder(ParcelReader reader) {
            super(reader);
            _freeEntryEmail = reader.readString();
            _username = reader.readString();
            _domain = reader.readString();
            _defaultEmail = reader.readString();
        }

        public UIDataHolder(String resetPasswordEmail, String domain) {
            super();
            _defaultEmail = resetPasswordEmail;
            _domain = domain;
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeString(_freeEntryEmail);
            out.writeString(_username);
            out.writeString(_domain);
            out.writeString(_defaultEmail);
        }

        public String getEmail() {
            if (!Tools.isEmpty(_defaultEmail)) {
                return _defaultEmail;
            }

            if (!Tools.isEmpty(_freeEntryEmail)) {
                return _freeEntryEmail;
            } else {
                return String.format(Locale.ROOT, "%1$s@%2$s", _username, _domain);
            }
        }

        public String getDomain() {
            return _domain;
        }

        public void setDomain(String domain) {
            _domain = domain;
        }

        public String getFreeEntryEmail() {
            return _freeEntryEmail;
        }

        public void setFreeEntryEmail(String freeEntryEmail) {
            _freeEntryEmail = freeEntryEmail;
        }

        public String getUsername() {
            return _username;
        }

        public void setUsername(String username) {
            _username = username;
        }
    }

    /**
     * Loaded data that decides the input mode. The parcel order is reset email, then email
     * domains. The copy constructor clones the domain list through a parcel, so a copy gets its
     * own EmailDomains object.
     */
    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {

        private String _resetPasswordEmail;
        private EmailDomains _emailDomains;

        public DataHolder(){}

        private DataHolder(ParcelReader reader) {
            super(reader);
            _resetPasswordEmail = reader.readString();
            _emailDomains = reader.readMibetroParcelable();
        }

        public DataHolder(DataHolder other) {
            super(other);
            _resetPasswordEmail = other._resetPasswordEmail;
            _emailDomains = SerializationUtils.cloneViaParcel(other._emailDomains);
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeString(_resetPasswordEmail);
            out.writeMibetroParcelable(_emailDomains);
        }

        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            // An empty domain list gives a null default domain; otherwise the first entry is
            // preselected.
            String defaultDomain = _emailDomains.getList().isEmpty() ? null : _emailDomains.getList().get(0);
            return new UIDataHolder(_resetPasswordEmail, defaultDomain);
        }

        public String getResetPasswordEmail() {
            return _resetPasswordEmail;
        }

        public void setResetPasswordEmail(String resetPasswordEmail) {
            _resetPasswordEmail = resetPasswordEmail;
        }

        /**
         * The two modes are mutually exclusive: a known address enables neither; no address and no
         * domains enables free entry; no address with at least one domain enables domain-based
         * entry.
         */
        public boolean isFreeEntryRequired() {
            return Tools.isEmpty(_resetPasswordEmail) && _emailDomains.getList().isEmpty();
        }

        public boolean isDomainBasedEntryRequired() {
            return Tools.isEmpty(_resetPasswordEmail) && !_emailDomains.getList().isEmpty();
        }

        public EmailDomains getEmailDomains() {
            return _emailDomains;
        }

        public void setEmailDomains(EmailDomains emailDomains) {
            this._emailDomains = emailDomains;
        }
    }

    /**
     * _isForced is fixed by the constructor chosen, which is true only for the two-argument one,
     * and all three fields are parcelled in the order login context, forced flag, address.
     */
    public static class DataSource extends AbstractDataSource<DataHolder> {

        private final LoginContext _loginContext;
        private final boolean _isForced;
        private final String _resetPasswordEmail;

        public DataSource(ParcelReader reader) {
            super(reader);
            _loginContext = reader.readMibetroParcelable();
            _isForced = reader.readBool();
            _resetPasswordEmail = reader.readString();
        }

        public DataSource(LoginContext loginContext){
            super(PersistIsLoadedState.PersistState);
            _loginContext = loginContext;
            _isForced = false;
            _resetPasswordEmail = null;
        }

        public DataSource(LoginContext loginContext, String resetPasswordEmail) {
            super(PersistIsLoadedState.PersistState);
            _loginContext = loginContext;
            _isForced = true;
            _resetPasswordEmail = resetPasswordEmail;
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public DataHolder loadDataImpl(DataHolder dataHolder, boolean forceReloadIfAlreadyLoaded, DataSourceLoadingContext loadingContext) {
            String resetPasswordEmail;
            if (_isForced) {
                resetPasswordEmail = _resetPasswordEmail;
            } else {
                loadingContext.getHttpClient().sendMessage(StaticDataTypes.getStaticDataMessage(ContactPreferences.class));
                ContactPreferences contactPreferences = loadingContext.getStaticData().getContactPreferences();
                resetPasswordEmail = contactPreferences.getResetPasswordEmail();
            }

            DataHolder newDataHolder = createDataHolder(dataHolder);
            newDataHolder.setResetPasswordEmail(resetPasswordEmail);
            newDataHolder.setEmailDomains(_loginContext.getCompanyInfo().getResetPasswordEmailDomains());
            return newDataHolder;
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeMibetroParcelable(_loginContext);
            out.writeBool(_isForced);
            out.writeString(_resetPasswordEmail);
        }
    }

    /**
     * Logged-in variant: adds the user id and database id from the session's user data to the base
     * request.
     */
    public static class RequestResetPasswordEmailMessage extends BaseRequestResetPasswordEmailMessage {

        private final UserData _userData;

        public RequestResetPasswordEmailMessage(String emailAddress, UserData userData) {
            super(emailAddress);
            _userData = userData;
        }

        @Override
        public void fillRequest(JsonNodeWriter root) {
            super.fillRequest(root);
            root.put("actorId", _userData.getUserId());
            root.put("companyId", _userData.getDatabaseId());
        }

    }

    /**
     * Pre-login variant: identifies the account by the credentials' username and the company name
     * from the login context.
     */
    public static class ForcedRequestResetPasswordEmailMessage extends BaseRequestResetPasswordEmailMessage {

        private final LoginContext _loginContext;

        public ForcedRequestResetPasswordEmailMessage(String emailAddress, LoginContext loginContext) {
            super(emailAddress);
            _loginContext = loginContext;
        }

        @Override
        public void fillRequest(JsonNodeWriter root) {
            super.fillRequest(root);
            root.put("userId", _loginContext.getCredentials().getUsername());
            root.put("companyName", _loginContext.getCompanyName());
        }
    }

    /**
     * Shared part of both requests: the web method name and the contact address; subclasses call
     * super.fillRequest before adding their own fields.
     */
    public static abstract class BaseRequestResetPasswordEmailMessage extends BaseJsonMessage {

        private final String _emailAddress;

        public BaseRequestResetPasswordEmailMessage(String emailAddress) {
            super();
            this._emailAddress = emailAddress;
        }

        @Override
        public String getWebMethodName() {
            return "SendPasswordResetLink";
        }

        @Override
        public void fillRequest(JsonNodeWriter root) {
            root.put("contactEmailAddress", _emailAddress);
        }
    }
}
