/*
 * Lists the tasks of the model behind an issue-search result and hands the chosen task back to the
 * wizard step that opened the screen. show stores the search result and the step in the intent.
 * init and DataSource each read the result back, and the DataSource requests "GetModelTasks" for
 * the model id of the result's issue item. A click first runs an emergency task check.
 * OnSelectTaskAction then calls executeSelectItem, which stores the task in the result and lets
 * the wizard step handle it on a background task.
 */
package com.mibetro.customerportal.ui.createwo.tasks;

import android.content.Intent;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.ui.checks.AllChecksPassedAction;
import com.mibetro.customerportal.ui.checks.CheckList;
import com.mibetro.customerportal.ui.createwo.search.IssueSearchResult;
import com.mibetro.customerportal.ui.createwo.steps.IssueSearchStep;
import com.mibetro.customerportal.ui.createwo.warning.EmergencyTaskCheck;

/**
 * Task / maintenance request list.
 */
public class TaskListActivity extends BaseListActivity<TaskListItem,
		TaskListActivity.DataSource,
        SimpleOnlineListDataHolder<TaskListItem>> {
    /**
     * Restored from the intent in init; onClick and executeSelectItem both read these fields, so
     * init must run before any click.
     */
    private IssueSearchStep _wizardStep;
    private static final String INTENT_ISSUES_SEARCH_RESULT = "issueSearchResult";
    private IssueSearchResult _issueSearchResult;


    /**
     * Inside the background job, the shared search result is changed in place by setting the
     * chosen task. The step's handleResult is then called with false, and the DelegatedUIAction it
     * returns becomes the task's result.
     */
    private void executeSelectItem(final TaskListItem listItem) {
        executeTask(new DelegatedUIActionAsyncTask() {
            @Override
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                _issueSearchResult.setTaskListItem(listItem);
                return _wizardStep.handleResult(loadingContext, _issueSearchResult, false);
            }
        });
    }

    /**
     * The search result goes under the shared key constant because both init and DataSource read
     * it back from the same intent.
     */
    public static void show(BaseActivity fromActivity, IssueSearchResult result, IssueSearchStep wizardStep) {
        Intent intent = new Intent(fromActivity, TaskListActivity.class);
        IntentHelper.putExtra(intent, INTENT_ISSUES_SEARCH_RESULT, result);
        IntentHelper.putExtra(intent, "wizardStep", wizardStep);

        fromActivity.startActivity(intent);
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    @Override
    public TitleProvider<? super SimpleOnlineListDataHolder<TaskListItem>> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.CreateWo_ScrTitle_SelectTask);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        _wizardStep = IntentHelper.getParcelableExtra(intent, "wizardStep");
        _issueSearchResult = IntentHelper.getParcelableExtra(intent, INTENT_ISSUES_SEARCH_RESULT);
    }

    /**
     * The task is not selected directly: CheckList runs an EmergencyTaskCheck built from the item
     * and the wizard's work zone. The OnSelectTaskAction given with it is what later calls
     * executeSelectItem.
     */
    @Override
    public void onClick(TaskListItem item) {
        CheckList.startSingleCheck(this,
                new EmergencyTaskCheck<>(item, _wizardStep.getWizardData().getWorkZoneWrapper()),
                new OnSelectTaskAction(item));
    }

    /**
     * Requests "GetModelTasks" with the model id as "modelId"; the base list message reads the
     * "tasks" array into TaskListItem objects.
     */
    public static class TaskListMessage extends SimpleOnlineListMessage<TaskListItem> {

        private final int _modelId;

        public TaskListMessage(int modelId) {
            super("GetModelTasks", TaskListItem.class, "tasks");
            this._modelId = modelId;
        }

        @Override
        public void fillRequest(JsonNodeWriter out) {
            super.fillRequest(out);
            out.put("modelId", _modelId);
        }
    }

    /**
     * Parcelable so it can travel with the check list; the parcel constructor reads the base state
     * and then the item, matching the order writeToParcel writes them.
     */
    public static class OnSelectTaskAction extends AllChecksPassedAction<TaskListActivity> {

        private final TaskListItem _listItem;

        public OnSelectTaskAction(ParcelReader in) {
            super(in);
            _listItem = in.readMibetroParcelable();
        }

        public OnSelectTaskAction(TaskListItem listItem) {
            _listItem = listItem;
        }

        @Override
        public void onAction(TaskListActivity activity, CheckList<TaskListActivity> checkList) {
            activity.executeSelectItem(_listItem);
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeMibetroParcelable(_listItem);
        }
    }

    /**
     * Keeps its own search result, taken from the intent on first creation or from a parcel when
     * restored, because createMessage needs it. writeToParcelBeforeFilter writes it after the base
     * state, the same order the parcel constructor reads.
     */
    public static class DataSource extends BaseOnlineListDataSource<TaskListItem, TaskListMessage, SimpleOnlineListDataHolder<TaskListItem>> {
        private final IssueSearchResult _issueSearchResult;

        public DataSource(Intent extras) {
            super();
            _issueSearchResult = IntentHelper.getParcelableExtra(extras, INTENT_ISSUES_SEARCH_RESULT);
        }

        public DataSource(ParcelReader in) {
            super(in);
            _issueSearchResult = in.readMibetroParcelable();
        }

        @Override
        public SimpleOnlineListDataHolder<TaskListItem> createEmptyDataHolder() {
            return new SimpleOnlineListDataHolder<>();
        }

        @Override
        public TaskListMessage createMessage(BaseContext context) {
            // The model id comes from the issue item inside the search result, so the listed tasks
            // belong to that item's model.
            return new TaskListMessage(_issueSearchResult.getIssueWrapper().getIssueSearchItem().getModelId());
        }

        @Override
        public void writeToParcelBeforeFilter(ParcelWriter out) {
            super.writeToParcelBeforeFilter(out);
            out.writeMibetroParcelable(_issueSearchResult);
        }
    }
}
