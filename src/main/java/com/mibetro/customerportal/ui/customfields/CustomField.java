/*
 * Wraps one CustomFieldData record and builds the views for it. The static factory picks a
 * subclass from the record's metadata. The instance methods then turn the record into an editor, a
 * read-only row or a label/value row. When the metadata is read-only, createEditUi, fillDataHolder
 * and fillValidationMessageBuilder bypass the subclass hooks, so the *Impl overrides never see
 * read-only records. The record is the shared state: editors write values back into it, and every
 * view reads it through getDataHolder.
 */
package com.mibetro.customerportal.ui.customfields;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.controls.BaseLabelValueLayout;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

public abstract class CustomField {
    private CustomFieldData _dataHolder;

    public CustomField(CustomFieldData dataHolder) {
        this._dataHolder = dataHolder;
    }

    /**
     * Used in place of the subclass editor for read-only fields. A value that Tools.isEmpty judges
     * empty is shown as the LS.EMPTY_FIELD_VALUE text instead of a blank.
     */
    private View createReadOnlyUi(EditCustomFieldsActivity activity, ViewGroup parent) {
        View result = activity.getLayoutInflaterWrapper().inflate(R.layout.component_custom_field_read_only, parent, false);
        TextView labelView = (TextView) result.findViewById(R.id.custom_field_read_only_label);
        TextView valueView = (TextView) result.findViewById(R.id.custom_field_read_only_value);
        LS value = getDataHolder().getUiValue();
        labelView.setText(getDataHolder().getMetaData().getDisplayableName());
        valueView.setText(activity.getString(Tools.isEmpty(activity, value) ? LS.EMPTY_FIELD_VALUE : value));
        return result;
    }

    public abstract View createEditUiImpl(EditCustomFieldsActivity activity, ViewGroup parent);

    /**
     * Any non-empty pick-list item list takes priority over the declared type, so a MONEY field
     * with items becomes a PickListCustomField. STRING and TEXT both map to PlainTextCustomField;
     * TEXT passes the extra true flag.
     */
    public static CustomField getInstance(CustomFieldData dataHolder) {
        if (!dataHolder.getMetaData().getPickListItems().isEmpty()) {
            return new PickListCustomField(dataHolder);
        }
        switch (dataHolder.getMetaData().getType()) {
            case INTEGER:
                return new IntegerCustomField(dataHolder);
            case MONEY:
                return new MoneyCustomField(dataHolder);
            case DATE:
                return new DateCustomField(dataHolder);
            case TIME:
                return new TimeCustomField(dataHolder);
            case PHONE:
                return new PhoneCustomField(dataHolder);
            case FLOAT:
                return new FloatCustomField(dataHolder);
            case URL:
                return new UrlCustomField(dataHolder);
            case BOOL:
                return new BoolCustomField(dataHolder);
            case STRING:
                return new PlainTextCustomField(dataHolder);
            case TEXT:
                return new PlainTextCustomField(dataHolder, true);
            case ONLINE_PICK_LIST:
                // An online pick list with no online items falls back to a plain text field.
                return dataHolder.getMetaData().hasOnlinePickListItems() ? new OnlinePickListCustomField(dataHolder) : new PlainTextCustomField(dataHolder);
            default:
                // Reached by UNKNOWN, by PICK_LIST when its item list is empty, and by any type
                // without a case. Such a record makes the whole list construction throw.
                throw new RuntimeException("Unexpected field type.");
        }
    }

    public View createEditUi(EditCustomFieldsActivity activity, ViewGroup parent) {
        if (_dataHolder.getMetaData().isReadOnly()) {
            return createReadOnlyUi(activity, parent);
        } else {
            return createEditUiImpl(activity, parent);
        }
    }

    /**
     * Unlike the read-only row, this shows the value as it is, with no empty placeholder.
     * CustomFieldsList skips empty records before calling it. A shared field gets the share icon
     * as the label's right-hand drawable; 0 leaves that slot empty.
     */
    public View createLabelValueView(BaseActivity activity, ViewGroup parent, boolean boldLabel) {
        int resId = boldLabel ? R.layout.component_custom_field_item_bold : R.layout.component_custom_field_item;
        View result = activity.getLayoutInflaterWrapper().inflate(resId, parent, false);

        BaseLabelValueLayout formItem = (BaseLabelValueLayout) result.findViewById(R.id.component_custom_field_item);
        formItem.getLabelView().setText(getDataHolder().getMetaData().getDisplayableName());
        formItem.getLabelView().setCompoundDrawablesWithIntrinsicBounds(0, 0, getDataHolder().getMetaData().isShared() ? R.drawable.ic_share : 0, 0);
        formItem.getValueView().setText(activity.getString(getDataHolder().getUiValue()));
        return result;
    }

    public void fillDataHolder() {
        if (!_dataHolder.getMetaData().isReadOnly()) {
            fillDataHolderImpl();
        }
    }

    /**
     * The default does nothing, so a field that edits through a dialog or another callback keeps
     * whatever value was already set on its record.
     */
    public void fillDataHolderImpl() {
    }

    public final boolean fillValidationMessageBuilder(BaseActivity activity, ValidationMessageBuilder builder) {
        if (!_dataHolder.getMetaData().isReadOnly()) {
            return fillValidationMessageBuilderImpl(activity, builder);
        }
        return true;
    }

    /**
     * Returning false marks this field invalid; the default accepts everything.
     */
    public boolean fillValidationMessageBuilderImpl(BaseActivity activity, ValidationMessageBuilder builder) {
        return true;
    }

    public CustomFieldData getDataHolder() {
        return _dataHolder;
    }

    public void onBeforeSave(BaseActivity activity) {
    }

    /**
     * Returning true means this field consumed the activity result and changed its record, which
     * makes the edit screen install a new UI holder. The default claims nothing.
     */
    public boolean onOkResult(int requestCode, Intent data) {
        return false;
    }

    /**
     * Views already built read their text at creation, so they keep showing the old record until
     * they are created again.
     */
    public void setDataHolder(CustomFieldData dataHolder) {
        _dataHolder = dataHolder;
    }
}
