/*
 * An edit screen for a list of custom fields, built on the ActivityWithDataHolder lifecycle. show
 * puts the fields and a result handler into the intent, and init reads both back.
 * DataHolder.createDataHolder turns the same fields extra into the UIDataHolder, and onFillUIImpl
 * builds one editor per field into the scroll container. fillDataHolder copies editor values into
 * the records, fillValidationMessageBuilder checks them, and saveImpl hands the list to the result
 * handler. Dialog and activity results change values in the UIDataHolder's list and then refresh
 * the UI.
 */
package com.mibetro.customerportal.ui.customfields;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.ActivityResultHandler;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.helpers.ScrollViewStateHelper;

public class EditCustomFieldsActivity extends ActivityWithDataHolder<EditCustomFieldsActivity.UIDataHolder, EditCustomFieldsActivity.DataHolder, EditCustomFieldsActivity.DataSource> {
    private ActivityResultHandler<CustomFieldsResult> _resultHandler;
    /**
     * These keys are shared by show, init and DataHolder.createDataHolder, so changing one without
     * the others breaks the lookup.
     */
    private static final String INTENT_CF_DATA = "customFieldsData";
    private static final String INTENT_CF_RESULT_HANDLER = "customFieldsResultHandler";
    private CustomFieldsData _data;

    private ViewGroup _customFieldsContainer;
    private ScrollView _scrollLayout;
    private ScrollViewStateHelper _scrollViewStateHelper;

    /**
     * The screen is started with startActivity, not for a result. The edited list therefore
     * returns only through resultHandler, which travels in the intent as well.
     */
    public static void show(BaseActivity activity, CustomFieldsData customFieldsData, ActivityResultHandler<CustomFieldsResult> resultHandler) {
        Intent intent = new Intent(activity, EditCustomFieldsActivity.class);
        IntentHelper.putExtra(intent, INTENT_CF_DATA, customFieldsData);
        IntentHelper.putExtra(intent, INTENT_CF_RESULT_HANDLER, resultHandler);
        activity.startActivity(intent);
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    @Override
    public void createUI() {
        setContentView(R.layout.activity_edit_custom_fields);

        _scrollLayout = (ScrollView) findViewById(R.id.scroll_view);
        _customFieldsContainer = (ViewGroup) findViewById(R.id.custom_fields_container);
        _scrollViewStateHelper = new ScrollViewStateHelper(_scrollLayout);
    }

    @Override
    public void fillDataHolder(UIDataHolder uiDataHolder) {
        uiDataHolder.getCustomFields().fillDataHolder();
    }

    @Override
    public void fillValidationMessageBuilder(UIDataHolder uiDataHolder, ValidationMessageBuilder builder) {
        super.fillValidationMessageBuilder(uiDataHolder, builder);
        // One general warning is added for the whole list when any field reports false, on top of
        // the messages the fields added themselves.
        if (!uiDataHolder.getCustomFields().fillValidationMessageBuilder(this, builder)) {
            builder.addWarning(R.string.Cmn_DlgMsg_ValidationErrors);
        }
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public TitleProvider<? super DataHolder> getTitleProvider() {
        // Reads _data, so init must run before the title is requested.
        return StaticTitleProvider.fromLS(_data.getScreenTitle());
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        // Within this class _data serves only the title. The editable list is read again from the
        // same extra in DataHolder.createDataHolder.
        _data = IntentHelper.getParcelableExtra(intent, INTENT_CF_DATA);
        _resultHandler = IntentHelper.getParcelableExtra(intent, INTENT_CF_RESULT_HANDLER);
    }

    @Override
    public void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        _scrollLayout.setVisibility(View.VISIBLE);

        // Cleared first because the UI is rebuilt after each value change; without this, editors
        // would stack up.
        _customFieldsContainer.removeAllViews();
        uiDataHolder.getCustomFields().createEditUi(this, _customFieldsContainer);
    }

    @Override
    public void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);
        // When a field claims the result, a clone of the UI holder, carrying the current list, is
        // passed to setDataHolder instead of changing the current holder in place.
        if (getUiDataHolder().getCustomFields().onOkResult(requestCode, data)) {
            UIDataHolder clone = getUiDataHolderClone();
            clone.setCustomFields(getUiDataHolder().getCustomFields());
            setDataHolder(clone);
        }
    }

    @Override	
    public void restoreUiState(Bundle savedInstanceState) {
        super.restoreUiState(savedInstanceState);
        // Restores the scroll position after the base state. createUI must already have created
        // _scrollViewStateHelper.
        _scrollViewStateHelper.onRestoreState(savedInstanceState);
    }

    @Override
    public void saveImpl(UIDataHolder dataHolder) {
        // Fields get a last hook before the hand-off. The result wraps the same list object that
        // the editors wrote into.
        dataHolder.getCustomFields().onBeforeSave(this);
        _resultHandler.handleResult(this, new CustomFieldsResult(dataHolder.getCustomFields()));
    }

    @Override
    public void saveUiState(Bundle outState) {
        super.saveUiState(outState);
        _scrollViewStateHelper.onSaveState(outState);
    }

    /**
     * Entry point for dialog listeners such as the date picker. It updates the records with the
     * given server id, then rebuilds the UI so the editors show the new value.
     */
    public void updateCustomFieldValue(int configID, String newValue) {
        getUiDataHolder().getCustomFields().updateCustomFieldValue(configID, newValue);
        rebuildUI();
    }

    /**
     * Holds the screen's editable state. It is parcelled as the base holder data first and the
     * field list after, and the reader constructor must keep that order.
     */
    public static class UIDataHolder extends BaseDataHolder {
        private CustomFieldsList _customFields;

        public UIDataHolder(CustomFieldsList customFields) {
            _customFields = customFields;
        }

        public UIDataHolder(ParcelReader reader) {
            super(reader);
            _customFields = reader.readMibetroParcelable();
        }

        public CustomFieldsList getCustomFields() {
            return _customFields;
        }

        public void setCustomFields(CustomFieldsList customFields) {
            _customFields = customFields;
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_customFields);
        }
    }

    /**
     * Has nothing to load; it only supplies an empty DataHolder.
     */
    public static class DataSource extends EmptyDataSource<DataHolder> {
        public DataSource() {
            super();
        }

        private DataSource(ParcelReader reader) {
            super(reader);
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }
    }

    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {
        public DataHolder() {
        }

        public DataHolder(DataHolder other) {
            super(other);
        }

        public DataHolder(ParcelReader reader) {
            super(reader);
        }

        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent params) {
            CustomFieldsData customFieldsData = (CustomFieldsData) IntentHelper.getParcelableExtra(params, INTENT_CF_DATA);
            // Builds the initial UI state from the same extra that show wrote and init read.
            return new UIDataHolder(customFieldsData.getCustomFields());
        }
    }
}
