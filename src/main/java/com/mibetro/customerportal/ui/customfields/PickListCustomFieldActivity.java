/*
 * Lists the pick-list items stored in a custom field's metadata and returns the field with the
 * chosen item's value. The field data travels in the start intent under one extra key. init reads
 * it for the title and the click handling, and DataSource reads its own copy from the same intent
 * to supply the items without a network request. A click sets the field's value from the item and
 * finishes with the updated field, which getResult reads back.
 */
package com.mibetro.customerportal.ui.customfields;

import android.content.Intent;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleNonParcelableListDataSource;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

import java.util.List;

public class PickListCustomFieldActivity extends BaseListActivity<
        CustomFieldData.PickListItem,
        PickListCustomFieldActivity.DataSource,
        NonParcelableListDataHolder<CustomFieldData.PickListItem>> {
    private static final String INTENT_CUSTOM_FIELD = "customField";
    private CustomFieldData _customFieldData;

    public static CustomFieldData getResult(Intent intent) {
        return IntentHelper.getParcelableExtra(intent, INTENT_CUSTOM_FIELD);
    }

    @Override
    public DataSource createDataSource(Intent startIntent) {
        return new DataSource(startIntent);
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public TitleProvider<? super NonParcelableListDataHolder<CustomFieldData.PickListItem>> getTitleProvider() {
        // The title is the metadata's display name, wrapped as plain text instead of a resource
        // lookup.
        return StaticTitleProvider.fromLS(LS.fromString(_customFieldData.getMetaData().getDisplayableName()));
    }

    @Override
    public void init(Intent startIntent) {
        super.init(startIntent);
        _customFieldData = IntentHelper.getParcelableExtra(startIntent, INTENT_CUSTOM_FIELD);
    }

    @Override
    public void onClick(CustomFieldData.PickListItem item) {
        // Only the activity's copy of the field data is changed; the caller sees the change
        // through the result intent.
        _customFieldData.setServerValueOrNull(item.getServerValue());

        final Intent result = new Intent();
        IntentHelper.putExtra(result, INTENT_CUSTOM_FIELD, _customFieldData);
        finishWithOK(result);
    }

    public static void show(BaseActivity parentActivity, CustomFieldData customFieldData, int requestCode) {
        final Intent intent = new Intent(parentActivity, PickListCustomFieldActivity.class);
        IntentHelper.putExtra(intent, INTENT_CUSTOM_FIELD, customFieldData);
        parentActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Holds its own copy of the field data. It returns the metadata's pick-list items unchanged,
     * whatever forceReload is set to. When parceled, the field data is written after the base
     * state and read back in that same order by the ParcelReader constructor.
     */
    public static class DataSource extends SimpleNonParcelableListDataSource<CustomFieldData.PickListItem> {
        final private CustomFieldData _customFieldData;

        public DataSource(Intent intent) {
            _customFieldData = IntentHelper.getParcelableExtra(intent, INTENT_CUSTOM_FIELD);
        }

        public DataSource(ParcelReader message) {
            super(message);
            _customFieldData = message.readMibetroParcelable();
        }

        @Override
        public List<CustomFieldData.PickListItem> loadDataListImpl(boolean forceReload, DataSourceLoadingContext loadingContext) {
            return _customFieldData.getMetaData().getPickListItems();
        }

        @Override
        public void writeToParcel(ParcelWriter message) {
            super.writeToParcel(message);
            message.writeMibetroParcelable(_customFieldData);
        }
    }
}
