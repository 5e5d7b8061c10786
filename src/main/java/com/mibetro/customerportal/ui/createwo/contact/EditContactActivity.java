/*
 * Lets the user edit a work-order contact's name and "at" fields, or pick another contact, and
 * returns the result through a parcelled result handler. show packs the contact and the handler
 * into the intent, and init reads them back together with the theme's modification modes for each
 * field. DataHolder.createDataHolder builds the first UI state from the same contact extra.
 * onFillUIImpl pushes that state into the inputs, fillDataHolder reads the inputs back,
 * fillValidationUi flags empty fields, and saveImpl hands a new ContactData to the handler. A
 * contact picked in ContactListActivity comes back through onOkResult, which replaces the id, name
 * and "at" values in a cloned UI state.
 */
package com.mibetro.customerportal.ui.createwo.contact;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.staticdata.ContactModificationMode;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.ActivityResultHandler;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.controls.TextInputLayout;

public class EditContactActivity
    extends ActivityWithDataHolder<EditContactActivity.UIDataHolder, EditContactActivity.DataHolder, EditContactActivity.DataSource>
{
    /**
     * Intent extra keys; show writes them and both init and DataHolder.createDataHolder read them.
     */
    private static final String INTENT_CONTACT_DATA = "contact";
    /**
     * Character limits applied to the two inputs in onFillUIImpl.
     */
    private static final int CONTACT_NAME_MAX_LENGTH = 128;
    private static final String INTENT_RESULT_HANDLER = "resultHandler";
    private static final int CONTACT_AT_MAX_LENGTH = 512;

    /**
     * Contact passed in through the intent. It is forwarded unchanged to ContactListActivity,
     * returned as-is on back when not in edit mode, and given as the last argument of the saved
     * ContactData.
     */
    private ContactData _contact;
    private EditText _contactAtInput;
    private TextInputLayout _contactAtInputLayout;
    /**
     * Theme modes that decide whether each field may be edited and whether createDataHolder blanks
     * it.
     */
    private ContactModificationMode _contactAtMode;
    private EditText _contactNameInput;
    private TextInputLayout _contactNameInputLayout;
    private ContactModificationMode _contactNameMode;
    private ActivityResultHandler<ContactData> _resultHandler;
    private Button _selectContactBtn;
    private ThemeSettings _themeSettings;

    /**
     * The activity is started with startActivity, not for a result, so the edited contact only
     * comes back through resultHandler.handleResult.
     */
    public static void show(final BaseActivity activity, final ContactData contactData, final ActivityResultHandler<ContactData> resultHandler) {
        final Intent intent = new Intent(activity, EditContactActivity.class);
        IntentHelper.putExtra(intent, INTENT_CONTACT_DATA, contactData);
        IntentHelper.putExtra(intent, INTENT_RESULT_HANDLER, resultHandler);
        activity.startActivity(intent);
    }

    @Override
    public DataSource createDataSource(final Intent intent) {
        return new DataSource();
    }

    @Override
    public void createUI() {
        // Assigns every view field. They stay null until this runs, so it must run before
        // onFillUIImpl, fillDataHolder and getViewToFocus.
        setContentView(R.layout.activity_edit_contact);
        _contactNameInputLayout = (TextInputLayout)findViewById(R.id.edit_contact_name_input_layout);
        _contactNameInput = (EditText)findViewById(R.id.edit_contact_name_input);
        _contactAtInputLayout = (TextInputLayout)findViewById(R.id.edit_contact_at_input_layout);
        _contactAtInput = (EditText) findViewById(R.id.edit_contact_at_input);
        _selectContactBtn = (Button) findViewById(R.id.edit_contact_select_on_behalf_of);
    }

    @Override
    public void fillDataHolder(final UIDataHolder uiData) {
        // The name is read with getText().toString(), while the "at" value uses the control's
        // getStringValue.
        uiData.setContactName(_contactNameInput.getText().toString());
        uiData.setContactAt(_contactAtInput.getStringValue());
    }

    @Override
    public boolean fillValidationUi(final UIDataHolder uiData) {
        // The single & makes both checks run, so both layouts get their error state set even when
        // the first field is already empty. The third argument is true when the field is empty.
        final boolean currValid = ValidationMessageBuilder.checkInputLayoutValid(_contactNameInputLayout,
            getStringFromResId(R.string.Cmn_Validation_Required), Tools.isEmpty(uiData.getContactName()))

            &ValidationMessageBuilder.checkInputLayoutValid(_contactAtInputLayout, getStringFromResId(R.string.Cmn_Validation_Required),
            Tools.isEmpty(uiData.getContactAt()));
        final boolean superValid = super.fillValidationUi(uiData);

        // The form is valid only if the base checks and both field checks pass.
        return superValid && currValid;
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public TitleProvider<? super DataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.CreateWo_Scrtitle_EditContact);
    }

    @Override
    public View getViewToFocus(final DataHolder dataHolder) {
        // Empty fields get focus first, name before "at", and after that the first field its mode
        // allows to change. For example, name "Ann" with an empty "at" focuses the "at" input. The
        // dataHolder argument is only passed on to the base.
        if (Tools.isEmpty(getUiDataHolder().getContactName())) {
            return _contactNameInput;
        }
        else if (Tools.isEmpty(getUiDataHolder().getContactAt())) {
            return _contactAtInput;
        }
        else if (_contactNameMode.canModify()) {
            return _contactNameInput;
        }
        else if (_contactAtMode.canModify()) {
            return _contactAtInput;
        }
        return super.getViewToFocus(dataHolder);
    }

    @Override
    public void init(final Intent intent) {
        // The base init runs first. The modes read below are needed later by getViewToFocus and
        // onFillUIImpl.
        super.init(intent);
        _contact = IntentHelper.getParcelableExtra(intent, INTENT_CONTACT_DATA);
        _resultHandler = IntentHelper.getParcelableExtra(intent, INTENT_RESULT_HANDLER);
        _themeSettings = getContext().getThemeSettings();
        _contactNameMode = _themeSettings.getModifyRequestContact();
        _contactAtMode = _themeSettings.getModifyRequestContactAt();
    }

    @Override
    public boolean onBackPressedImpl() {
        // In edit mode, back is left to the base class. Otherwise the original contact is reported
        // unchanged, and true marks the back press as handled.
        if (_contact.isEditMode()) {
            return super.onBackPressedImpl();
        }

        _resultHandler.handleResult(this, _contact);
        return true;
    }

    @Override
    public void onFillUIImpl(final DataHolder dataHolder, final UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        _contactNameInput.setStringValue(uiDataHolder.getContactName());
        _contactNameInput.setMaxLengthFilter(CONTACT_NAME_MAX_LENGTH);
        // A field is enabled when its mode allows changes or when it is empty, so a required blank
        // field can still be filled even if its mode is read-only.
        _contactNameInputLayout.setEnabled(_contactNameMode.canModify() || Tools.isEmpty(uiDataHolder.getContactName()));
        _contactNameInputLayout.setLabelAndHint(LS.fromResId(R.string.CreateWo_CellTitle_ContactName),
            LS.fromResId(R.string.Cmn_Hint_Required_1, LS.fromResId(R.string.CreateWo_CellTitle_ContactName)));
        _contactAtInput.setStringValue(uiDataHolder.getContactAt());
        _contactAtInput.setMaxLengthFilter(CONTACT_AT_MAX_LENGTH);
        _contactAtInputLayout.setEnabled(_contactAtMode.canModify() || Tools.isEmpty(uiDataHolder.getContactAt()));
        _contactAtInputLayout.setLabelAndHint(LS.fromResId(R.string.CreateWo_CellTitle_ContactAt),
            LS.fromResId(R.string.Cmn_Hint_Required_1, LS.fromResId(R.string.CreateWo_CellTitle_ContactAt)));
        // The "on behalf of" button is shown only when the theme enables creating work orders on
        // behalf of another contact.
        _selectContactBtn.setVisibility(_themeSettings.isWoCreationOnBehalfOfEnabled() ? View.VISIBLE : View.GONE);
        _selectContactBtn.setText(StringTools.underline(getStringFromResId(R.string.CreateWo_Btn_RequestOnBehalfOfAnotherContact)));
        _selectContactBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                // The chosen contact returns under RequestCodes.SELECT_CONTACT and is handled in
                // onOkResult.
                ContactListActivity.show(EditContactActivity.this, _contact, RequestCodes.SELECT_CONTACT);
            }
        });
    }

    @Override
    public void onOkResult(final int requestCode, final Intent data) {
        super.onOkResult(requestCode, data);
        if (requestCode == RequestCodes.SELECT_CONTACT) {
            // Changes are made on a clone and then applied with setDataHolder, so the screen
            // refills from the new state. The selected contact's id is kept here and used later by
            // saveImpl.
            final ContactData selectedContact = ContactListActivity.getResult(data);
            final UIDataHolder dataHolder = getUiDataHolderClone();
            dataHolder.setContactId(selectedContact.getContactId());
            dataHolder.setContactName(selectedContact.getContactName());
            dataHolder.setContactAt(selectedContact.getContactAt());
            setDataHolder(dataHolder);
        }
    }

    @Override
    public void saveImpl(final UIDataHolder value) {
        // Reads the current UI state through getUiDataHolder rather than the value parameter, and
        // attaches the original contact as the last argument.
        _resultHandler.handleResult(this, new ContactData(getUiDataHolder().getContactId(), getUiDataHolder().getContactName(),
            getUiDataHolder().getContactAt(), _contact));
    }

    /**
     * Editable UI state: contact id, name and "at" text.
     */
    public static class UIDataHolder extends BaseDataHolder {
        private int _contactId;
        private String _contactAt;
        private String _contactName;

        public UIDataHolder(final int contactId, final String contactName, final String contactAt) {
            _contactId = contactId;
            _contactName = contactName;
            _contactAt = contactAt;
        }

        /**
         * Reads fields in the same order writeToParcel writes them (base fields, then id, name,
         * "at"). Both methods must change together.
         */
        public UIDataHolder(final ParcelReader r) {
            super(r);
            _contactId = r.readInt();
            _contactName = r.readString();
            _contactAt = r.readString();
        }

        public String getContactAt() {
            return _contactAt;
        }

        public int getContactId() {
            return _contactId;
        }

        public String getContactName() {
            return _contactName;
        }

        public void setContactAt(final String contactAt) {
            _contactAt = contactAt;
        }

        public void setContactId(final int contactId) {
            _contactId = contactId;
        }

        public void setContactName(final String contactName) {
            _contactName = contactName;
        }

        @Override
        public void writeToParcel(final ParcelWriter w) {
            super.writeToParcel(w);
            w.writeInt(_contactId);
            w.writeString(_contactName);
            w.writeString(_contactAt);
        }
    }

    /**
     * Has no data to load. It only supplies an empty DataHolder.
     */
    public static class DataSource extends EmptyDataSource<DataHolder> {

        public DataSource() {
        }

        public DataSource(final ParcelReader r) {
            super(r);
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }
    }

    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {

        public DataHolder() {
        }

        public DataHolder(final DataHolder dataHolder) {
            super(dataHolder);
        }

        private DataHolder(final ParcelReader r) {
            super(r);
        }

        @Override
        public UIDataHolder createDataHolder(final MibetroContext context, final Intent intent) {
            // Blanks a field only when its mode is forced and the contact is neither in edit mode
            // nor on behalf of someone else. For example, a forced name mode with a new contact of
            // one's own gives an empty name, while edit mode keeps the stored name.
            final ContactData contactData = IntentHelper.getParcelableExtra(intent, INTENT_CONTACT_DATA);
            final ThemeSettings themeSettings = context.getThemeSettings();
            final ContactModificationMode contactNameMode = themeSettings.getModifyRequestContact();
            final ContactModificationMode contactAtMode = themeSettings.getModifyRequestContactAt();
            final boolean forceEditFields = !contactData.isEditMode() && !contactData.isOnBehalfOf();
            final boolean clearContactName = contactNameMode.isForced() && forceEditFields;
            final boolean clearContactAt = contactAtMode.isForced() && forceEditFields;
            return new UIDataHolder(contactData.getContactId(),
                clearContactName ? "" : contactData.getContactName(),
                clearContactAt ? "" : contactData.getContactAt());
        }
    }
}
