/*
 * A wizard navigation step that opens SpecialInstructionsActivity with an InstructionsStep and its
 * init data, and that can be written to and rebuilt from a parcel. doForwardNavigation launches
 * the screen and returns ForwardNavigationDone to report that forward navigation has been carried
 * out.
 */
package com.mibetro.customerportal.ui.createwo.selfhelp;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.customerportal.ui.createwo.BaseConditionalStepNavigation;
import com.mibetro.customerportal.ui.createwo.specialinstructions.SpecialInstructionsActivity;
import com.mibetro.customerportal.ui.createwo.specialinstructions.SpecialInstructionsInitData;
import com.mibetro.customerportal.ui.createwo.steps.InstructionsStep;

public class ShowSpecialInstructionsNavigation extends BaseConditionalStepNavigation {
    private final SpecialInstructionsInitData _specialInstructionsInitData;
    private final InstructionsStep _wizardStep;

    /**
     * Base fields come first, then the step, then the init data, the same order writeToParcel
     * uses. Reordering only one side breaks restoring.
     */
    public ShowSpecialInstructionsNavigation(ParcelReader reader) {
        super(reader);
        _wizardStep = reader.readMibetroParcelable();
        _specialInstructionsInitData = reader.readMibetroParcelable();
    }

    /**
     * Takes the step and init data that doForwardNavigation later passes to
     * SpecialInstructionsActivity.show.
     */
    public ShowSpecialInstructionsNavigation(InstructionsStep wizardStep, SpecialInstructionsInitData specialInstructionsInitData) {
        super();
        _wizardStep = wizardStep;
        _specialInstructionsInitData = specialInstructionsInitData;
    }

    @Override
    public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity activity) {
        SpecialInstructionsActivity.show(activity, _wizardStep, _specialInstructionsInitData);
        return CompoundNavigation.NavigationKind.ForwardNavigationDone;
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_wizardStep);
        writer.writeMibetroParcelable(_specialInstructionsInitData);
    }

}
