/*
 * Confirm-location step of the work order creation wizard. show passes a ConfirmLocationStep in
 * the intent and starts the screen without asking for a result. init keeps the step, and
 * DataHolder takes the work zone from the step's wizard data. Saving stores the preferred location
 * and then hands the saved zone back to the step through ContinueCreateWoWizardWithLocationAction.
 * Pressing back hands the step a null zone instead.
 */
package com.mibetro.customerportal.ui.createwo.location;

import android.content.Intent;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.delegatedactions.BaseGoOneBackNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.staticdata.ContactPreferences;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.SelectedLocationViewHelper;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;
import com.mibetro.customerportal.ui.createwo.steps.ConfirmLocationStep;

public class CreateWoConfirmLocationActivity extends BaseConfirmLocationActivity<CreateWoConfirmLocationActivity.DataSource,
        CreateWoConfirmLocationActivity.DataHolder> {

    private static final String INTENT_WIZARD_STEP = "wizardStep";

    /**
     * Set in init from the intent extra and null when no step was passed; it decides how back
     * presses are handled.
     */
    private ConfirmLocationStep _wizardStep;


    public static void show(BaseActivity activity, ConfirmLocationStep wizardStep) {
        Intent intent = new Intent(activity, CreateWoConfirmLocationActivity.class);
        IntentHelper.putExtra(intent, INTENT_WIZARD_STEP, wizardStep);
        activity.startActivity(intent);
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        _wizardStep = IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_STEP);
    }

    @Override
    public boolean onBackPressedImpl() {
        // With a step present, back does not simply close the screen. It continues the wizard,
        // passing a null work zone to the step's handleResult, and reports the press as handled.
        if (_wizardStep != null) {
            applyCompoundNavigation(new ContinueCreateWoWizardWithLocationAction(_wizardStep, null));
            return true;
        }

        return super.onBackPressedImpl();
    }

    @Override
    public void onEditLocation() {
        // Opens the change-location flow starting from the work zone currently held in the UI
        // data.
        SelectedLocationViewHelper.startChangeLocationAction(this, getUiDataHolder().getWorkZoneWrapper(),
                false);
    }

    @Override
    public void saveImpl(UIDataHolder uiDataHolder) {
        WorkZoneWrapper workZoneWrapper = uiDataHolder.getWorkZoneWrapper();
        // Set before the task takes the wrapper, so the saved zone keeps asking for confirmation
        // on later changes.
        workZoneWrapper.setShowConfirmLocationOnChange(true);

        executeTask(new SetPreferredLocationTask(workZoneWrapper,
                uiDataHolder.getUpdatedPreferredLocationId(), uiDataHolder.isAlwaysConfirmLocation()) {
            @Override
            public void handleResultImpl(BaseActivity activity, WorkZoneWrapper resultWorkZone) {
                // The navigation carries the step captured in the field together with the zone the
                // task produced, so the wizard continues with the saved location.
                activity.applyCompoundNavigation(new ContinueCreateWoWizardWithLocationAction(_wizardStep,
                        resultWorkZone));
            }

        });
    }

    /**
     * Parcelable navigation that hands a work zone back to a ConfirmLocationStep. It does this
     * inside a background task on the activity it navigates from.
     */
    public static class ContinueCreateWoWizardWithLocationAction extends BaseGoOneBackNavigation {

        private final ConfirmLocationStep _wizardStep;
        private final WorkZoneWrapper _workZoneWrapper;

        public ContinueCreateWoWizardWithLocationAction(ConfirmLocationStep wizardStep, WorkZoneWrapper workZoneWrapper) {
            _wizardStep = wizardStep;
            _workZoneWrapper = workZoneWrapper;
        }

        public ContinueCreateWoWizardWithLocationAction(ParcelReader in) {
            super(in);
            // Reads the step and then the zone, the same order writeToParcel writes them; changing
            // one side alone would swap the fields.
            _wizardStep = in.readMibetroParcelable();
            _workZoneWrapper = in.readMibetroParcelable();
        }

        public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity activity) {
            // handleResult runs in the background job with a loading context; the
            // DelegatedUIAction it returns is what the task produces. The false argument is passed
            // through as is.
            activity.executeTask(new DelegatedUIActionAsyncTask() {
                @Override
                public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext ctx) {
                    return _wizardStep.handleResult(ctx, _workZoneWrapper, false);
                }
            });
            // Returns as soon as the task is queued, before the step's handleResult has run.
            return CompoundNavigation.NavigationKind.ForwardNavigationDone;
        }

        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeMibetroParcelable(_wizardStep);
            out.writeMibetroParcelable(_workZoneWrapper);
        }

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

        public UIDataHolder createDataHolder(MibetroContext ctx, Intent activityIntent) {
            ContactPreferences contactPreferences = ctx.getStaticData().getContactPreferences();
            ConfirmLocationStep wizardStep = IntentHelper.getParcelableExtra(activityIntent, INTENT_WIZARD_STEP);
            // Assumes the intent holds a step and that its wizard data is a CreateWoDataHolder.
            // Otherwise this line throws a NullPointerException or ClassCastException.
            WorkZoneWrapper workZoneWrapper = ((CreateWoDataHolder) wizardStep.getWizardData()).getWorkZoneWrapper();
            return new UIDataHolder(workZoneWrapper, contactPreferences);
        }

    }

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
