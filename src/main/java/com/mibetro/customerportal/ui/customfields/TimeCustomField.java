/*
 * A time-only custom field edited in a persistent time dialog. onEdit turns the stored server
 * string into the dialog's starting time. The dialog reports the picked time to OnTimeSetListener,
 * which hands it to the activity as a server string keyed by the field's server id.
 */
package com.mibetro.customerportal.ui.customfields;

import com.mibetro.common.ui.dialogs.datetime.PersistentDateTimeDialog;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

public class TimeCustomField extends BaseDateTimeCustomField {
    public TimeCustomField(CustomFieldData dataHolder) {
        super(dataHolder);
    }

    @Override
    public int getEditButtonIconResId() {
        return R.drawable.ic_pref_time_change;
    }

    @Override
    public void onEdit(EditCustomFieldsActivity currentActivity) {
        currentActivity.showDialog(
                PersistentDateTimeDialog.createTimeDialog(
                        new DateWithTimezone(CfTools.getEditTimeValueFromServerString(getDataHolder().getServerValue())),
                        true,
                        new OnTimeSetListener(getDataHolder().getServerId())));
    }

    public static class OnTimeSetListener implements PersistentDateTimeDialog.DateSetListener<EditCustomFieldsActivity> {
        // only the field's server id is kept; the value is updated on the activity once a time is picked
        private final int _serverId;

        public OnTimeSetListener(int serverId) {
            _serverId = serverId;
        }

        @Override
        public void onDateSet(EditCustomFieldsActivity currentActivity, long timeMillis) {
            // The dialog's milliseconds are converted to server-string form before the activity
            // updates the field that has this server id.
            currentActivity.updateCustomFieldValue(_serverId, CfTools.getServerStringForTime(timeMillis));
        }
    }
}
