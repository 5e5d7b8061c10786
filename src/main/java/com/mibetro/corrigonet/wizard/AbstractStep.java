/*
 * Base wizard step that pairs the wizard data a step starts from with the result handler it
 * forwards results to. startStep creates a handler and a step from their classes, initializes the
 * handler with the data and a parent handler, initializes the step with the data and that handler,
 * and then calls start. handleResult on a step only delegates to its handler.
 * DelegatedResultHandler wraps a step and a result as a parcelable UI action that replays that
 * call in a background task. The accessors throw unless both fields are set.
 */
package com.mibetro.corrigonet.wizard;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;

public abstract class AbstractStep<WizardDataT extends MibetroParcelable,
        ResultT extends MibetroParcelable> implements Step<WizardDataT, ResultT> {
    public static final String INTENT_WIZARD_STEP = "wizardStep";

    private WizardDataT _wizardData;
    private AbstractStepResultHandler<WizardDataT, ResultT> _handler;

    public AbstractStep() {
    }

    /**
     * Reads the handler before the wizard data, the same order writeToParcel writes them;
     * subclasses read their own fields after calling this.
     */
    public AbstractStep(ParcelReader reader) {
        _handler = reader.readMibetroParcelable();
        _wizardData = reader.readMibetroParcelable();
    }

    public <NextResultT extends MibetroParcelable>
    DelegatedUIAction<BaseActivity> startChildStep(DataSourceLoadingContext ctx,
            Class<? extends AbstractStep<ResultT, NextResultT>> stepClass,
            Class<? extends AbstractStepResultHandler<ResultT,
                    NextResultT>> handlerClass, ResultT data) {
        // The child's wizard data is this step's result, and this step's handler becomes the child
        // handler's parent, so the child's handler can reach this step's handler through
        // getParentHandler.
        return startStep(ctx, stepClass, handlerClass, data, _handler);
    }

    public static<WizardData extends MibetroParcelable, NextResultT extends MibetroParcelable>
    DelegatedUIAction<BaseActivity> startStep(
            DataSourceLoadingContext ctx,
            Class<? extends AbstractStep<WizardData, NextResultT>> stepClass,
            Class<? extends AbstractStepResultHandler<WizardData,
                    NextResultT>> handlerClass,
            WizardData data,
            StepResultHandler<?, WizardData> parentHandler) {
        // The handler is created and initialized first because the step's init stores it; start
        // runs last so getWizardData and getHandler no longer throw if start uses them.
        AbstractStepResultHandler<WizardData, NextResultT> handler =
                Tools.newInstance(handlerClass);
        handler.init(data, parentHandler);
        AbstractStep<WizardData, NextResultT> wizardStep = Tools.newInstance(stepClass);
        wizardStep.init(data, handler);
        return wizardStep.start(ctx);
    }

    /**
     * Parcelable UI action that holds a step together with one of its results, so the result can
     * be written out with its step and handled later.
     */
    public static class DelegatedResultHandler<ResultT extends MibetroParcelable>
            implements ParcelableDelegatedUIAction<MibetroActivity> {
        private final AbstractStep<?, ResultT> _wizardStep;
        private final ResultT _result;

        public DelegatedResultHandler(ParcelReader reader) {
            _wizardStep = reader.readMibetroParcelable();
            _result = reader.readMibetroParcelable();
        }

        public DelegatedResultHandler(AbstractStep<?, ResultT> wizardStep, ResultT result) {
            _wizardStep = wizardStep;
            _result = result;
        }

        @Override
        public void showUI(MibetroActivity activeActivity) {
            // The step's handleResult runs as the background job, always with hasResults false,
            // and the UI action it returns is the job's result.
            activeActivity.executeTask(new DelegatedUIActionAsyncTask() {
                @Override
                public DelegatedUIAction<BaseActivity> makeBackgroundJob(
                        DataSourceLoadingContext ctx) {
                    return _wizardStep.handleResult(ctx, _result, false);
                }
            });
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            writer.writeMibetroParcelable(_wizardStep);
            writer.writeMibetroParcelable(_result);
        }
    }

    public ParcelableDelegatedUIAction<MibetroActivity> getDelegatedResultHandler(
            ResultT result) {
        return new DelegatedResultHandler<ResultT>(this, result);
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        writer.writeMibetroParcelable(_handler);
        writer.writeMibetroParcelable(_wizardData);
    }

    public AbstractStepResultHandler<WizardDataT, ResultT> getHandler() {
        assertInitialized();
        return _handler;
    }

    public WizardDataT getWizardData() {
        assertInitialized();
        return _wizardData;
    }

    @Override
    public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext ctx,
                                                        ResultT result, boolean hasResults) {
        assertInitialized();
        return _handler.handleResult(ctx, result, hasResults);
    }

    public void init(WizardDataT wizardData, AbstractStepResultHandler<WizardDataT,
            ResultT> handler) {
        _wizardData = wizardData;
        _handler = handler;
    }

    public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        // default step doesn't add any menu items
    }

    /**
     * Both fields must be non-null; the no-argument constructor leaves them null until init is
     * called.
     */
    private void assertInitialized() {
        if (_wizardData == null || _handler == null) {
            throw new IllegalStateException("Wizard step wasn't initializaed");
        }
    }
}
