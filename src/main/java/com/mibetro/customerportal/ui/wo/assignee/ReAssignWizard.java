/*
 * Runs the reassignment flow as a wizard step. startWizard packs the source activity class, the
 * reassignment data and the caller's result handler into one ReAssignDataHolder, and starts this
 * step with WizardResultHandler. start then opens AssigneeStep as a child step with that same
 * holder. When the wizard finishes, WizardResultHandler applies a ShowReviewNavigation, which
 * opens ReAssignActivity with the holder and targets the source activity class kept in the config.
 * The handler and the navigation can both be rebuilt from a parcel through their private
 * ParcelReader constructors.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.BaseSimpleTargetNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;

public class ReAssignWizard extends AbstractStep<ReAssignDataHolder, ReAssignDataHolder> {

	/**
	 * Restores the step's state from a parcel; all reading is left to the superclass.
	 */
	private ReAssignWizard(ParcelReader reader) {
		super(reader);
	}

	public ReAssignWizard() {
	}

    @Override
	public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext dataSourceLoadingContext) {
        // The wizard shows no screen of its own: starting it goes straight to the assignee step,
        // which gets the shared wizard data.
        return startChildStep(dataSourceLoadingContext, AssigneeStep.class,
                AssigneeStep.ResultHandler.class, getWizardData());
    }

    public static DelegatedUIAction<BaseActivity> startWizard(
            Class<? extends BaseActivity> sourceActivity, DataSourceLoadingContext dataSourceLoadingContext,
            ReAssignData reAssignData, ReAssignResultHandler resultHandler)
    {
        // The source activity class is wrapped in a ReAssignConfig so that ShowReviewNavigation
        // can later read it back through Config.getSourceActivityClass.
        ReAssignDataHolder wizardData = new ReAssignDataHolder(new ReAssignConfig(sourceActivity), reAssignData,
                resultHandler);

        // The last argument is passed as null when the step is started.
        return startStep(dataSourceLoadingContext, ReAssignWizard.class,
                WizardResultHandler.class, wizardData, null);
    }

    public static class WizardResultHandler extends AbstractStepResultHandler<ReAssignDataHolder, ReAssignDataHolder> {

        public WizardResultHandler() {
		}

		private WizardResultHandler(ParcelReader reader) {
			super(reader);
		}

		@Override
		public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext dataSourceLoadingContext,
                ReAssignDataHolder result, boolean isForward) {
            // The returned action captures the result holder, so the review screen gets the same
            // data the steps filled in.
            return container -> container.applyCompoundNavigation(new ShowReviewNavigation(result));
		}
	}

    public interface Config extends MibetroParcelable {
		public Class<? extends BaseActivity> getSourceActivityClass();
	}

    /**
     * Navigation that opens the review screen, built on the source activity class taken from the
     * wizard data's config.
     */
    public static class ShowReviewNavigation extends BaseSimpleTargetNavigation {
        private final ReAssignDataHolder _wizardData;

        /**
         * Reads the superclass state first and the holder after it, the same order writeToParcel
         * writes them.
         */
        private ShowReviewNavigation(ParcelReader in) {
            super(in);
            _wizardData = in.readMibetroParcelable();
        }

        public ShowReviewNavigation(ReAssignDataHolder wizardData) {
            // wizardData and its config must not be null, because the source class is read here
            // before any field is set.
            super(wizardData.getConfig().getSourceActivityClass());
            _wizardData = wizardData;
        }

        @Override
        public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity container) {
            ReAssignActivity.show(container, _wizardData);
            return CompoundNavigation.NavigationKind.ForwardNavigationDone;
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeMibetroParcelable(_wizardData);
        }
    }
}
