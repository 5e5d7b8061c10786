/*
 * Lets a custom field choose from the pick-list items in its own metadata by opening
 * PickListCustomFieldActivity. The returned field data is taken only when its server id matches
 * this field's, because OnlinePickListCustomField uses the same request code. Any other result
 * goes to the base class.
 */
package com.mibetro.customerportal.ui.customfields;

import android.content.Intent;

import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

public class PickListCustomField extends BasePickListCustomField {
    public PickListCustomField(CustomFieldData dataHolder) {
        super(dataHolder);
    }

    @Override
    public boolean onOkResult(int requestCode, Intent data) {
        if (requestCode == RequestCodes.SELECT_PICK_LIST_ITEM) {
            final CustomFieldData result = PickListCustomFieldActivity.getResult(data);
            if (getDataHolder().getServerId() == result.getServerId()) {
                setDataHolder(result);
                return true;
            }
        }
        return super.onOkResult(requestCode, data);
    }

    @Override
    public void showEditScreen(ActivityWithDataHolder<?, ?, ?> currentActivity) {
        PickListCustomFieldActivity.show(currentActivity, getDataHolder(), RequestCodes.SELECT_PICK_LIST_ITEM);
    }
}
