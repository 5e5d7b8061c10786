/*
 * A date-typed field. Its edit button opens a date dialog, and the picked date is stored back as a
 * server string.
 */
package com.mibetro.customerportal.ui.customfields;

import com.mibetro.common.ui.dialogs.datetime.PersistentDateTimeDialog;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

public class DateCustomField extends BaseDateTimeCustomField {
    public DateCustomField(CustomFieldData dataHolder) {
        super(dataHolder);
    }

    @Override
    public int getEditButtonIconResId() {
        return R.drawable.ic_pref_calendar;
    }

    @Override
    public void onEdit(EditCustomFieldsActivity activity) {
        // The dialog starts from the time value that CfTools derives from the stored server
        // string.
        long time = CfTools.getEditDateValueFromServerString(getDataHolder().getServerValue());
        activity.showDialog(PersistentDateTimeDialog.createDateDialog(
                new DateWithTimezone(time),
                true,
                new OnDateSetListener(getDataHolder().getServerId())));
    }

    /**
     * Holds only the server id, never the field or the activity. The dialog hands the activity
     * back on callback, and updateCustomFieldValue finds the fields by that id and rebuilds the
     * screen.
     */
    public static class OnDateSetListener implements PersistentDateTimeDialog.DateSetListener<EditCustomFieldsActivity> {
        private final int _serverId;

        public OnDateSetListener(int serverId) {
            _serverId = serverId;
        }

        @Override
        public void onDateSet(EditCustomFieldsActivity activity, long actionDate) {
            // The picked time is converted with CfTools before it reaches the records, so records
            // always hold the server string form.
            activity.updateCustomFieldValue(_serverId, CfTools.getServerStringForDate(actionDate));
        }
    }
}
