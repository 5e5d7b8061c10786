/*
 * Wizard navigation step that opens the duplicates list when run forward. It holds the wizard step
 * and the prepared list data source, passes both to DuplicatesListActivity.show, and reports
 * forward navigation as done. Both fields are parcelled after the base state and read back in the
 * same order, so the navigation can be restored.
 */
package com.mibetro.customerportal.ui.createwo.duplicates;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.customerportal.ui.createwo.BaseConditionalStepNavigation;
import com.mibetro.customerportal.ui.createwo.steps.DuplicatesStep;

public class ShowDuplicatesNavigation extends BaseConditionalStepNavigation {

    private final DuplicatesStep _wizardStep;
    private final DuplicatesListActivity.DataSource _dataSource;

    public ShowDuplicatesNavigation(DuplicatesStep wizardStep, DuplicatesListActivity.DataSource dataSource) {
        _wizardStep = wizardStep;
        _dataSource = dataSource;
    }

    @Override
    public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity activity) {
        DuplicatesListActivity.show(activity, _wizardStep, _dataSource);
        // Returning ForwardNavigationDone tells the compound navigation that this step has already
        // started the next screen.
        return CompoundNavigation.NavigationKind.ForwardNavigationDone;
    }

    public ShowDuplicatesNavigation(ParcelReader reader) {
        super(reader);
        // The read order (step, then data source) must match writeToParcel.
        _wizardStep = reader.readMibetroParcelable();
        _dataSource = reader.readMibetroParcelable();
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_wizardStep);
        writer.writeMibetroParcelable(_dataSource);
    }

}
