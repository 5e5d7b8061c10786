/*
 * Shows the confirm-location screen for a work zone passed in the launching intent. On save it
 * stores the contact's preferred location and returns the saved work zone to the caller as an OK
 * result. show starts it for a result under CONFIRM_LOCATION. DataHolder reads the work zone back
 * out of that same intent to build the UI data, and the empty DataSource only supplies that
 * holder. Choosing to edit the location just closes the screen.
 */
package com.mibetro.customerportal.ui.createwo.location;

import android.content.Intent;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.staticdata.ContactPreferences;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;

public class ChangeLocationConfirmLocationActivity extends BaseConfirmLocationActivity<ChangeLocationConfirmLocationActivity.DataSource,
        ChangeLocationConfirmLocationActivity.DataHolder> {

    /**
     * Same "workZone" literal as LocationsListActivity.INTENT_KEY_WORK_ZONE, so the list can
     * forward this screen's result intent unchanged and its own caller still finds the zone.
     */
    private static final String INTENT_WORK_ZONE = "workZone";

    public static void show(BaseActivity activity, WorkZoneWrapper selectedWorkZone) {
        Intent intent = new Intent(activity, ChangeLocationConfirmLocationActivity.class);
        IntentHelper.putExtra(intent, INTENT_WORK_ZONE, selectedWorkZone);
        // Started for a result so that LocationsListActivity.onOkResult receives the saved zone
        // under CONFIRM_LOCATION.
        activity.startActivityForResult(intent, RequestCodes.CONFIRM_LOCATION);
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    @Override
    public void onEditLocation() {
        // Finishes without an OK result, so the caller gets no data and the user is back on the
        // screen that opened this one, such as the location list.
        finish();
    }

    @Override
    public void saveImpl(UIDataHolder uiDataHolder) {
        WorkZoneWrapper workZoneWrapper = uiDataHolder.getWorkZoneWrapper();
        // The flag is set on the wrapper before the task takes it, so the saved zone keeps asking
        // for confirmation on later changes.
        workZoneWrapper.setShowConfirmLocationOnChange(true);

        executeTask(new SetPreferredLocationTask(workZoneWrapper, uiDataHolder.getUpdatedPreferredLocationId(),
                uiDataHolder.isAlwaysConfirmLocation())
        {
            @Override
            public void handleResultImpl(BaseActivity activity, WorkZoneWrapper resultWorkZone) {
                // Returned under the same key the intent extra used.
                activity.finishWithOK(IntentHelper.createWithExtra(INTENT_WORK_ZONE, resultWorkZone));
            }
        });
    }

    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {

        public DataHolder() {
        }

        public DataHolder(ParcelReader in) {
            super(in);
        }

        public DataHolder(DataHolder that) {
            super(that);
        }

        /**
         * Reads the intent on every call, so it relies on show having put the work zone extra.
         * Contact preferences come from the context's static data.
         */
        public UIDataHolder createDataHolder(MibetroContext ctx, Intent activityIntent) {
            ContactPreferences contactPreferences = ctx.getStaticData().getContactPreferences();
            WorkZoneWrapper workZoneWrapper = IntentHelper.getParcelableExtra(activityIntent, INTENT_WORK_ZONE);
            return new UIDataHolder(workZoneWrapper, contactPreferences);
        }

    }

    /**
     * Does no loading of its own and only supplies an empty DataHolder; the real UI data comes
     * from createDataHolder.
     */
    public static class DataSource extends EmptyDataSource<DataHolder> {

        public DataSource() {
        }

        public DataSource(ParcelReader in) {
            super(in);
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

    }

}
