/*
 * Wizard result handler for steps whose result needs no conversion: convertResult returns its
 * input unchanged, so the step's result type and the converted type are the same.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.wizard.AbstractStep;

public final class SimpleWizardActivityResultHandler<ResultT extends MibetroParcelable> extends BaseWizardActivityResultHandler<ResultT, ResultT> {
    public SimpleWizardActivityResultHandler(ParcelReader parcel) {
        super(parcel);
    }

    public SimpleWizardActivityResultHandler(AbstractStep<?, ResultT> wizardStep) {
        super(wizardStep);
    }

    @Override
    public ResultT convertResult(ResultT result) {
        return result;
    }
}
