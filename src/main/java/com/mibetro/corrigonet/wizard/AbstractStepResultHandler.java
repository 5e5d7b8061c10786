/*
 * Base handler for a step's results, holding the wizard data the step started from and the handler
 * one level up in the chain. Subclasses read the data through getWizardDataClone, which
 * round-trips it through a parcel, and use startNextStep to chain another step that reports to the
 * same parent handler. The parent and the data are written and read back in the same order, parent
 * first.
 */
package com.mibetro.corrigonet.wizard;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;

public abstract class AbstractStepResultHandler<WizardDataT extends MibetroParcelable,
    ResultT> implements StepResultHandler<WizardDataT, ResultT> {
    private WizardDataT _wizardData;
    private StepResultHandler<?, WizardDataT> _parentHandler;

    public AbstractStepResultHandler() {
    }

    public AbstractStepResultHandler(ParcelReader reader) {
        _parentHandler = reader.readMibetroParcelable();
        _wizardData = reader.readMibetroParcelable();
    }

    public StepResultHandler<?, WizardDataT> getParentHandler() {
        assertInitialized();
        return _parentHandler;
    }

    public WizardDataT getWizardDataClone() {
        assertInitialized();
        return SerializationUtils.cloneViaParcel(_wizardData);
    }

    public void init(WizardDataT wizardData, StepResultHandler<?, WizardDataT> parentHandler) {
        _wizardData = wizardData;
        _parentHandler = parentHandler;
    }

    public <NextResultT extends MibetroParcelable> DelegatedUIAction<BaseActivity> startNextStep(
            DataSourceLoadingContext ctx,
            Class<? extends AbstractStep<WizardDataT, NextResultT>> stepClass,
            Class<? extends AbstractStepResultHandler<WizardDataT,
                    NextResultT>> handlerClass, WizardDataT data) {
        // The next step gets this handler's parent, not this handler, so it sits beside the
        // current step rather than beneath it; startChildStep in AbstractStep passes the step's
        // own handler instead.
        return AbstractStep.startStep(ctx, stepClass, handlerClass, data, getParentHandler());
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        writer.writeMibetroParcelable(_parentHandler);
        writer.writeMibetroParcelable(_wizardData);
    }

    /**
     * Only the wizard data is checked, so a null parent handler passes.
     */
    private void assertInitialized() {
        if (_wizardData == null) {
            throw new IllegalStateException("Step result handler wasn't initialized");
        }
    }
}
