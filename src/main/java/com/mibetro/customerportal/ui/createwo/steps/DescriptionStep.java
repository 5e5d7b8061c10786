/*
 * Captures the free-text description of a work order item. start opens the description screen with
 * the item's wizard data and this step. The text comes back in StringWrapper, which wraps a plain
 * string in a parcelable so it can serve as the step result. ResultHandler and EditResultHandler
 * do the same work: they set the description on a clone, switch the edit-description scenario off,
 * and pass the clone and totalCancel to the parent handler.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.ui.createwo.DescriptionActivity;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;

public class DescriptionStep extends AbstractStep<WoItemDataHolder, DescriptionStep.StringWrapper> {
    public DescriptionStep() {
    }

    private DescriptionStep(ParcelReader pr) {
        super(pr);
    }


    public static class StringWrapper implements MibetroParcelable {
        private final String _string;

        /**
         * The parcel holds just the one string, in the same position where writeToParcel writes
         * it.
         */
        private StringWrapper(ParcelReader pr) {
            _string = pr.readString();
        }

        public StringWrapper(String string) {
            _string = string;
        }

        public String getString() {
            return _string;
        }

        @Override
        public void writeToParcel(ParcelWriter pw) {
            pw.writeString(_string);
        }
    }


    public static class ResultHandler extends AbstractStepResultHandler<WoItemDataHolder, StringWrapper> {
        public ResultHandler() {
        }

        private ResultHandler(ParcelReader pr) {
            super(pr);
        }

        public DelegatedUIAction<BaseActivity> handleResult(
                DataSourceLoadingContext ctx, StringWrapper result, boolean totalCancel) {

            WoItemDataHolder clone = getWizardDataClone();
            // The result is used without a null check, so a result must always be supplied.
            clone.setDescription(result.getString());
            // The flag is cleared on the clone, so the change reaches the parent together with the
            // new description.
            clone.getConfig().setEditDescriptionScenario(false);
            return getParentHandler().handleResult(ctx, clone, totalCancel);
        }

    }

    public static class EditResultHandler extends AbstractStepResultHandler<WoItemDataHolder, StringWrapper> {
        public EditResultHandler() {
        }

        private EditResultHandler(ParcelReader pr) {
            super(pr);
        }

        public DelegatedUIAction<BaseActivity> handleResult(
                DataSourceLoadingContext ctx, StringWrapper result, boolean totalCancel) {

            // Same steps as ResultHandler: set the text, clear the edit-description flag and
            // forward totalCancel unchanged.
            WoItemDataHolder clone = getWizardDataClone();
            clone.setDescription(result.getString());
            clone.getConfig().setEditDescriptionScenario(false);
            return getParentHandler().handleResult(ctx, clone, totalCancel);
        }

    }

    @Override
    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext ctx) {
        return new DelegatedUIAction<BaseActivity>() {
            public void showUI(BaseActivity baseActivity) {
                DescriptionActivity.show(baseActivity, getWizardData(),
                        DescriptionStep.this);

            }
        };
    }
}
