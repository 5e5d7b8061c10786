/*
 * Task-search step of the work order wizard. start opens the task search screen, and ResultHandler
 * copies the picked task, work zone and search term into the item data. The step then moves on to
 * legacy asset disambiguation.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.search.SearchWoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.search.TaskWrapper;
import com.mibetro.customerportal.ui.createwo.tasks.TaskSearchActivity;

public class TaskSearchStep extends AbstractStep<WoItemDataHolder, TaskWrapper> {

    public TaskSearchStep() {
    }

    private TaskSearchStep(ParcelReader reader) {
        super(reader);
    }

    @Override
    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) {
        return new DelegatedUIAction<BaseActivity>() {
            public void showUI(BaseActivity baseActivity) {
                // This runs when the UI action is shown on the activity, just before the search
                // screen opens.
                getWizardData().getConfig().setDrillDownWizard(false);
                TaskSearchActivity.show(baseActivity, TaskSearchStep.this);
            }
        };
    }

    public static class ResultHandler extends AbstractStepResultHandler<WoItemDataHolder, TaskWrapper> {

        public ResultHandler() {
        }

        private ResultHandler(ParcelReader reader) {
            super(reader);
        }

        @Override
        public DelegatedUIAction<BaseActivity> handleResult(
                final DataSourceLoadingContext loadingContext, final TaskWrapper result, boolean forward) {
            // The cast requires the wizard data to be a SearchWoItemDataHolder. SearchWoItemStep
            // supplies a holder from createSearchWoItemDataHolder when it starts this step.
            final SearchWoItemDataHolder dataHolder = (SearchWoItemDataHolder) getWizardDataClone();
            dataHolder.setWorkZoneWrapper(result.getWorkZoneWrapper());
            // Auto-disambiguation is switched on and any earlier disambiguation results are
            // cleared. A new task or zone choice then starts disambiguation afresh instead of
            // reusing answers from a previous pass.
            dataHolder.getConfig().setAutoDisambiguateAsset(true);
            dataHolder.clearAssetDisambiguationResults();
            dataHolder.setTaskSearchTerm(result.getTaskSearchTerm());
            // A no-match pick stores no task, and the typed search term is reused as the
            // description. For example, typing "leaking tap" and choosing the no-match row leaves
            // the task null and sets the description to "leaking tap".
            dataHolder.setTask(result.getTask().isNoMatchItem() ? null : result.getTask());
            if (result.getTask().isNoMatchItem()) {
                dataHolder.setDescription(dataHolder.getTaskSearchTerm());
            }
            return startNextStep(loadingContext, LegacyAssetDisambiguationStep.class,
                    LegacyAssetDisambiguationStep.ResultHandler.class, dataHolder);
        }
    }
}
