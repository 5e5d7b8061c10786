/*
 * A wizard navigation step that opens SelfHelpActivity with its step and self-help data, and that
 * can be written to and rebuilt from a parcel. doForwardNavigation starts the screen and reports
 * forward navigation as done.
 */
package com.mibetro.customerportal.ui.createwo.selfhelp;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.customerportal.ui.createwo.BaseConditionalStepNavigation;
import com.mibetro.customerportal.ui.createwo.steps.SelfHelpStep;

public class ShowSelfHelpNavigation extends BaseConditionalStepNavigation {

    private final SelfHelpData _selfHelpData;
    private final SelfHelpStep _wizardStep;

    /**
     * Reads the step and then the data after the base fields, matching the order writeToParcel
     * uses. The two must stay in step.
     */
    public ShowSelfHelpNavigation(ParcelReader reader) {
        super(reader);
        _wizardStep = reader.readMibetroParcelable();
        _selfHelpData = reader.readMibetroParcelable();
    }

    /**
     * Holds the step and data that doForwardNavigation later hands to SelfHelpActivity.show.
     */
    public ShowSelfHelpNavigation(SelfHelpStep wizardStep, SelfHelpData selfHelpData) {
        _wizardStep = wizardStep;
        _selfHelpData = selfHelpData;
    }

    @Override
    public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity activity) {
        SelfHelpActivity.show(activity, _wizardStep, _selfHelpData);
        return CompoundNavigation.NavigationKind.ForwardNavigationDone;
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_wizardStep);
        writer.writeMibetroParcelable(_selfHelpData);
    }



}
