/*
 * Restarts the work-order wizard as a forward step from the current screen. On forward navigation
 * it queues a background task on the parent activity. That task turns off the wizard's
 * location-confirmation flag on the shared work-zone wrapper. It then returns the action that
 * CreateWoWizard.startWizard builds for the parent's activity class.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;

public class SwitchNavigation<T extends BaseInitialStepResult> extends
        BaseReStartNavigation<T> {

    public SwitchNavigation(ParcelReader reader) {
        super(reader);
    }

    public SwitchNavigation(CreateWoWizard.Config config, WorkZoneWrapper workZoneWrapper,
                            boolean drillDownWizard) {
        super(config, workZoneWrapper, drillDownWizard);
    }

    @Override
    public CompoundNavigation.NavigationKind doForwardNavigation(final BaseActivity parent) {
        parent.executeTask(new DelegatedUIActionAsyncTask() {
            @Override
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(
                    DataSourceLoadingContext dataSourceLoadingContext) {

                // This changes the wrapper object held by this navigation, so the restarted
                // wizard, and anything else holding the same wrapper, sees the flag turned off.
                _workZoneWrapper.setShowConfirmLocationOnCreateWo(false);
                return CreateWoWizard.startWizard(parent.getClass(),
                        dataSourceLoadingContext, _workZoneWrapper, _isDrillDownWizard);
            }
        });
        // Returned at once, before the queued task has run.
        return CompoundNavigation.NavigationKind.ForwardNavigationDone;
    }
}
