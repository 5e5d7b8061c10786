/*
 * Backs the create-work-order wizard's task search screen: a paged online list of tasks for one
 * work zone, with a free-form "no match" footer row and an emergency warning banner. DataSource
 * chooses between popular-tasks mode (no UI filters, theme allows it) and search mode, and builds
 * the request message and pagination filter for that mode. When the wizard data has no work zone,
 * it resolves one from the best-location source before the list loads. DataHolder keeps that
 * location result so it is parceled with the list. Tapping a task runs an emergency check through
 * CheckList, then hands a TaskWrapper to the wizard step.
 */
package com.mibetro.customerportal.ui.createwo.tasks;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.DefaultPaginationFilter;
import com.mibetro.common.filters.PaginationFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.permissions.Permission;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.checks.AllChecksPassedAction;
import com.mibetro.customerportal.ui.checks.CheckList;
import com.mibetro.customerportal.ui.createwo.CreateWoWizardActionsHelper;
import com.mibetro.customerportal.ui.createwo.ScanTagButtonsHelper;
import com.mibetro.customerportal.ui.createwo.SelectedLocationViewHelper;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;
import com.mibetro.customerportal.ui.createwo.search.SearchWoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.search.TaskWrapper;
import com.mibetro.customerportal.ui.createwo.steps.TaskSearchStep;
import com.mibetro.customerportal.ui.createwo.warning.EmergencyTaskCheck;
import com.mibetro.customerportal.ui.locations.BestLocationDataHolder;
import com.mibetro.customerportal.ui.locations.SimpleBestLocationDataSource;
import com.mibetro.customerportal.ui.locations.WorkZone;
import com.mibetro.customerportal.ui.tags.lookup.handler.ReStartCreateWoLookupResultHandler;
import com.mibetro.customerportal.ui.tags.scan.CreateWoScanTagHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The _wizardStep from the intent supplies the wizard data, config and result handling.
 * _scanTagHandler is rebuilt on every fill and also saved and restored with the data state, so it
 * is null before the first fill unless restored.
 */
public class TaskSearchActivity extends BaseFilteredListActivity<TaskSearchItem, TaskSearchActivity.DataSource, TaskSearchActivity.DataHolder> {
    /**
     * Bundle key for the user's dismissal of the emergency banner; saveDataState and
     * restoreDataState both use it, so the banner stays dismissed when state is restored.
     */
    private static final String STATE_KEY_EMERGENCY_WARNING_DISMISSED = "emergencyWarningDismissed";
    private TaskSearchStep _wizardStep;
    private CreateWoWizardActionsHelper _wizardActionsHelper;
    private SelectedLocationViewHelper _selectedLocationViewHelper;
    private ScanTagButtonsHelper _scanTagButtonsHelper;
    private CreateWoScanTagHandler _scanTagHandler;
    private boolean _isEmergencyWarningDismissedByUser = false;


    public TaskSearchActivity() {
        super(R.layout.activity_task_search, R.layout.activity_wrapper_list_with_search);
    }


    /**
     * List state for this screen. On top of the base online-list data, it holds the best-location
     * result copied from the DataSource after each response.
     */
    public static class DataHolder extends BaseOnlineListDataHolder<TaskSearchItem> {
        private BestLocationDataHolder _bestLocationDataHolder;

        public DataHolder() {
            super();
        }

        public DataHolder(DataHolder that) {
            super(that);
            _bestLocationDataHolder = SerializationUtils.cloneViaParcel(that._bestLocationDataHolder);
        }

        /**
         * Reads fields in the same order writeToParcel writes them: base fields first, then the
         * best-location holder.
         */
        private DataHolder(ParcelReader parcel) {
            super(parcel);
            _bestLocationDataHolder = parcel.readMibetroParcelable();
        }

        public BestLocationDataHolder getBestLocationDataHolder() {
            return _bestLocationDataHolder;
        }

        public void setBestLocationDataHolder(BestLocationDataHolder bestLocationDataHolder) {
            _bestLocationDataHolder = bestLocationDataHolder;
        }

        /**
         * With server-side task paging, also caps the number of pages. The current page count is
         * the loaded items divided by the page size, rounded up. With page size 20 and 45 items
         * loaded, ceil(2.25) = 3, so with a theme maximum of 3 pages this returns false even if
         * the base holder reports more.
         */
        public boolean hasMoreItems(BaseContext ctx) {
            final int pageSize = ctx.getThemeSettings().getCreateWoWizardPageSize();

            // Older servers without task paging fall back to the base holder's own "more items"
            // flag.
            if (!ServerVersionHelper.isTasksPagingSupported(ctx.getUserData())) {
                return super.hasMoreItems();
            } else {
                final int currentPage = (int) Math.ceil((double) getNumberOfLoadedItems() / pageSize);
                return super.hasMoreItems() && ctx.getThemeSettings().getCreateWoWizardMaxPages() > currentPage;
            }
        }

        @Override
        public void writeToParcel(ParcelWriter parcel) {
            super.writeToParcel(parcel);
            parcel.writeMibetroParcelable(_bestLocationDataHolder);
        }
    }

    /**
     * Builds requests for the task list. _workZoneWrapper starts from the wizard data and may be
     * replaced when the location is resolved or changed. _previousSearchTerm prefills the search
     * box.
     */
    public static class DataSource extends BaseOnlineListDataSource<TaskSearchItem, SimpleOnlineListMessage<TaskSearchItem>, DataHolder> {
        private WorkZoneWrapper _workZoneWrapper;
        private final String _previousSearchTerm;
        private final SimpleBestLocationDataSource _bestLocationDataSource;


        /**
         * The location permission is passed to the best-location source, which only runs when the
         * wizard data gave no work zone.
         */
        public DataSource(SearchWoItemDataHolder dataHolder, boolean hasLocationPermission) {
            super();
            _workZoneWrapper = dataHolder.getWorkZoneWrapper();
            _previousSearchTerm = dataHolder.getTaskSearchTerm();
            _bestLocationDataSource = new SimpleBestLocationDataSource();
            _bestLocationDataSource.setHasLocationPermission(hasLocationPermission);
        }

        /**
         * Must read in the order writeToParcelBeforeFilter writes: work zone wrapper, previous
         * search term, best-location source.
         */
        private DataSource(ParcelReader parcel) {
            super(parcel);
            _workZoneWrapper = parcel.readMibetroParcelable();
            _previousSearchTerm = parcel.readString();
            _bestLocationDataSource = parcel.readMibetroParcelable();
        }


        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        /**
         * In popular mode, the request uses the zone's server id only when the theme shows
         * property-specific requests, and 0 otherwise. Search mode always sends the zone's server
         * id.
         */
        @Override
        public SimpleOnlineListMessage<TaskSearchItem> createMessage(BaseContext ctx) {
            if (isPopularTasksMode(ctx)) {
                final int serverId = ctx.getThemeSettings().isShowPropertySpecificRequests() ? _workZoneWrapper.getWorkZone().getServerId() : 0;
                return new LegacyPopularTasksListMessage(serverId);
            }

            return new TasksSearchMessage(_workZoneWrapper.getWorkZone().getServerId());
        }

        /**
         * With task paging, popular mode pages by offset: a refresh starts at 0, and a next page
         * starts at the loaded count, e.g. offset 20 with size pageSize after 20 items. Search
         * mode only sends whether this is the first page, which is true on refresh or when nothing
         * has loaded yet.
         */
        @Override
        public PaginationFilter createPaginationFilter(DataHolder dataHolder, boolean isRefresh, BaseContext ctx) {
            final int pageSize = ctx.getThemeSettings().getCreateWoWizardPageSize();
            if (!ServerVersionHelper.isTasksPagingSupported(ctx.getUserData())) {
                return super.createPaginationFilter(dataHolder, isRefresh, ctx);
            } else {
                final boolean isPopularTasksMode = isPopularTasksMode(ctx);
                return isPopularTasksMode
                        ? new DefaultPaginationFilter(isRefresh ? 0 : dataHolder.getNumberOfLoadedItems(), pageSize)
                        : new TasksPaginationFilter(isRefresh || dataHolder.getNumberOfLoadedItems() == 0);
            }
        }

        /**
         * Popular mode is on only while the UI filters are empty and the theme shows popular
         * requests. Entering a filter switches to search mode.
         */
        private boolean isPopularTasksMode(BaseContext ctx) {
            return getUiFilters().isEmpty() && ctx.getThemeSettings().isShowPopularRequests();
        }

        @Override
        public DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
            // A single search filter with a hint string from resources. It is seeded with the
            // wizard's previous term so returning to this step keeps the search.
            final DataFiltersContainer<OnlineFilterGenerator> filter = DataFiltersContainer.createSearch(LS.fromResId(R.string.Greeting_Value_FindService));
            if (!Tools.isEmpty(_previousSearchTerm)) {
                ((SearchPatternDataHolder) filter.getSearchFilter().getDataHolder()).setValue(_previousSearchTerm);
            }
            return filter;
        }

        @Override
        public void loadDataBeforeList(boolean isRefresh, DataSourceLoadingContext loaderContext) {
            super.loadDataBeforeList(isRefresh, loaderContext);
            // Runs the best-location load inside the same loading context before the list request.
            // createMessage dereferences _workZoneWrapper, so the wrapper has to exist by then.
            if (_workZoneWrapper == null) {
                loaderContext.loadDataSource(_bestLocationDataSource, isRefresh);
                final BestLocationDataHolder bestLocationDataHolder = _bestLocationDataSource.getDataHolder();
                _workZoneWrapper = new WorkZoneWrapper(bestLocationDataHolder);
            }
        }

        @Override
        public boolean isSkipLoadingWithEmptyFilters(BaseContext ctx) {
            // if need show popular tasks for empty filter params
            return !isPopularTasksMode(ctx);
        }

        @Override
        public void onHandleResponse(DataHolder newHolder, DataHolder oldHolder, BaseContext ctx, SimpleOnlineListMessage<TaskSearchItem> msg) {
            super.onHandleResponse(newHolder, oldHolder, ctx, msg);
            // Copies the current best-location result into the new holder, so it is parceled and
            // restored with the list.
            newHolder.setBestLocationDataHolder(_bestLocationDataSource.getDataHolder());
        }

        /**
         * The field order here is the contract with the parcel constructor above.
         */
        @Override
        public void writeToParcelBeforeFilter(ParcelWriter parcel) {
            super.writeToParcelBeforeFilter(parcel);
            parcel.writeMibetroParcelable(_workZoneWrapper);
            parcel.writeString(_previousSearchTerm);
            parcel.writeMibetroParcelable(_bestLocationDataSource);
        }

        /**
         * Returning true keeps the search field active; isSearchToggleAvailable in the activity
         * returns false, so there is no toggle.
         */
        @Override
        public boolean isSearchAlwaysActive() {
            return true;
        }

        public WorkZoneWrapper getWorkZoneWrapper() {
            return _workZoneWrapper;
        }

        /**
         * Builds a new wrapper from the previous one and the new zone; onOkResult calls this after
         * a location change, then reloads.
         */
        public void setWorkZone(WorkZone workZone) {
            _workZoneWrapper = new WorkZoneWrapper(_workZoneWrapper, workZone);
        }
    }

    /**
     * Follow-up action passed to CheckList in onClick. onAction forwards the stored item to
     * executeSelectItem. The item is parceled after the base fields and read back in that same
     * order.
     */
    public static class OnSelectTaskAction extends AllChecksPassedAction<TaskSearchActivity> {
        private final TaskSearchItem _listItem;

        public OnSelectTaskAction(TaskSearchItem listItem) {
            super();
            _listItem = listItem;
        }

        public OnSelectTaskAction(ParcelReader parcel) {
            super(parcel);
            _listItem = parcel.readMibetroParcelable();
        }

        @Override
        public void onAction(TaskSearchActivity activity, CheckList<TaskSearchActivity> checkList) {
            activity.executeSelectItem(_listItem);

        }

        @Override
        public void writeToParcel(ParcelWriter parcel) {
            super.writeToParcel(parcel);
            parcel.writeMibetroParcelable(_listItem);
        }
    }

    /**
     * The "wizardStep" extra key must match the one init reads.
     */
    public static void show(BaseActivity hostActivity, TaskSearchStep wizardStep) {
        final Intent intent = new Intent(hostActivity, TaskSearchActivity.class);
        IntentHelper.putExtra(intent, "wizardStep", wizardStep);
        hostActivity.startActivity(intent);
    }


    /**
     * _wizardStep is read here because createDataSource, onFillUI and the menu methods all use it.
     * The helpers are created here so createUI and the menu callbacks can use them.
     */
    @Override
    public void init(Intent intent) {
        super.init(intent);
        _wizardStep = (TaskSearchStep) IntentHelper.getParcelableExtra(intent, "wizardStep");
        _selectedLocationViewHelper = new SelectedLocationViewHelper(this);
        _wizardActionsHelper = new CreateWoWizardActionsHelper(this);
        _scanTagButtonsHelper = new ScanTagButtonsHelper(this);

    }

    @Override
    public void createUI() {
        super.createUI();
        _wizardActionsHelper.createUi(null);
    }

    @Override
    public boolean isFooterDividersEnabled() {
        return false;
    }

    @Override
    public boolean isEndlessScrollEnabled() {
        return false;
    }

    @Override
    public boolean isSearchToggleAvailable() {
        return false;
    }

    /**
     * Runs on each data fill. It refreshes the emergency banner and rebuilds the scan-tag handler
     * with the current zone, so a restarted lookup uses the latest location.
     */
    @Override
    public void onFillUI(DataHolder dataHolder) {
        super.onFillUI(dataHolder);
        final WorkZoneWrapper workZone = getDataSource().getWorkZoneWrapper();
        updateTopFeedback();

        _scanTagHandler = new CreateWoScanTagHandler(RequestCodes.SCAN_TAG_FOR_CREATE_WO,
                new ReStartCreateWoLookupResultHandler(_wizardStep, workZone));

        // The footer view is removed before it is added so repeated fills never attach it twice.
        removeNativeListFooterView(_wizardActionsHelper.getNotAttachedContainerView());
        addNativeListFooterView(_wizardActionsHelper.getNotAttachedContainerView());

        // isParentHost is true only when there is no no-match row and no records. For example, an
        // empty search with free-form requests disallowed makes it true, so fillUi gets false. The
        // "load more" listener is passed only when DataHolder.hasMoreItems allows another page;
        // otherwise it is null.
        boolean needShowNoMatchItem = showNoMatchItem();
        final boolean isParentHost = !needShowNoMatchItem && dataHolder.getRecords().isEmpty();
        _wizardActionsHelper.fillUi(_wizardStep.getWizardData().getConfig(), !isParentHost, workZone, true, false,
                getDataHolder().hasMoreItems(getContext()) ? new SafeClickListener() {
                    @Override
                    public void handle() {
                        onLoadNextPage();
                    }
                } : null);
    }

    /**
     * The synthetic no-match row appears only in search mode, with a filter entered, and when the
     * theme allows free-form requests.
     */
    private boolean showNoMatchItem() {
        return !getDataSource().isPopularTasksMode(getContext())
                && !getDataSource().getUiFilters().isEmpty()
                && getContext().getThemeSettings().isFreeFormRequestsAllowed();
    }

    /**
     * Mentions free-form submission only when the theme allows it.
     */
    private LS getEmptySearchResultInstructionText() {
        return getContext().getThemeSettings().isFreeFormRequestsAllowed()
                ? LS.fromResId(R.string.Task_Instruction_TryAnotherSearchOrSubmitFreeForm)
                : LS.fromResId(R.string.Task_Instruction_TryAnotherSearch);
    }

    /**
     * Assumes the wizard data of this step is a SearchWoItemDataHolder. The location permission is
     * checked once, when the data source is created.
     */
    @Override
    public DataSource createDataSource(Intent intent) {
        return new TaskSearchActivity.DataSource((SearchWoItemDataHolder) _wizardStep.getWizardData(), checkPermission(Permission.LOCATION));
    }

    @Override
    public View createItemView(LayoutInflaterWrapper inflater) {
        return inflater.inflate(R.layout.tasks_list_item, null);
    }

    @Override
    public void fillItemView(View itemView, final TaskSearchItem listItem) {
        ImageView icon = (ImageView) itemView.findViewById(R.id.tasks_list_item_icon);
        TextView task = (TextView) itemView.findViewById(R.id.tasks_list_item_task);
        TextView model = (TextView) itemView.findViewById(R.id.tasks_list_item_model);
        ImageView navigationArrow = (ImageView) itemView.findViewById(R.id.tasks_list_item_arrow);

        task.setText(getString(listItem.getDisplayableName()));

        model.setText(listItem.getModelName());
        icon.setVisibility(getContext().getThemeSettings().isShowTaskIcon() ? View.VISIBLE : View.GONE);
        // The no-match item gets its own drawable; every other item gets the generic one.
        icon.setImageResource(listItem.isNoMatchItem()
                ? R.drawable.ic_services_no_match_blue
                : (listItem.getWonServiceId() == Integer.MIN_VALUE ? R.drawable.ic_services_generic_green : R.drawable.ic_services_generic_green));

        // The navigation arrow is shown exactly when the task icon is hidden, so each row shows
        // one of the two.
        navigationArrow.setVisibility(!getContext().getThemeSettings().isShowTaskIcon() ? View.VISIBLE : View.GONE);
    }

    /**
     * Popular mode shows an instruction only when tasks came back. Search mode shows nothing
     * before a filter is entered. With a filter, an empty result gets the "try another search"
     * text, and a non-empty result gets the select-or-free-form text.
     */
    @Override
    public LS getInstructionText(DataHolder dataHolder) {
        if (getDataSource().isPopularTasksMode(getContext())) {
            return !dataHolder.getRecords().isEmpty()
                    ? LS.fromResId(R.string.Task_Instruction_SelectPopularTaskOrSubmitFreeForm)
                    : null;
        } else {
            return getDataSource().getUiFilters().isEmpty()
                    ? null
                    : (dataHolder.getRecords().isEmpty()
                    ? getEmptySearchResultInstructionText()
                    : LS.fromResId(R.string.Task_Instruction_SelectTaskOrSubmitFreeForm));
        }
    }

    /**
     * Returns null whenever showNoMatchItem is false. Otherwise it builds a no-match item whose
     * model line holds the free-form request title.
     */
    @Override
    public TaskSearchItem getAlwaysFooterItem(DataHolder dataHolder) {
        boolean needShowNoMatchItem = showNoMatchItem();
        return !needShowNoMatchItem
                ? null
                : TaskSearchItem.createNoMatchItem(getStringFromResId(R.string.Task_CellTitle_NoMatch),
                getStringFromResId(R.string.Task_CellTitle_SubmitFreeFormRequest));
    }

    /**
     * The tapped item and current zone go to a single EmergencyTaskCheck. OnSelectTaskAction is
     * the follow-up, ending in executeSelectItem.
     */
    @Override
    public void onClick(TaskSearchItem taskSearchItem) {
        CheckList.startSingleCheck(this,
                new EmergencyTaskCheck<>(taskSearchItem, getDataSource().getWorkZoneWrapper()),
                new OnSelectTaskAction(taskSearchItem));
    }

    /**
     * The background job bundles the item, the current search text, the zone and the
     * banner-dismissed flag into a TaskWrapper. The wizard step then turns it into the UI action
     * to run.
     */
    private void executeSelectItem(final TaskSearchItem listItem) {
        executeTask(new DelegatedUIActionAsyncTask() {
            @Override
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loaderContext) {
                TaskWrapper taskWrapper = new TaskWrapper(listItem,
                        ((SearchPatternDataHolder) getDataSource().getUiFilters().getSearchFilter().getDataHolder()).getValue(),
                        getDataSource().getWorkZoneWrapper(),
                        _isEmergencyWarningDismissedByUser);
                return _wizardStep.handleResult(loaderContext, taskWrapper, false);
            }
        });
    }

    @Override
    public TitleProvider<? super TaskSearchActivity.DataHolder> getTitleProvider() {
        // Returning null means the screen shows no title.
        return null;//no title
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);
        _selectedLocationViewHelper.onCreateOptionsMenu(menuBuilder);
        _scanTagButtonsHelper.onCreateOptionsMenu(menuBuilder, _scanTagHandler);
    }

    @Override
    public void onPrepareOptionsMenu(DataHolder dataHolder) {
        super.onPrepareOptionsMenu(dataHolder);
        _selectedLocationViewHelper.onPrepareOptionsMenu(getDataSource().getWorkZoneWrapper(), _wizardStep.getWizardData());
        _scanTagButtonsHelper.onPrepareOptionsMenu(getContext().getThemeSettings().isDrillDownWizardAvailable());
    }

    /**
     * A location change swaps the data source's zone and reloads the list, which also refreshes
     * the banner and scan handler. A scan result is handed to the handler only if one exists; it
     * is null before the first fill unless state restored it.
     */
    @Override
    public void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);
        if (requestCode == RequestCodes.CHANGE_LOCATION) {
            WorkZoneWrapper workZoneWrapper = (WorkZoneWrapper) IntentHelper.getParcelableExtra(data, "workZone");
            getDataSource().setWorkZone(workZoneWrapper.getWorkZone());
            loadDataAndUpdateUI();
        } else if (requestCode == RequestCodes.SCAN_TAG_FOR_CREATE_WO) {
            if (_scanTagHandler != null) {
                _scanTagHandler.handleOnOkResult(this, requestCode, data);
            }
        }
    }

    /**
     * The emergency banner shows while the wizard is unfinished, the theme forbids emergency
     * requests and the user has not dismissed it. A second message with the zone name and service
     * phone is added only when the theme uses property phones and the phone is non-empty.
     */
    private void updateTopFeedback() {
        final WoItemDataHolder wizardData = _wizardStep.getWizardData();
        final boolean isEmergencyVisible =
                !wizardData.getConfig().isWizardFinished()
                        && !getContext().getThemeSettings().canCreateEmergencyRequests()
                        && !_isEmergencyWarningDismissedByUser;
        if (isEmergencyVisible) {
            final List<LS> messages = new ArrayList<>();
            messages.add(LS.fromResId(R.string.CreateWo_DlgMsg_EmergencyNotAllowed));
            // Uses the data source's zone, which is resolved from the best location when the
            // wizard data has none.
            WorkZoneWrapper workZoneWrapper = getDataSource().getWorkZoneWrapper();
            if (getContext().getThemeSettings().isUsePropertyServicePhone() && !Tools.isEmpty(workZoneWrapper.getWorkZone().getServicePhone())) {
                messages.add(LS.fromResId(R.string.CreateWo_DlgMsg_EmergencyCallPhone_2,
                        workZoneWrapper.getWorkZone().getDisplayableName(),
                        workZoneWrapper.getWorkZone().getServicePhone()));
            }
            showTopFeedback(LS.join(LS.NEW_LINE_NEW_LINE, messages),
                    new ActivityWithDataSource.TopFeedbackButtonDescriptor(
                            LS.fromResId(R.string.Cmn_DlgBtn_Dismiss),
                            new SafeClickListener() {
                                @Override
                                public void handle() {
                                    hideTopFeedback();
                                    // This flag is saved with the data state and is also passed in
                                    // each TaskWrapper, so the choice carries on to the next
                                    // wizard step.
                                    _isEmergencyWarningDismissedByUser = true;
                                }
                            }),
                    null);
        } else {
            hideTopFeedback();
        }
    }

    /**
     * Keys written here must match those read in restoreDataState.
     */
    @Override
    public void saveDataState(BundleWriter bundle) {
        super.saveDataState(bundle);
        bundle.putMibetroParcelable("scanTagHandler", _scanTagHandler);
        bundle.putBoolean(STATE_KEY_EMERGENCY_WARNING_DISMISSED, _isEmergencyWarningDismissedByUser);
    }

    @Override
    public void restoreDataState(BundleReader bundle) {
        super.restoreDataState(bundle);
        _scanTagHandler = bundle.getMibetroParcelable("scanTagHandler");
        _isEmergencyWarningDismissedByUser = bundle.getBoolean(STATE_KEY_EMERGENCY_WARNING_DISMISSED);
    }
}
