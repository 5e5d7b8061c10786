/*
 * Screen for pointing the app at a custom server URL, with a switch that allows insecure URLs.
 * UIDataHolder is loaded from PrefManager when the screen opens. onFillUIImpl copies it into the
 * edit field and switch, and fillDataHolder copies user edits back. The held values are checked by
 * fillValidationMessageBuilder before saveImpl writes them to preferences and navigates back to
 * SettingsActivity. DataSource and DataHolder hold no data of their own; DataHolder's only job is
 * to build the UIDataHolder from the context's preferences.
 */
package com.mibetro.customerportal.ui.settings;

import android.content.Intent;
import android.text.InputType;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.DefaultEditFieldLayout;
import com.mibetro.common.ui.controls.DefaultSwitchFieldLayout;
import com.mibetro.common.ui.controls.LegacyLinearListView;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.delegatedactions.SimpleBackTargetNavigation;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.common.utils.tools.Validation;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.corrigonet.ui.settings.ServerType;
import com.mibetro.customerportal.R;

public class ManageServerActivity extends ActivityWithDataHolder<ManageServerActivity.UIDataHolder,
        ManageServerActivity.DataHolder,
        ManageServerActivity.DataSource
        > {

    /**
     * Warning added when the entered URL fails Validation.isValidHost.
     */
    public static final LS BAD_URL_ERROR_MESSAGE = LS.fromResId(R.string.Error_Msg_InvalidServerURL);

    /**
     * Warning added when the entered URL is empty.
     */
    public static final LS EMPTY_URL_ERROR_MESSAGE = LS.fromResId(R.string.Error_Msg_ServerURLRequired);

    /**
     * Set by createUI; these views are null until it has run, so onFillUIImpl and fillDataHolder
     * must come after it.
     */
    private DefaultEditFieldLayout _customUrl;
    private DefaultSwitchFieldLayout _allowInsecureUrl;

    private Button _saveBtn;

    /**
     * Editable snapshot of the two server settings, kept between the preference store and the form
     * views.
     */
    public static class UIDataHolder extends BaseDataHolder {

        private String _customUrl;
        private boolean _allowInsecureUrl;


        /**
         * Starts from the currently stored custom URL and insecure-URL flag, so the form opens
         * showing the saved values.
         */
        public UIDataHolder(PrefManager pm) {
            _customUrl = pm.getCustomUrl();
            _allowInsecureUrl = pm.isAllowInsecureUrl();
        }

        /**
         * Reads fields in the same order writeToParcel writes them (base data, then URL string,
         * then flag); changing one order without the other corrupts restored state.
         */
        public UIDataHolder(ParcelReader reader) {
            super(reader);
            _customUrl = reader.readString();
            _allowInsecureUrl = reader.readBool();
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeString(_customUrl);
            writer.writeBool(_allowInsecureUrl);
        }

        public String getCustomUrl() {
            return _customUrl;
        }

        public boolean isAllowInsecureUrl() {
            return _allowInsecureUrl;
        }

        public void setCustomUrl(String customUrl) {
            _customUrl = customUrl;
        }

        public void setAllowInsecureUrl(boolean allowInsecureUrl) {
            this._allowInsecureUrl = allowInsecureUrl;
        }
    }

    /**
     * Supplies an empty DataHolder, since this screen loads nothing beyond what DataHolder builds
     * from preferences.
     */
    public static class DataSource extends EmptyDataSource<DataHolder> {

        public DataSource() {
        }

        public DataSource(ParcelReader reader) {
            super(reader);
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }
    }

    /**
     * Only creates the UIDataHolder; it carries no fields beyond those of AbstractDataHolder.
     */
    public static class DataHolder extends  AbstractDataHolder implements IEditDataHolder<UIDataHolder> {

        public DataHolder() {
        }

        private DataHolder(ParcelReader reader) {
            super(reader);
        }

        public DataHolder(DataHolder src) {
            super(src);
        }

        /**
         * Ignores the intent data; the initial values come only from the PrefManager of the given
         * context.
         */
        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent data) {
            return new UIDataHolder(context.getPrefManager());
        }

    }

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    @Override
    public void createUI() {
        setContentView(R.layout.manage_server);

        LegacyLinearListView listContainer = findViewById(R.id.list_container);
        // Draws dividers between the rows and after the last row.
        listContainer.setSupportShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);

        _customUrl = findViewById(R.id.custom_url);
        _customUrl.setLabelAndBigValueWeights();
        _customUrl.setLabel(R.string.Preferences_Title_URL);
        // Plain text input with suggestions turned off, so the keyboard does not alter typed URLs.
        _customUrl.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        _allowInsecureUrl = findViewById(R.id.allow_insecure_url);
        _allowInsecureUrl.setLabel(R.string.Preferences_Title_AllowInsecureUrl);

        _saveBtn = findViewById(R.id.server_save_btn);
    }

    @Override
    public boolean isPreLoginActivity() {
        return true;
    }

    @Override
    public TitleProvider<IDataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Preferences_Title_ServerCustom);
    }

    @Override
    public void onFillUIImpl(DataHolder holder, UIDataHolder uiHolder) {
        super.onFillUIImpl(holder, uiHolder);

        _customUrl.setValue(uiHolder.getCustomUrl());
        _allowInsecureUrl.setChecked(uiHolder.isAllowInsecureUrl());

        _saveBtn.setText(R.string.Cmn_Btn_Save);
        // The save button goes through the base class's submit listener rather than calling
        // saveImpl directly.
        _saveBtn.setOnClickListener(getSubmitClickListener());

    }

    @Override
    public void fillDataHolder(UIDataHolder dataHolder) {
        dataHolder.setCustomUrl(_customUrl.getValue());
        dataHolder.setAllowInsecureUrl(_allowInsecureUrl.isChecked());
    }

    @Override
    public void fillValidationMessageBuilder(UIDataHolder src,
                                                ValidationMessageBuilder builder) {
        super.fillValidationMessageBuilder(src, builder);
        // The empty check and the host check are separate, so one input can add both warnings.
        if (Tools.isEmpty(src.getCustomUrl()))
            builder.addWarning(EMPTY_URL_ERROR_MESSAGE);
        if (!Validation.isValidHost(src.getCustomUrl()))
            builder.addWarning(BAD_URL_ERROR_MESSAGE);
    }

    @Override
    public void saveImpl(UIDataHolder src) {
        PrefManager pm = getContext().getPrefManager();
        // Clears the stored entry point URL before switching server type, so the saved entry point
        // is not kept with the new server.
        pm.setCurrentEntryPointUrl(null);
        // Stores CUSTOM as the server type together with the entered URL and insecure flag in one
        // call.
        pm.setServerType(ServerType.CUSTOM, src.getCustomUrl(), src.isAllowInsecureUrl());
        // Returns to SettingsActivity as the back target after saving.
        applyCompoundNavigation(new SimpleBackTargetNavigation(SettingsActivity.class));
    }


}
