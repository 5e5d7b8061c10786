/*
 * Resolves which asset an issue-search work order item refers to. start finishes on its own for
 * no-match items, for items with auto disambiguation that need none, and for a single-asset list;
 * otherwise it shows AssetListActivity. The chosen IssueSearchResult goes to ResultHandler, which
 * asks the server through ValidateTaskAssetMessage whether the asset is online and the task is the
 * default. While the offline-asset warning is not dismissed, a single check is shown, and its
 * ShowSelectAssetAction marks the warning dismissed and runs handleResult again in a background
 * task. Otherwise the result is stored on a clone of the item data and SelfHelpStep starts.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;
import com.mibetro.customerportal.ui.checks.AllChecksPassedAction;
import com.mibetro.customerportal.ui.checks.CheckList;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.search.IssueSearchResult;
import com.mibetro.customerportal.ui.createwo.search.IssueSearchWoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.search.IssueWrapper;
import com.mibetro.customerportal.ui.createwo.tasks.AssetListActivity;
import com.mibetro.customerportal.ui.createwo.tasks.AssetListItem;
import com.mibetro.customerportal.ui.createwo.tasks.IssueSearchItem;
import com.mibetro.customerportal.ui.createwo.warning.OfflineAssetIssueSearchResultCheck;

public class AssetDisambiguationStep extends AbstractStep<WoItemDataHolder, IssueSearchResult> {

    public AssetDisambiguationStep() {
    }

    private AssetDisambiguationStep(ParcelReader parcelReader) {
        super(parcelReader);
    }

    @Override
    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext context) {
        // The cast requires the wizard data to be an IssueSearchWoItemDataHolder; any other
        // WoItemDataHolder fails with ClassCastException.
        final IssueSearchWoItemDataHolder woItemDataHolder = (IssueSearchWoItemDataHolder) getWizardData();
        final IssueSearchResult issueSearchResult = woItemDataHolder.getIssueSearchResult();
        final IssueWrapper issueWrapper = issueSearchResult.getIssueWrapper();
        final IssueSearchItem issueSearchItem = issueWrapper.getIssueSearchItem();

        // Skip this step if asset disambiguation not required or this is a "No Match" issue
        if (issueSearchItem.isNoMatchItem() || (!issueSearchItem.isDisambiguationRequired() && issueWrapper.isAutoDisambiguateAsset())) {
            // The skip counts as auto-completed. An item that needs no disambiguation is skipped
            // only when isAutoDisambiguateAsset is also true; otherwise the list is still shown.
            return handleResult(context, issueSearchResult, true);
        }

        final AssetListActivity.DataSource dataSource = new AssetListActivity.DataSource(issueSearchResult);
        // The asset list is loaded now, in the loading context, so its size can decide whether the
        // screen is needed. The same loaded data source is then passed to the activity.
        context.loadDataSource(dataSource, false);

        // Skip this step if only one list item is available
        if (dataSource.getRecords().size() == 1) {
            // With exactly one record, that asset is picked automatically. Zero or two or more
            // records fall through to the list screen.
            issueSearchResult.setAssetListItem((AssetListItem) dataSource.getRecords().get(0));
            return handleResult(context, issueSearchResult, true);
        }

        return new DelegatedUIAction<BaseActivity>() {
            @Override
            public void showUI(BaseActivity activity) {
                // The step itself is passed as the receiver of the user's selection.
                AssetListActivity.show(
                        activity,
                        issueSearchResult,
                        AssetDisambiguationStep.this,
                        dataSource);
            }
        };
    }

    /**
     * Validates the selected asset and task, gates on the offline-asset warning, then moves on to
     * SelfHelpStep.
     */
    public static class ResultHandler extends AbstractStepResultHandler<WoItemDataHolder, IssueSearchResult> {

        public ResultHandler() {
        }

        private ResultHandler(ParcelReader parcelReader) {
            super(parcelReader);
        }

        /**
         * Every path out of this handler that does not stop on the warning continues to
         * SelfHelpStep with the updated item data.
         */
        private DelegatedUIAction<BaseActivity> handleNextStep(DataSourceLoadingContext ctx, WoItemDataHolder woItemDataHolder) {
            return startNextStep(
                    ctx,
                    SelfHelpStep.class,
                    SelfHelpStep.ResultHandler.class,
                    woItemDataHolder);
        }

        @Override
        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext ctx, IssueSearchResult result, boolean isAutoCompleted) {
            // Check task and asset validity
            final ValidateTaskAssetMessage message = new ValidateTaskAssetMessage(result.getAssetId(), result.getTaskId());
            // The validation runs on every entry, including the second pass after the warning has
            // been dismissed.
            ctx.sendMessageOnline(message);
            // Feeds the offline and default-task flags into the result, which sets up the warning
            // data checked on the next line.
            result.handleAssetTaskStateResponse(message.isAssetOffline(), message.isDefaultTask());
            // While the warning is still pending, the wizard stops here. The check UI is shown,
            // and ShowSelectAssetAction re-enters handleResult with the same result and flag.
            if (!result.getOfflineAssetWarningData().isWarningDismissedByUser()) {
                return new DelegatedUIAction<BaseActivity>() {
                    @Override
                    public void showUI(BaseActivity activity) {
                        // showUI casts the activity to ActivityWithDataSource, so it fails for any
                        // other BaseActivity.
                        CheckList.startSingleCheck(
                                (ActivityWithDataSource<?, ?>) activity,
                                new OfflineAssetIssueSearchResultCheck<ActivityWithDataSource<?, ?>>(result),
                                new ShowSelectAssetAction(ResultHandler.this, result, isAutoCompleted));
                    }
                };
            }

            final IssueSearchWoItemDataHolder woItemDataHolder = (IssueSearchWoItemDataHolder) getWizardDataClone();
            // Records whether the asset was chosen without the user, either by a skip or because
            // there was a single record.
            result.setAssetListItemAutoSelected(isAutoCompleted);
            woItemDataHolder.setIssueSearchResult(result);

            return handleNextStep(ctx, woItemDataHolder);
        }
    }

    /**
     * Parcelable action that resumes ResultHandler once the offline-asset check is done, carrying
     * the handler, the result and the auto-completed flag.
     */
    public static class ShowSelectAssetAction extends AllChecksPassedAction<ActivityWithDataSource<?, ?>> {
        private final ResultHandler _resultHandler;
        private final IssueSearchResult _issueSearchResult;
        private final boolean _isAutoCompleted;

        public ShowSelectAssetAction(ResultHandler resultHandler, IssueSearchResult issueSearchResult, boolean isAutoCompleted) {
            _resultHandler = resultHandler;
            _issueSearchResult = issueSearchResult;
            _isAutoCompleted = isAutoCompleted;
        }

        /**
         * Reads the fields in the same order writeToParcel writes them: handler, result, then the
         * boolean.
         */
        public ShowSelectAssetAction(ParcelReader parcelReader) {
            super(parcelReader);
            _resultHandler = parcelReader.readMibetroParcelable();
            _issueSearchResult = parcelReader.readMibetroParcelable();
            _isAutoCompleted = parcelReader.readBool();
        }

        @Override
        public void onAction(ActivityWithDataSource<?, ?> activity, CheckList<ActivityWithDataSource<?, ?>> cl) {
            activity.executeTask(new DelegatedUIActionAsyncTask() {
                @Override
                public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                    // The warning must be marked dismissed before re-entering. Otherwise
                    // handleResult would show the same check again instead of continuing to
                    // SelfHelpStep.
                    _issueSearchResult.getOfflineAssetWarningData().setWarningDismissedByUser(true);
                    // Runs inside executeTask's background job, and the UI action it returns is
                    // what the activity shows next.
                    return _resultHandler.handleResult(loadingContext, _issueSearchResult, _isAutoCompleted);
                }
            });
        }

        @Override
        public void writeToParcel(ParcelWriter parcelWriter) {
            // The write order must match the parcel constructor's read order.
            super.writeToParcel(parcelWriter);
            parcelWriter.writeMibetroParcelable(_resultHandler);
            parcelWriter.writeMibetroParcelable(_issueSearchResult);
            parcelWriter.writeBool(_isAutoCompleted);
        }
    }

    /**
     * Asks ValidateTaskAssetBeforeWoCreation whether an asset is online and whether the task is
     * the default one.
     */
    public static class ValidateTaskAssetMessage extends BaseJsonMessage {
        private final int _assetId;
        private final int _taskId;
        private boolean _isAssetOffline;
        private boolean _isDefaultTask;

        public ValidateTaskAssetMessage(int assetId, int taskId) {
            _assetId = assetId;
            _taskId = taskId;
        }

        @Override
        public void fillRequest(JsonNodeWriter requestWriter) {
            requestWriter.put("assetId", _assetId);
            // The asset id is always sent, while a task id of zero or less is left out.
            if (_taskId > 0) {
                requestWriter.put("taskId", _taskId);
            }
        }

        @Override
        public String getWebMethodName() {
            return "ValidateTaskAssetBeforeWoCreation";
        }

        @Override
        public void handleResponse(JsonNodeParser responseParser) {
            super.handleResponse(responseParser);
            // The server reports online state, so the value is stored inverted as offline.
            _isAssetOffline = !responseParser.getBoolean("isAssetOnline");
            // Read with a fallback argument of true.
            _isDefaultTask = responseParser.getBoolean("isTaskDefault", true);
        }

        public boolean isAssetOffline() {
            return _isAssetOffline;
        }

        public boolean isDefaultTask() {
            return _isDefaultTask;
        }
    }
}
