/*
 * Shows a searchable list of values fetched from the server for one custom field, and returns that
 * field with the picked value. show puts the CustomFieldData into the start intent, and init reads
 * it back; createDataSource, the title and the click handler all use that copy. DataSource builds
 * an OnlineCfListMessage for the field's descriptor id. That message sends a GetCfAutoCompleteList
 * request and parses the reply's items array into OnlineCfValue entries. A click writes the picked
 * value into the held field data and finishes, returning it under the extra key that getResult
 * reads.
 */
package com.mibetro.customerportal.ui.customfields;

import android.content.Intent;

import com.mibetro.common.Displayable;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListMessage;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSourceWithSimpleDataHolder;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

import java.util.List;

/**
 * Pick list custom field whose options are loaded from server.
 */
public class OnlinePickListCustomFieldActivity extends BaseFilteredListActivity<
        OnlinePickListCustomFieldActivity.OnlineCfValue,
        OnlinePickListCustomFieldActivity.DataSource,
        SimpleOnlineListDataHolder<OnlinePickListCustomFieldActivity.OnlineCfValue>> {
    /**
     * One key serves both the start intent written by show and the result intent written by
     * onClick, so getResult reads the same key.
     */
    private static final String INTENT_CUSTOM_FIELD = "customField";
    private CustomFieldData _customFieldData;

    /**
     * Reads the edited field back out of the intent that onClick passes to finishWithOK.
     */
    public static CustomFieldData getResult(Intent intent) {
        return IntentHelper.getParcelableExtra(intent, INTENT_CUSTOM_FIELD);
    }

    @Override
    public DataSource createDataSource(Intent startIntent) {
        // The list request is scoped by the field's metadata id, which the message sends as
        // cfDescriptorId.
        return new DataSource(_customFieldData.getMetaData().getId());
    }

    @Override
    public OnlineCfValue getAlwaysHeaderItem() {
        // A fixed "none" entry kept at the top of the list; because its getValue returns null,
        // choosing it clears the field.
        return OnlineCfValue.createNoneItem(getContext());
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public TitleProvider<? super SimpleOnlineListDataHolder<OnlineCfValue>> getTitleProvider() {
        return StaticTitleProvider.fromLS(_customFieldData.getDisplayableName());
    }

    @Override
    public void init(Intent startIntent) {
        super.init(startIntent);
        _customFieldData = IntentHelper.getParcelableExtra(startIntent, INTENT_CUSTOM_FIELD);
    }

    @Override
    public void onClick(OnlineCfValue item) {
        // For the "none" entry item.getValue() is null, so the field's value is set through the
        // null-accepting setter.
        _customFieldData.setServerValueOrNull(item.getValue());

        final Intent result = new Intent();
        IntentHelper.putExtra(result, INTENT_CUSTOM_FIELD, _customFieldData);
        finishWithOK(result);
    }

    public static void show(BaseActivity parentActivity, CustomFieldData data, int requestCode) {
        Intent intent = new Intent(parentActivity, OnlinePickListCustomFieldActivity.class);
        IntentHelper.putExtra(intent, INTENT_CUSTOM_FIELD, data);
        parentActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * One list entry: either a string value parsed from a JSON value node, or the synthetic "none"
     * entry. The parcel form holds only _value, so an entry rebuilt through the ParcelReader
     * constructor always has _isNone false.
     */
    public static class OnlineCfValue implements OnlineListDataObject, Displayable {
        private boolean _isNone = false;
        private String _value;

        public OnlineCfValue() {
        }

        private OnlineCfValue(ParcelReader message) {
            _value = message.readString();
        }

        /**
         * The label wraps the localized empty-option string in asterisks using the context's
         * format locale; for example, a resource text "None" becomes "*None*".
         */
        public static OnlineCfValue createNoneItem(MibetroContext context) {
            final OnlineCfValue r = new OnlineCfValue();
            r.setNone(true);
            r.setValue(String.format(context.getFormatLocale(),
                    "*%1$s*",
                    context.getStringFromResId(R.string.Wo_Value_EmptyCustomFieldOption)));
            return r;
        }

        @Override
        public LS getDisplayableName() {
            return LS.fromString(_value);
        }

        public String getValue() {
            // The "none" entry reports null even though _value holds its asterisked label, so that
            // label never becomes a field value.
            return _isNone ? null : _value;
        }

        public boolean isNone() {
            return _isNone;
        }

        public void setNone(boolean none) {
            _isNone = none;
        }

        public void setValue(String value) {
            _value = value;
        }

        @Override
        public void updateFromJson(JsonNodeParser itemNode) {
            // Each element of the items array must be a scalar node; an object or array element
            // raises IllegalArgumentException.
            if (itemNode.isValueNode()) {
                _value = itemNode.textValue();
            } else {
                throw new IllegalArgumentException("Unexpected response node: string node expected");
            }
        }

        @Override
        public void writeToParcel(ParcelWriter message) {
            message.writeString(_value);
        }
    }

    /**
     * Loads the values for one field descriptor, with the search filter always active. _metaDataId
     * is written after the base state in writeToParcelBeforeFilter and read after the base state
     * in the parcel constructor, so the two orders must stay matched.
     */
    public static class DataSource extends BaseOnlineListDataSourceWithSimpleDataHolder<OnlineCfValue, OnlineCfListMessage> {
        private final int _metaDataId;

        public DataSource(int metaDataId) {
            _metaDataId = metaDataId;
        }

        private DataSource(ParcelReader message) {
            super(message);
            _metaDataId = message.readInt();
        }

        @Override
        public OnlineCfListMessage createMessage(BaseContext context) {
            return new OnlineCfListMessage(_metaDataId);
        }

        @Override
        public DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
            return DataFiltersContainer.createSearch();
        }

        @Override
        public boolean isSearchAlwaysActive() {
            return true;
        }

        @Override
        public void writeToParcelBeforeFilter(ParcelWriter message) {
            super.writeToParcelBeforeFilter(message);
            message.writeInt(_metaDataId);
        }
    }

    /**
     * Request named GetCfAutoCompleteList that carries the base request fields plus
     * cfDescriptorId; the reply's items array is parsed into OnlineCfValue objects.
     */
    public static class OnlineCfListMessage extends BaseOnlineListMessage<OnlineCfValue> {
        private final int _metaDataId;

        public OnlineCfListMessage(int metaDataId) {
            super("GetCfAutoCompleteList");
            _metaDataId = metaDataId;
        }

        @Override
        public void fillRequest(JsonNodeWriter builder) {
            super.fillRequest(builder);
            builder.put("cfDescriptorId", _metaDataId);
        }

        @Override
        public List<OnlineCfValue> parseChildren(JsonNodeParser response) {
            return response.parseList("items", OnlineCfValue.class);
        }
    }
}
