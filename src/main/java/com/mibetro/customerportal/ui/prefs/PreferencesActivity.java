/*
 * Loads the signed-in contact's details from the server, lets the user edit them on one scrolling
 * form, validates the edits and sends them back. DataSource.loadDataImpl fetches a ContactDetails
 * into a DataHolder, and DataHolder.createDataHolder wraps it in the UIDataHolder that the form
 * edits. onFillUIImpl copies that holder into the views, fillDataHolder copies the text inputs
 * back, and fillValidationMessageBuilder checks them before saveImpl sends an update in the
 * background and closes the screen. Customer groups and custom fields are edited on other screens.
 * Their results come back through onOkResult and UpdatePreferencesNav, which clone the UI holder,
 * change it and pass it to setDataHolder.
 */
package com.mibetro.customerportal.ui.prefs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.serialization.SerializationUtils;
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
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.delegatedactions.BaseSimpleTargetNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.common.utils.tools.Validation;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.ActivityResultHandler;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.controls.EditableListLayout;
import com.mibetro.customerportal.ui.controls.TextInputLayout;
import com.mibetro.customerportal.ui.customfields.CustomFieldsList;
import com.mibetro.customerportal.ui.customfields.CustomFieldsResult;
import com.mibetro.customerportal.ui.customfields.ProfileCustomFieldsHelper;
import com.mibetro.customerportal.ui.helpers.ScrollViewStateHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class PreferencesActivity extends ActivityWithDataHolder<PreferencesActivity.UIDataHolder, PreferencesActivity.DataHolder, PreferencesActivity.DataSource> {
    /**
     * Length limits used both to test the fields in fillValidationMessageBuilder and, formatted,
     * inside the matching error messages. Names share one limit and all four phone-like fields
     * share another.
     */
    private static final int FIRST_LAST_NAME_MAX_LENGTH = 50;
    private static final int PHONE_MAX_LENGTH = 25;
    private static final int ADDRESS_MAX_LENGTH = 512;

    private ScrollView _scrollLayout;
    private TextInputLayout _firstNameInputLayout;
    private EditText _firstNameInput;
    private TextInputLayout _lastNameInputLayout;
    private EditText _lastNameInput;
    private TextInputLayout _phoneInputLayout;
    private EditText _phoneInput;
    private TextInputLayout _phoneMobileInputLayout;
    private EditText _phoneMobileInput;
    private TextInputLayout _phoneHomeInputLayout;
    private EditText _phoneHomeInput;
    private TextInputLayout _phoneAltInputLayout;
    private EditText _phoneAltInput;
    private TextInputLayout _faxInputLayout;
    private EditText _faxInput;
    private TextInputLayout _emailInputLayout;
    private EditText _emailInput;
    private TextInputLayout _email2InputLayout;
    private EditText _email2Input;
    private TextInputLayout _email3InputLayout;
    private EditText _email3Input;
    private RadioGroup _sendPasswordExpirationEmails;
    private TextView _sendPasswordExpirationEmailsLabel;
    private EditableListLayout _customerGroupsLayout;

    private ScrollViewStateHelper _scrollViewStateHelper;

    /**
     * The intent is ignored because the screen always edits the current contact, which the data
     * source fetches from the server itself.
     */
    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    @Override
    public void createUI() {
        // Binds every view field. The fields stay null until this runs, so the fill, read and
        // validation methods depend on it having run first.
        setContentView(R.layout.activity_preferences);

        _scrollLayout = (ScrollView) findViewById(R.id.scroll_view);

        _firstNameInputLayout = (TextInputLayout) findViewById(R.id.preferences_first_name_input_layout);
        _firstNameInput = (EditText) findViewById(R.id.preferences_first_name_input);
        _lastNameInputLayout = (TextInputLayout) findViewById(R.id.preferences_last_name_input_layout);
        _lastNameInput = (EditText) findViewById(R.id.preferences_last_name_input);
        _phoneInputLayout = (TextInputLayout) findViewById(R.id.preferences_phone_input_layout);
        _phoneInput = (EditText) findViewById(R.id.preferences_phone_input);
        _phoneMobileInputLayout = (TextInputLayout) findViewById(R.id.preferences_phone_mobile_input_layout);
        _phoneMobileInput = (EditText) findViewById(R.id.preferences_phone_mobile_input);
        _phoneHomeInputLayout = (TextInputLayout) findViewById(R.id.preferences_phone_home_input_layout);
        _phoneHomeInput = (EditText) findViewById(R.id.preferences_phone_home_input);
        _phoneAltInputLayout = (TextInputLayout) findViewById(R.id.preferences_phone_alt_input_layout);
        _phoneAltInput = (EditText) findViewById(R.id.preferences_phone_alt_input);
        _faxInputLayout = (TextInputLayout) findViewById(R.id.preferences_fax_input_layout);
        _faxInput = (EditText) findViewById(R.id.preferences_fax_input);
        _emailInputLayout = (TextInputLayout) findViewById(R.id.preferences_email_input_layout);
        _emailInput = (EditText) findViewById(R.id.preferences_email_input);
        _email2InputLayout = (TextInputLayout) findViewById(R.id.preferences_email2_input_layout);
        _email2Input = (EditText) findViewById(R.id.preferences_email2_input);
        _email3InputLayout = (TextInputLayout) findViewById(R.id.preferences_email3_input_layout);
        _email3Input = (EditText) findViewById(R.id.preferences_email3_input);
        _sendPasswordExpirationEmailsLabel = (TextView) findViewById(R.id.preferences_send_password_expiration_emails_label);
        _sendPasswordExpirationEmails = (RadioGroup) findViewById(R.id.preferences_send_password_expiration_emails);
        _customerGroupsLayout = (EditableListLayout) findViewById(R.id.preferences_customer_groups_layout);

        _scrollViewStateHelper = new ScrollViewStateHelper(_scrollLayout);

        // Lays the Yes and No buttons side by side instead of stacked.
        _sendPasswordExpirationEmails.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Rebuilds the Yes/No choice for password expiration e-mails. The label and the group are
     * shown only when the user's change-password mode is e-mail only, which is also the mode that
     * makes the first e-mail required.
     */
    private void fillSendPasswordExpirationEmailsRadioGroup(UIDataHolder activityDataHolder) {
        boolean isPasswordExpiredEmailOnly = getContext().getUserData().isChangePasswordModeEmailOnly();

        _sendPasswordExpirationEmailsLabel.setVisibility(isPasswordExpiredEmailOnly ? View.VISIBLE : View.GONE);
        _sendPasswordExpirationEmailsLabel.setText(getStringFromResId(R.string.Preferences_CellTitle_PasswordExpirationNotifications));
        _sendPasswordExpirationEmails.setVisibility(isPasswordExpiredEmailOnly ? View.VISIBLE : View.GONE);

        // Each button's Boolean tag is the value it stands for. Only the newly checked button
        // writes, so the button being unchecked never overwrites the choice. The write goes to the
        // holder returned by getUiDataHolder(), not to the method argument.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Boolean value = (Boolean) buttonView.getTag();
                    getUiDataHolder().getContactDetails().setSendPasswordExpirationEmails(value);
                }
            }
        };

        // Inflated without a parent; the radio group adopts them below.
        RadioButton yesRadioButton = (RadioButton) getLayoutInflaterWrapper().inflate(R.layout.component_radio_button, null);
        yesRadioButton.setText(getStringFromResId(R.string.Cmn_Value_Yes));
        yesRadioButton.setTag(Boolean.TRUE);
        yesRadioButton.setOnCheckedChangeListener(listener);
        RadioButton noRadioButton = (RadioButton) getLayoutInflaterWrapper().inflate(R.layout.component_radio_button, null);
        noRadioButton.setText(getStringFromResId(R.string.Cmn_Value_No));
        noRadioButton.setTag(Boolean.FALSE);
        noRadioButton.setOnCheckedChangeListener(listener);

        // Clears earlier buttons first, because this runs on every fill of the UI and would
        // otherwise append another Yes/No pair each time.
        _sendPasswordExpirationEmails.removeAllViews();
        _sendPasswordExpirationEmails.addRadioButton(yesRadioButton);
        _sendPasswordExpirationEmails.addRadioButton(noRadioButton);
        // The initial selection mirrors the stored flag. For example, false checks the No button.
        _sendPasswordExpirationEmails.check(activityDataHolder.getContactDetails().isSendPasswordExpirationEmails() ?
                yesRadioButton.getId() : noRadioButton.getId());
    }

    /**
     * Builds one display label per group, in list order. The remove listener relies on this,
     * because the index it receives from the list layout is used directly on getCustomerGroups().
     */
    private List<String> getCustomerGroupLabels(List<CustomerGroup> customerGroups) {
        List<String> customerGroupsLabels = new ArrayList<String>(customerGroups.size());
        for (CustomerGroup customerGroup : customerGroups) {
            customerGroupsLabels.add(getString(customerGroup.getDisplayableName()));
        }
        return customerGroupsLabels;
    }

    @Override
    public void fillDataHolder(UIDataHolder activityDataHolder) {
        activityDataHolder.getContactDetails().setFirstName(_firstNameInput.getStringValue());
        activityDataHolder.getContactDetails().setLastName(_lastNameInput.getStringValue());
        activityDataHolder.getContactDetails().setPhone(_phoneInput.getStringValue());
        activityDataHolder.getContactDetails().setMobilePhone(_phoneMobileInput.getStringValue());
        activityDataHolder.getContactDetails().setHomePhone(_phoneHomeInput.getStringValue());
        activityDataHolder.getContactDetails().setAltPhone(_phoneAltInput.getStringValue());
        activityDataHolder.getContactDetails().setFax(_faxInput.getStringValue());
        activityDataHolder.getContactDetails().setEmail(_emailInput.getStringValue());
        activityDataHolder.getContactDetails().setEmail2(_email2Input.getStringValue());
        activityDataHolder.getContactDetails().setEmail3(_email3Input.getStringValue());
    }

    @Override
    public void fillValidationMessageBuilder(final UIDataHolder activityDataHolder, ValidationMessageBuilder validationMessageBuilder) {
        super.fillValidationMessageBuilder(activityDataHolder, validationMessageBuilder);

        final ContactDetails contactDetails = activityDataHolder.getContactDetails();
        // Allowed e-mail domains from the company info of the last login. An empty list lets any
        // valid address pass the domain rule.
        final List<String> emailDomains = getContext().getLastLoginContext().getCompanyInfo().getResetPasswordEmailDomains().getList();

        // One shared message lists the allowed domains joined by "; ", for example "a.com; b.com".
        final String invalidEmailDomainErrorMessage = getStringFromResId(R.string.Preferences_Validation_InvalidEmailDomain_1, StringTools.joinCollection(emailDomains, "; "));

        // First name has only a length limit. Last name is both required and length-limited.
        boolean isValid = ValidationMessageBuilder.checkInputLayoutValid(
                _firstNameInputLayout,
                getStringFromResId(R.string.Cmn_Validation_LengthLimitExceeded_1, LS.formatInteger(FIRST_LAST_NAME_MAX_LENGTH)),
                contactDetails.getFirstName().length() > FIRST_LAST_NAME_MAX_LENGTH)
                & ValidationMessageBuilder.checkInputLayoutValid(
                _lastNameInputLayout,
                new LinkedHashMap<String, Boolean>() {{
                    // LinkedHashMap keeps the messages in the order they are put, so required
                    // comes before the length message.
                    put(getStringFromResId(R.string.Cmn_Validation_Required), Tools.isEmpty(contactDetails.getLastName()));
                    put(getStringFromResId(R.string.Cmn_Validation_LengthLimitExceeded_1, LS.formatInteger(FIRST_LAST_NAME_MAX_LENGTH)), contactDetails.getLastName().length() > FIRST_LAST_NAME_MAX_LENGTH);
                }}
        ) & ValidationMessageBuilder.checkInputLayoutValid(
                _phoneInputLayout,
                getStringFromResId(R.string.Cmn_Validation_LengthLimitExceeded_1, LS.formatInteger(PHONE_MAX_LENGTH)),
                contactDetails.getPhone().length() > PHONE_MAX_LENGTH)
                & ValidationMessageBuilder.checkInputLayoutValid(
                _phoneMobileInputLayout,
                getStringFromResId(R.string.Cmn_Validation_LengthLimitExceeded_1, LS.formatInteger(PHONE_MAX_LENGTH)),
                contactDetails.getMobilePhone().length() > PHONE_MAX_LENGTH)
                & ValidationMessageBuilder.checkInputLayoutValid(
                _phoneHomeInputLayout,
                getStringFromResId(R.string.Cmn_Validation_LengthLimitExceeded_1, LS.formatInteger(PHONE_MAX_LENGTH)),
                contactDetails.getHomePhone().length() > PHONE_MAX_LENGTH)
                & ValidationMessageBuilder.checkInputLayoutValid(
                _phoneAltInputLayout,
                getStringFromResId(R.string.Cmn_Validation_LengthLimitExceeded_1, LS.formatInteger(PHONE_MAX_LENGTH)),
                contactDetails.getAltPhone().length() > PHONE_MAX_LENGTH)
                & ValidationMessageBuilder.checkInputLayoutValid(
                _faxInputLayout,
                getStringFromResId(R.string.Cmn_Validation_LengthLimitExceeded_1, LS.formatInteger(PHONE_MAX_LENGTH)),
                contactDetails.getFax().length() > PHONE_MAX_LENGTH)
                & ValidationMessageBuilder.checkInputLayoutValid(
                _emailInputLayout, new LinkedHashMap<String, Boolean>() {{
            // The first e-mail is required only in e-mail-only password-change mode. The format
            // and domain tests apply only when it is non-empty.
            put(getStringFromResId(R.string.Cmn_Validation_Required), Tools.isEmpty(contactDetails.getEmail()) && getContext().getUserData().isChangePasswordModeEmailOnly());
            put(getStringFromResId(R.string.Cmn_Validation_LengthLimitExceeded_1, LS.formatInteger(ADDRESS_MAX_LENGTH)), contactDetails.getEmail().length() > ADDRESS_MAX_LENGTH);
            put(getStringFromResId(R.string.Cmn_Validation_InvalidEmail), !Tools.isEmpty(contactDetails.getEmail()) && !Validation.isValidEmail(contactDetails.getEmail()));
            put(invalidEmailDomainErrorMessage, !Tools.isEmpty(contactDetails.getEmail()) && !isValidEmailDomain(emailDomains, contactDetails.getEmail()));
        }}) & ValidationMessageBuilder.checkInputLayoutValid(
                _email2InputLayout, new LinkedHashMap<String, Boolean>() {{
            put(getStringFromResId(R.string.Cmn_Validation_LengthLimitExceeded_1, LS.formatInteger(ADDRESS_MAX_LENGTH)), contactDetails.getEmail2().length() > ADDRESS_MAX_LENGTH);
            put(getStringFromResId(R.string.Cmn_Validation_InvalidEmail), !Tools.isEmpty(contactDetails.getEmail2()) && !Validation.isValidEmail(contactDetails.getEmail2()));
            put(invalidEmailDomainErrorMessage, Tools.isEmpty(contactDetails.getEmail()) && !Tools.isEmpty(contactDetails.getEmail2()) && !isValidEmailDomain(emailDomains, contactDetails.getEmail2()));
        }}
        ) & ValidationMessageBuilder.checkInputLayoutValid(
                _email3InputLayout, new LinkedHashMap<String, Boolean>() {{
            put(getStringFromResId(R.string.Cmn_Validation_LengthLimitExceeded_1, LS.formatInteger(ADDRESS_MAX_LENGTH)), contactDetails.getEmail3().length() > ADDRESS_MAX_LENGTH);
            put(getStringFromResId(R.string.Cmn_Validation_InvalidEmail), !Tools.isEmpty(contactDetails.getEmail3()) && !Validation.isValidEmail(contactDetails.getEmail3()));
            // Same pattern one step further: e-mail 3 is domain-checked only when both earlier
            // addresses are empty.
            put(invalidEmailDomainErrorMessage, Tools.isEmpty(contactDetails.getEmail()) && Tools.isEmpty(contactDetails.getEmail2()) && !Tools.isEmpty(contactDetails.getEmail3()) && !isValidEmailDomain(emailDomains, contactDetails.getEmail3()));
        }});

        // Clears any error from an earlier attempt first, so a list that now satisfies the rule
        // does not keep a stale message.
        _customerGroupsLayout.setErrorEnabled(false);
        // Customer groups are required only when the list is editable and the contact has no
        // default customer. This list is not an input layout, so it sets the error and clears
        // isValid by hand.
        if (getContext().getThemeSettings().canEditCustomerGroupsList() && !contactDetails.hasDefaultCustomer() && contactDetails.getCustomerGroups().size() == 0) {
            isValid = false;
            _customerGroupsLayout.setError(getStringFromResId(R.string.Cmn_Validation_Required));
        }

        // A single general warning is added when any field failed; the per-field messages were
        // already set on the layouts.
        if (!isValid) {
            validationMessageBuilder.addWarning(R.string.Cmn_DlgMsg_ValidationErrors);
        }
    }

    // Note: empty domainsSet allows all valid e-mails
    private static boolean isValidEmailDomain(List<String> domainsSet, String email) {
        if (!Validation.isValidEmail(email)) {
            return false;
        }
        if (domainsSet.isEmpty()) {
            return true;
        }
        String domain = email.substring(email.indexOf("@") + 1);
        return domainsSet.contains(domain);
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public TitleProvider<? super DataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Preferences_ScrTitle_Preferences);
    }

    /**
     * Returns true unconditionally for this screen.
     */
    @Override
    public boolean isSafeAfterReLoginActivity() {
        return true;
    }

    @Override
    public void onFillUIImpl(final DataHolder dataSource, final UIDataHolder activityDataHolder) {
        // Writes every stored value into its input and sets the labels. Only last name carries a
        // "required" hint, which matches the field that is always required.
        super.onFillUIImpl(dataSource, activityDataHolder);

        // The form becomes visible here, once there is data to show.
        _scrollLayout.setVisibility(View.VISIBLE);

        _firstNameInput.setStringValue(activityDataHolder.getContactDetails().getFirstName());
        _firstNameInputLayout.setLabelAndHint(
                LS.fromResId(R.string.Preferences_CellTitle_FirstName),
                null);

        _lastNameInput.setStringValue(activityDataHolder.getContactDetails().getLastName());
        _lastNameInputLayout.setLabelAndHint(
                LS.fromResId(R.string.Preferences_CellTitle_LastName),
                LS.fromResId(R.string.Cmn_Hint_Required_1, LS.fromResId(R.string.Preferences_CellTitle_LastName)));

        _phoneInput.setStringValue(activityDataHolder.getContactDetails().getPhone());
        _phoneInputLayout.setLabelAndHint(
                LS.fromResId(R.string.Preferences_CellTitle_Phone),
                null);

        _phoneMobileInput.setStringValue(activityDataHolder.getContactDetails().getMobilePhone());
        _phoneMobileInputLayout.setLabelAndHint(
                LS.fromResId(R.string.Preferences_CellTitle_PhoneMobile),
                null);

        _phoneHomeInput.setStringValue(activityDataHolder.getContactDetails().getHomePhone());
        _phoneHomeInputLayout.setLabelAndHint(
                LS.fromResId(R.string.Preferences_CellTitle_PhoneHome),
                null);

        _phoneAltInput.setStringValue(activityDataHolder.getContactDetails().getAltPhone());
        _phoneAltInputLayout.setLabelAndHint(
                LS.fromResId(R.string.Preferences_CellTitle_PhoneAlt),
                null);

        _faxInput.setStringValue(activityDataHolder.getContactDetails().getFax());
        _faxInputLayout.setLabelAndHint(
                LS.fromResId(R.string.Preferences_CellTitle_Fax),
                null);

        _emailInput.setStringValue(activityDataHolder.getContactDetails().getEmail());
        _emailInputLayout.setLabelAndHint(
                LS.fromResId(R.string.Preferences_CellTitle_Email),
                null);

        _email2Input.setStringValue(activityDataHolder.getContactDetails().getEmail2());
        _email2InputLayout.setLabelAndHint(
                LS.fromResId(R.string.Preferences_CellTitle_Email2),
                null);

        _email3Input.setStringValue(activityDataHolder.getContactDetails().getEmail3());
        _email3InputLayout.setLabelAndHint(
                LS.fromResId(R.string.Preferences_CellTitle_Email3),
                null);

        fillSendPasswordExpirationEmailsRadioGroup(activityDataHolder);

        // The customer group list is hidden unless the theme allows editing it. Validation tests
        // the same flag, so a hidden list never blocks saving.
        _customerGroupsLayout.setVisibility(getContext().getThemeSettings().canEditCustomerGroupsList() ? View.VISIBLE : View.GONE);
        // Contacts with a default customer get a plain label as hint. Others get the "required"
        // hint, which mirrors the validation rule for an empty list.
        _customerGroupsLayout.setLabelAndHint(
                getStringFromResId(R.string.Preferences_CellTitle_CustomerGroups),
                activityDataHolder.getContactDetails().hasDefaultCustomer() ?
                        getStringFromResId(R.string.Preferences_CellTitle_CustomerGroups) :
                        getStringFromResId(R.string.Cmn_Hint_Required_1, LS.fromResId(R.string.Preferences_CellTitle_CustomerGroup))
        );
        _customerGroupsLayout.setItems(getCustomerGroupLabels(activityDataHolder.getContactDetails().getCustomerGroups()));
        // Passes the server ids of the groups already chosen to the picker. The picked group
        // returns through onOkResult under SELECT_CUSTOMER_GROUP.
        _customerGroupsLayout.setOnAddListener(new EditableListLayout.OnAddListener() {
            @Override
            public void onAdd() {
                ArrayList<Integer> selectedGroupIds = new ArrayList<Integer>();
                for (CustomerGroup customerGroup : activityDataHolder.getContactDetails().getCustomerGroups()) {
                    selectedGroupIds.add(customerGroup.getServerId());
                }
                CustomerGroupsListActivity.show(PreferencesActivity.this, selectedGroupIds, RequestCodes.SELECT_CUSTOMER_GROUP);
            }
        });
        _customerGroupsLayout.setOnRemoveItemListener(new EditableListLayout.OnRemoveItemListener() {
            @Override
            public void onRemoveItem(int index) {
                // Removes the group in place from the holder's list at the label index, then
                // rebuilds so the labels and error state are redrawn from the shortened list.
                activityDataHolder.getContactDetails().getCustomerGroups().remove(index);
                rebuildUI();
            }
        });

        // The contact's custom fields are shown only when the theme allows; they are saved back
        // unchanged either way.
        ProfileCustomFieldsHelper profileCustomFieldsHelper = new ProfileCustomFieldsHelper(
                getContext().getThemeSettings().isShowContactCustomFields() ?
                        activityDataHolder.getContactDetails().getCustomFields() : Collections.emptyList(),
                new CustomFieldsEditResultHandler(),
                findViewById(R.id.preferences_cf_header_container),
                (TextView) findViewById(R.id.preferences_cf_header),
                findViewById(R.id.preferences_cf_edit),
                (ViewGroup) findViewById(R.id.preferences_cf_container));
        // Custom field edits return through CustomFieldsEditResultHandler, which routes them to
        // UpdatePreferencesNav.
        profileCustomFieldsHelper.fillUi(this, R.string.Preferences_CellTitle_ContactCustomFields, true);
    }

    @Override
    public void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);

        if (RequestCodes.SELECT_CUSTOMER_GROUP == requestCode) {
            // Adding a group satisfies the "required" rule, so the old error is cleared before the
            // UI is refilled.
            _customerGroupsLayout.setErrorEnabled(false);
            UIDataHolder uiDataHolder = (UIDataHolder) getUiDataHolderClone();
            uiDataHolder.getContactDetails().getCustomerGroups().add(CustomerGroupsListActivity.getResult(data));
            setDataHolder(uiDataHolder);
        }
    }

    @Override
    public void restoreUiState(Bundle savedInstanceState) {
        super.restoreUiState(savedInstanceState);

        _scrollViewStateHelper.onRestoreState(savedInstanceState);
    }

    @Override
    public void saveImpl(final UIDataHolder activityDataHolder) {
        executeTask(new SimpleAsyncTask(AsyncTaskKind.SAVE) {
            @Override
            public void makeBackgroundJobImpl() {
                getContext().getHttpClient().sendMessage(new UpdateCurrentContactDetailsMessage(activityDataHolder.getContactDetails()));
            }

            @Override
            public void handleResult(BaseActivity activity) {
                activity.finishWithOK();
            }
        });
    }

    @Override
    public void saveUiState(Bundle outState) {
        super.saveUiState(outState);

        _scrollViewStateHelper.onSaveState(outState);
    }

    /**
     * Receives the custom fields screen's result. The ParcelReader constructor lets the handler be
     * rebuilt from a parcel. The result is applied through a compound navigation instead of
     * touching this activity directly.
     */
    public static class CustomFieldsEditResultHandler extends ActivityResultHandler<CustomFieldsResult> {
        public CustomFieldsEditResultHandler() {
        }

        private CustomFieldsEditResultHandler(ParcelReader parcel) {
            super(parcel);
        }

        @Override
        public void handleResult(BaseActivity activity, CustomFieldsResult result) {
            activity.applyCompoundNavigation(new UpdatePreferencesNav(result));
        }
    }

    /**
     * Starts the screen with a bare intent; no extras are needed because the data is loaded from
     * the server.
     */
    public static void show(BaseActivity parentActivity) {
        parentActivity.startActivity(new Intent(parentActivity, PreferencesActivity.class));
    }

    /**
     * Carries a custom fields result to the PreferencesActivity named in its super call.
     * writeToParcel and the parcel constructor handle the base state first and then the result,
     * and that order must match.
     */
    public static class UpdatePreferencesNav extends BaseSimpleTargetNavigation {
        private final CustomFieldsResult _customFields;

        public UpdatePreferencesNav(CustomFieldsResult customFields) {
            super(PreferencesActivity.class);
            _customFields = customFields;
        }

        @Override
        public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity existingTargetActivityToFill) {
            // Replaces the custom fields on a clone of the current UI holder and installs it.
            // Returning NoNavigation keeps the user on this screen.
            PreferencesActivity activity = (PreferencesActivity) existingTargetActivityToFill;
            UIDataHolder uiDataHolder = (UIDataHolder) activity.getUiDataHolderClone();

            uiDataHolder.getContactDetails().setCustomFields(_customFields.getCustomFields().getDataHolders());
            activity.setDataHolder(uiDataHolder);
            return CompoundNavigation.NavigationKind.NoNavigation;
        }

        @Override
        public void writeToParcel(ParcelWriter parcel) {
            super.writeToParcel(parcel);

            parcel.writeMibetroParcelable(_customFields);
        }

        public UpdatePreferencesNav(ParcelReader parcel) {
            super(parcel);

            _customFields = parcel.<CustomFieldsResult>readMibetroParcelable();
        }
    }


    /**
     * Holds the contact details as loaded. createDataHolder builds the editable UIDataHolder from
     * them, using an empty custom field list when the theme hides contact custom fields.
     */
    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<PreferencesActivity.UIDataHolder> {
        private ContactDetails _contactDetails;

        public DataHolder() {
        }

        public void setContactDetails(ContactDetails contactDetails) {
            this._contactDetails = contactDetails;
        }

        @Override
        public UIDataHolder createDataHolder(MibetroContext ctx, Intent callerIntent) {
            CustomFieldsList customFieldsList = new CustomFieldsList(ctx.getThemeSettings().isShowContactCustomFields() ?
                    _contactDetails.getCustomFields() : Collections.emptyList());
            return new UIDataHolder(_contactDetails, customFieldsList);
        }

        /**
         * The copy constructor clones the contact details through a parcel round trip, so the copy
         * does not share the ContactDetails object with its source.
         */
        public DataHolder(DataHolder source) {
            super(source);
            this._contactDetails = SerializationUtils.cloneViaParcel(source._contactDetails);
        }

        @Override
        public void writeToParcel(ParcelWriter parcel) {
            super.writeToParcel(parcel);

            parcel.writeMibetroParcelable(_contactDetails);
        }

        /**
         * Reads fields in the same order writeToParcel writes them: base state, then contact
         * details.
         */
        private DataHolder(ParcelReader parcel) {
            super(parcel);

            _contactDetails = parcel.<ContactDetails>readMibetroParcelable();
        }
    }

    /**
     * Editable state behind the form. The reference is final, but the ContactDetails it points to
     * is changed through its setters and list, both by fillDataHolder and directly by listeners.
     */
    public static class UIDataHolder extends BaseDataHolder {
        private final ContactDetails _contactDetails;

        public UIDataHolder(ContactDetails contactDetails, CustomFieldsList customFieldsList) {
            _contactDetails = contactDetails;
        }

        public ContactDetails getContactDetails() {
            return _contactDetails;
        }

        @Override
        public void writeToParcel(ParcelWriter parcel) {
            super.writeToParcel(parcel);

            parcel.writeMibetroParcelable(_contactDetails);
        }

        /**
         * Mirrors writeToParcel: base state first, then contact details.
         */
        public UIDataHolder(ParcelReader parcel) {
            super(parcel);
            _contactDetails = parcel.<ContactDetails>readMibetroParcelable();
        }
    }

    public static class DataSource extends AbstractDataSource<DataHolder> {
        public DataSource() {
            // Passes ReLoadAfterRestore to the base data source as its loaded-state setting.
            super(PersistIsLoadedState.ReLoadAfterRestore);
        }

        public DataSource(ParcelReader parcel) {
            super(parcel);
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public DataHolder loadDataImpl(DataHolder prevDataHolder, boolean isInterruptedLoad, DataSourceLoadingContext ctx) {
            CurrentContactDetailsMessage message = new CurrentContactDetailsMessage();
            ctx.getHttpClient().sendMessage(message);

            DataHolder res = createDataHolder(prevDataHolder);
            res.setContactDetails(message.getContactDetails());
            return res;
        }
    }
}
