/*
 * Runs the issue search step of a work order creation wizard: the user types a search, or sees
 * popular requests, and picks a task, a task-asset pair or a group of assets. The nested
 * DataSource builds the server message from the current work zone and work order key and paginates
 * the results. On each first page it moves the first task-asset result out of the list into
 * DataHolder's highlighted item. The activity then draws that item as a header above the remaining
 * rows. A selection first passes an emergency check and then dispatches on item type: it goes to
 * the wizard step's handleResult in a background task or opens the task list screen. The step is
 * read from the intent in init, and createDataSource, the footer actions and every selection
 * depend on it. The parcelable action classes carry the chosen item through the check and dialog
 * flows.
 */
package com.mibetro.customerportal.ui.createwo.tasks;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.DefaultPaginationFilter;
import com.mibetro.common.filters.PaginationFilter;
import com.mibetro.common.localization.LS;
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
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.dialogs.ActionListDialogBuilder;
import com.mibetro.common.ui.permissions.Permission;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.checks.AllChecksPassedAction;
import com.mibetro.customerportal.ui.checks.CheckList;
import com.mibetro.customerportal.ui.createwo.CreateWoWizardActionsHelper;
import com.mibetro.customerportal.ui.createwo.ScanTagButtonsHelper;
import com.mibetro.customerportal.ui.createwo.SelectedLocationViewHelper;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;
import com.mibetro.customerportal.ui.createwo.search.IssueSearchResult;
import com.mibetro.customerportal.ui.createwo.search.IssueSearchWoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.search.IssueWrapper;
import com.mibetro.customerportal.ui.createwo.steps.IssueSearchStep;
import com.mibetro.customerportal.ui.createwo.warning.EmergencyTaskCheck;
import com.mibetro.customerportal.ui.locations.BestLocationDataHolder;
import com.mibetro.customerportal.ui.locations.SimpleBestLocationDataSource;
import com.mibetro.customerportal.ui.locations.WorkZone;
import com.mibetro.customerportal.ui.tags.lookup.handler.ReStartCreateWoLookupResultHandler;
import com.mibetro.customerportal.ui.tags.scan.CreateWoScanTagHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * List screen typed by its row item, its online data source and its data holder. The base class
 * drives loading and calls back into the overrides below to build rows, instructions and footers.
 */
public class IssueSearchActivity extends BaseFilteredListActivity<IssueSearchItem,
        IssueSearchActivity.DataSource, IssueSearchActivity.DataHolder> {

    /**
     * Bundle key under which the dismissed flag is saved and restored, so a banner the user
     * dismissed stays hidden after the activity is recreated.
     */
    private static final String STATE_KEY_EMERGENCY_WARNING_DISMISSED = "emergencyWarningDismissed";

    private SelectedLocationViewHelper _selectedLocationViewHelper;
    private CreateWoWizardActionsHelper _wizardActionsHelper;
    private LinearLayoutCompat _highestRelevanceRootView;
    /**
     * Set to true only by the banner's Dismiss button. updateTopFeedback then keeps the banner
     * hidden, and the flag is also handed to every IssueWrapper built for a selection.
     */
    private boolean _isEmergencyWarningDismissedByUser = false;
    /**
     * Read from the launching intent in init. It supplies the wizard data to createDataSource, the
     * wizard config to the footer actions and handleResult for selections, so it must be set
     * before any of those run.
     */
    private IssueSearchStep _wizardStep;
    private ScanTagButtonsHelper _scanTagButtonsHelper;
    /**
     * Built in onFillUI, so it stays null until the first fill unless restoreDataState brings it
     * back. onOkResult checks for null before forwarding a scan result.
     */
    private CreateWoScanTagHandler _scanTagHandler;

    public IssueSearchActivity() {
        super(R.layout.activity_task_search, R.layout.activity_wrapper_list_with_search);
    }

    /**
     * Gathers what the screen knows at the moment of selection: the chosen item, the search
     * field's current text, the work order key from the data holder, the data source's work zone
     * and the dismissed flag. allowModelChoiceList is passed through unchanged.
     */
    private IssueSearchResult createIssueSearchResult(IssueSearchItem selectedIssue, boolean allowModelChoiceList) {
        IssueWrapper issueWrapper = new IssueWrapper(
                selectedIssue,
                ((SearchPatternDataHolder) getDataSource().getUiFilters().getSearchFilter().getDataHolder()).getValue(),
                getDataHolder().getWoKey(),
                getDataSource().getWorkZoneWrapper(),
                _isEmergencyWarningDismissedByUser,
                allowModelChoiceList);

        return new IssueSearchResult(issueWrapper);
    }

    /**
     * Reached through OnSelectItemAction once the emergency check has passed. A single task-asset
     * item goes straight to the wizard step. Model and grouped items go through showSelectAsset
     * with the model choice list allowed. Any other type is only logged, and nothing else happens.
     */
    private void executeSelectItem(IssueSearchItem listItem) {
        switch (listItem.getItemType()) {
            case TASK_ASSET_ITEM:
                executeSelectTaskAssetItem(listItem);
                break;
            case TASK_MODEL_ITEM:
            case GROUPED_TASK_ASSET_ITEM:
                showSelectAsset(listItem, true);
                break;
            default:
                Log.e(TAG, "Unexpected item type: " + listItem.getItemType());
        }
    }

    /**
     * The result is built on the UI thread before the task starts, so the background job only
     * calls handleResult with the loading context and returns the DelegatedUIAction it produces.
     */
    private void executeSelectTaskAssetItem(IssueSearchItem listItem) {
        final IssueSearchResult issueSearchResult = createIssueSearchResult(listItem, true);

        executeTask(new DelegatedUIActionAsyncTask() {
            @Override
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext context) {
                return _wizardStep.handleResult(context, issueSearchResult, false);
            }
        });
    }

    /**
     * Shows the first task-asset result above the list with its own header, a divider and a
     * highlight background. When the data holder has no highlighted item, nothing is added.
     */
    private void fillHighestRelevanceView(DataHolder dataHolder) {
        final IssueSearchItem highestRelevanceItem = dataHolder.getHighestRelevanceItem();

        // Removing the header before checking for an item lets every fill start from no header, so
        // a later search without a task-asset match drops the old one.
        removeListHeaderView(_highestRelevanceRootView);

        if (highestRelevanceItem != null) {
            _highestRelevanceRootView.setDividerDrawable(ContextCompat.getDrawable(
                    this, R.drawable.pin_line_divider));
            _highestRelevanceRootView.setShowDividers(LinearLayoutCompat.SHOW_DIVIDER_MIDDLE);
            // Top padding follows the instruction text. In search mode with results there is an
            // instruction, so the header gets the vertical margin; when getInstructionText returns
            // nothing, the header sits flush at the top.
            _highestRelevanceRootView.setPadding(0, Tools.isEmpty(this, getInstructionText(dataHolder))
                    ? 0 : getResources().getDimensionPixelOffset(R.dimen.activity_header_vertical_margin), 0, 0);

            final TextView highestRelevanceTextView =
                    (TextView) _highestRelevanceRootView.findViewById(R.id.issue_search_highest_relevance_header);
            final View highestRelevanceItemView = _highestRelevanceRootView.findViewById(R.id.issue_list_item_container);
            final TextView moreChoicesTextView =
                    (TextView) _highestRelevanceRootView.findViewById(R.id.issue_search_more_choices_header);

            highestRelevanceTextView.setText(getStringFromResId(R.string.CreateWo_CellTitle_HighestRelevance));
            moreChoicesTextView.setText(getStringFromResId(R.string.CreateWo_CellTitle_MoreChoices));

            // The same binder as ordinary rows is used, so title, subtitle, icon and edit button
            // behave identically for the highlighted item.
            fillItemView(highestRelevanceItemView, highestRelevanceItem);

            highestRelevanceItemView.setBackgroundColor(ContextCompat.getColor(
                    this, R.color.highestRelevanceBackground));

            // Tapping the highlighted row goes through onClick like any list row, so the emergency
            // check runs for it too.
            highestRelevanceItemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void handle() {
                    IssueSearchActivity.this.onClick(highestRelevanceItem);
                }
            });

            addListHeaderView(_highestRelevanceRootView);
        }
    }

    /**
     * The free-form variant is offered only when theme settings allow free-form requests, the same
     * setting that showNoMatchItem requires.
     */
    private LS getEmptySearchResultInstructionText() {
        return getContext().getThemeSettings().isFreeFormRequestsAllowed()
                ? LS.fromResId(R.string.Task_Instruction_TryAnotherSearchOrSubmitFreeForm)
                : LS.fromResId(R.string.Task_Instruction_TryAnotherSearch);
    }

    /**
     * Builds the subtitle from the item type. Example: for a grouped item with subtitle "Lamp" and
     * asset count 4, "{0} {1} ({2} {3})" yields the asset-items label, "Lamp", then the count
     * label and 4 in parentheses.
     */
    private String getItemSubtitle(IssueSearchItem listItem) {
        ThemeSettings themeSettings = getContext().getThemeSettings();

        // No-match rows and the popular-requests list show the raw subtitle without any label or
        // count.
        if (listItem.isNoMatchItem() || getDataSource().isPopularTasksMode(getContext())) {
            return listItem.getSubtitle();
        } else if (IssueSearchItemType.TASK_ASSET_ITEM == listItem.getItemType()) {
            final StringBuilder subtitleTemplateText = new StringBuilder();

            // With full asset paths enabled, the path is placed directly before the subtitle in
            // one string, which then fills the second slot of "{0} {1}" after the asset-item
            // label.
            if (themeSettings.isShowFullAssetPath()) {
                subtitleTemplateText.append(listItem.getAssetPath());
            }
            subtitleTemplateText.append(listItem.getSubtitle());

            return getString(LS.fromFormatString("{0} {1}",
                    LS.fromResId(R.string.CreateWo_CellTitle_AssetItem),
                    subtitleTemplateText.toString()));
        } else if (IssueSearchItemType.GROUPED_TASK_ASSET_ITEM == listItem.getItemType()) {
            return getString(LS.fromFormatString("{0} {1} ({2} {3})",
                    LS.fromResId(R.string.CreateWo_CellTitle_AssetItems),
                    listItem.getSubtitle(),
                    LS.fromResId(R.string.CreateWo_CellTitle_AssetItemsCount),
                    LS.formatInteger(listItem.getAssetCount())));
        } else if (IssueSearchItemType.TASK_MODEL_ITEM == listItem.getItemType()) {
            return getString(LS.fromFormatString("{0} {1} ({2} {3})",
                    LS.fromResId(R.string.CreateWo_CellTitle_AssetModel),
                    listItem.getSubtitle(),
                    LS.fromResId(R.string.CreateWo_CellTitle_AssetItemsCount),
                    LS.formatInteger(listItem.getAssetCount())));
        } else {
            return listItem.getSubtitle();
        }
    }

    /**
     * The no-match footer row needs a non-empty search filter and free-form requests enabled in
     * theme settings.
     */
    private boolean showNoMatchItem() {
        return !getDataSource().isPopularTasksMode(getContext()) && !getDataSource().getUiFilters().isEmpty()
                && getContext().getThemeSettings().isFreeFormRequestsAllowed();
    }

    /**
     * Same background dispatch to the wizard step as a direct task-asset selection.
     * allowModelChoiceList comes from the caller: true from executeSelectItem, false from
     * ShowSelectAssetAction.
     */
    private void showSelectAsset(IssueSearchItem listItem, boolean allowModelChoiceList) {
        final IssueSearchResult issueSearchResult = createIssueSearchResult(listItem, allowModelChoiceList);
        executeTask(new DelegatedUIActionAsyncTask() {
            @Override
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext context) {
                return _wizardStep.handleResult(context, issueSearchResult, false);
            }
        });
    }

    /**
     * Opens the task list screen for the item instead of calling handleResult here, passing the
     * wizard step so that screen can continue the wizard.
     */
    private void showSelectTask(IssueSearchItem listItem) {
        TaskListActivity.show(this, createIssueSearchResult(listItem, true), _wizardStep);
    }

    /**
     * Hides the banner when the wizard is finished, when emergency requests are allowed, or after
     * the user dismissed it. Otherwise it shows the emergency-not-allowed message with a Dismiss
     * button.
     */
    private void updateTopFeedback() {
        WoItemDataHolder wizardData = _wizardStep.getWizardData();

        if (wizardData.getConfig().isWizardFinished() || (getContext().getThemeSettings().canCreateEmergencyRequests())
                || _isEmergencyWarningDismissedByUser) {
            hideTopFeedback();
        } else {
            List<LS> wordingList = new ArrayList<>();
            wordingList.add(LS.fromResId(R.string.CreateWo_DlgMsg_EmergencyNotAllowed));

            WorkZoneWrapper workZoneWrapper = getDataSource().getWorkZoneWrapper();

            // A second line naming the work zone and its service phone is added only when theme
            // settings ask for the property service phone and the zone has a non-empty phone.
            if (getContext().getThemeSettings().isUsePropertyServicePhone()
                    && !Tools.isEmpty(workZoneWrapper.getWorkZone().getServicePhone())) {
                wordingList.add(LS.fromResId(R.string.CreateWo_DlgMsg_EmergencyCallPhone_2,
                        workZoneWrapper.getWorkZone().getDisplayableName(),
                        workZoneWrapper.getWorkZone().getServicePhone()));
            }

            // Example: with both entries, the result is the message, a blank line, then the phone
            // line. With one entry it is the message alone.
            LS wording = LS.join(LS.NEW_LINE_NEW_LINE, wordingList);

            showTopFeedback(wording, new ActivityWithDataSource.TopFeedbackButtonDescriptor(
                    LS.fromResId(R.string.Cmn_DlgBtn_Dismiss), new SafeClickListener() {
                @Override
                public void handle() {
                    hideTopFeedback();
                    // Setting the flag keeps the banner hidden on the next onFillUI and lets
                    // saveDataState persist the choice.
                    _isEmergencyWarningDismissedByUser = true;
                }
            }), null);
        }
    }

    /**
     * The wizard data is cast to IssueSearchWoItemDataHolder, so the step must carry that type.
     * The location permission result is handed to the best-location data source.
     */
    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource(((IssueSearchWoItemDataHolder) _wizardStep.getWizardData()),
                checkPermission(Permission.LOCATION));
    }

    @Override
    public View createItemView(LayoutInflaterWrapper layoutInflaterWrapper) {
        return layoutInflaterWrapper.inflate(R.layout.issue_list_item, null);
    }

    /**
     * The highlighted-item header is inflated once here and refilled on every fill.
     * _wizardActionsHelper comes from init, so init must have run first.
     */
    @Override
    public void createUI() {
        super.createUI();
        _highestRelevanceRootView = (LinearLayoutCompat) getLayoutInflaterWrapper()
                .inflate(R.layout.issue_list_highest_relevance_item, null);
        _wizardActionsHelper.createUi(null);
    }

    /**
     * Binds one row. It is also used for the highlighted header row, so changes here affect both.
     */
    @Override
    public void fillItemView(View itemView, final IssueSearchItem listItem) {
        final ImageView statusImageView = (ImageView) itemView.findViewById(R.id.issue_list_item_icon);
        final TextView titleTextView = (TextView) itemView.findViewById(R.id.issue_list_item_title);
        final TextView subtitleTextView = (TextView) itemView.findViewById(R.id.issue_list_item_subtitle);
        final ImageButton editImageButton = (ImageButton) itemView.findViewById(R.id.issue_list_item_edit);

        titleTextView.setText(listItem.getTitle());
        subtitleTextView.setText(getItemSubtitle(listItem));

        // The icon is shown only when theme settings enable task icons. No-match rows get their
        // own drawable.
        statusImageView.setVisibility(getContext().getThemeSettings().isShowTaskIcon() ? View.VISIBLE : View.GONE);

        final int iconResId;

        if (listItem.isNoMatchItem()) {
            iconResId = R.drawable.ic_services_no_match_blue;
        } else if (listItem.getWonServiceId() != 0) {
            iconResId = R.drawable.ic_services_generic_green;
        } else {
            iconResId = R.drawable.ic_services_generic_green;
        }

        statusImageView.setImageResource(iconResId);

        // The edit button is hidden in popular-requests mode and on the no-match row. Its dialog
        // offers only the entries that apply to the item's counts and type.
        editImageButton.setVisibility(getDataSource().isPopularTasksMode(getContext()) || listItem.isNoMatchItem()
                ? View.GONE : View.VISIBLE);
        editImageButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                final ActionListDialogBuilder<IssueSearchActivity> builder =
                        new ActionListDialogBuilder<>(false);

                builder.setTitle(R.string.CreateWo_DlgTitle_IWantTo);

                // Example: taskCount 3, assetCount 1, a task-asset item gives two entries, select
                // a different task and continue. A grouped item with assetCount 2 gives select
                // item, plus the task entry if taskCount is above 1.
                if (listItem.getTaskCount() > 1) {
                    builder.add(R.string.CreateWo_DlgBtn_SelectDifferentTask, new ShowSelectTaskAction(listItem));
                }
                // Both asset entries first run the emergency check through
                // ShowSelectAssetWithChecksAction. Only their wording depends on whether a single
                // asset is already chosen.
                if (listItem.getAssetCount() > 1) {
                    if (IssueSearchItemType.TASK_ASSET_ITEM == listItem.getItemType()) {
                        builder.add(R.string.CreateWo_DlgBtn_SelectDifferentItem, new ShowSelectAssetWithChecksAction(listItem));
                    } else {
                        builder.add(R.string.CreateWo_DlgBtn_SelectItem, new ShowSelectAssetWithChecksAction(listItem));
                    }
                }
                if (IssueSearchItemType.TASK_ASSET_ITEM == listItem.getItemType()) {
                    // Continuing routes through onClick, so the same emergency check and type
                    // dispatch apply as for a plain tap.
                    builder.add(R.string.CreateWo_DlgBtn_ContinueWithTaskItem, new OnItemClickWrapperAction(listItem));
                }

                builder.showDialogOrAction(IssueSearchActivity.this);
            }
        });
    }

    /**
     * Returns the no-match row built from localized strings when showNoMatchItem allows it, else
     * null so no footer row is added.
     */
    @Override
    public IssueSearchItem getAlwaysFooterItem(DataHolder dataHolder) {
        return showNoMatchItem()
                ? IssueSearchItem.createNoMatchItem(
                getStringFromResId(R.string.Task_CellTitle_NoMatch),
                getStringFromResId(R.string.Task_CellTitle_SubmitFreeFormRequest))
                : null;
    }

    /**
     * Popular mode gives an instruction only if records exist. An empty search gives none. A
     * search without results suggests another search. A search with results asks the user to pick
     * a task or submit free form.
     */
    @Override
    public LS getInstructionText(DataHolder dataHolder) {
        if (getDataSource().isPopularTasksMode(getContext())) {
            return !dataHolder.getRecords().isEmpty() ? LS.fromResId(R.string.Task_Instruction_SelectPopularTaskOrSubmitFreeForm) : null;
        } else if (getDataSource().getUiFilters().isEmpty()) {
            return null;
        } else if (dataHolder.getRecords().isEmpty()) {
            return getEmptySearchResultInstructionText();
        } else {
            return LS.fromResId(R.string.Task_Instruction_SelectTaskOrSubmitFreeForm);
        }
    }

    @Override
    public TitleProvider<? super DataHolder> getTitleProvider() {
        return null;
    }

    /**
     * Reads the wizard step and builds the helpers after the base init. createUI and
     * createDataSource rely on these fields.
     */
    @Override
    public void init(Intent intent) {
        super.init(intent);

        // The key must match the one written by show().
        _wizardStep = IntentHelper.getParcelableExtra(intent, "wizardStep");
        _selectedLocationViewHelper = new SelectedLocationViewHelper(this);
        _wizardActionsHelper = new CreateWoWizardActionsHelper(this);
        _scanTagButtonsHelper = new ScanTagButtonsHelper(this);
    }

    @Override
    public boolean isEndlessScrollEnabled() {
        return false;
    }

    @Override
    public boolean isFooterDividersEnabled() {
        return false;
    }

    @Override
    public boolean isSearchToggleAvailable() {
        return false;
    }

    /**
     * Every tap runs a single emergency check for the item in the current work zone. When it
     * passes, OnSelectItemAction carries the item to executeSelectItem.
     */
    @Override
    public void onClick(final IssueSearchItem listItem) {
        final EmergencyTaskCheck selectedTaskEmergencyCheck =
                new EmergencyTaskCheck(listItem, getDataSource().getWorkZoneWrapper());

        CheckList.startSingleCheck(this, selectedTaskEmergencyCheck, new OnSelectItemAction(listItem));
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);

        _selectedLocationViewHelper.onCreateOptionsMenu(menuBuilder);
        // The scan handler may still be null here if the menu is built before the first fill.
        _scanTagButtonsHelper.onCreateOptionsMenu(menuBuilder, _scanTagHandler);
    }

    /**
     * Order on each fill: banner, highlighted header, a new scan handler for the current work
     * zone, then the wizard footer and its controls.
     */
    @Override
    public void onFillUI(DataHolder dataHolder) {
        super.onFillUI(dataHolder);

        final WorkZoneWrapper workZoneWrapper = getDataSource().getWorkZoneWrapper();

        updateTopFeedback();
        fillHighestRelevanceView(dataHolder);
        // Rebuilt on every fill so the restart handler holds the work zone current at that fill,
        // including one just changed through CHANGE_LOCATION.
        _scanTagHandler = new CreateWoScanTagHandler(RequestCodes.SCAN_TAG_FOR_CREATE_WO,
                new ReStartCreateWoLookupResultHandler(_wizardStep, workZoneWrapper));

        // Removing before adding keeps the footer view attached only once across repeated fills.
        removeNativeListFooterView(_wizardActionsHelper.getNotAttachedContainerView());
        addNativeListFooterView(_wizardActionsHelper.getNotAttachedContainerView());

        // The no-match row counts as a visible result. Example: zero records with free-form
        // allowed and a typed search gives false here, so the footer is told there are results.
        final boolean hasNoVisibleResults = !showNoMatchItem() && dataHolder.getRecords().isEmpty();

        // The load-more listener is passed only when hasMoreItems allows another page; otherwise
        // null goes in its place.
        _wizardActionsHelper.fillUi(_wizardStep.getWizardData().getConfig(),
                !hasNoVisibleResults,
                workZoneWrapper,
                true,
                false,
                getDataHolder().hasMoreItems(getContext()) ? new SafeClickListener() {
                    @Override
                    public void handle() {
                        onLoadNextPage();
                    }
                } : null);
    }

    /**
     * A location change swaps the data source's work zone and reloads the list. A scan result is
     * forwarded only when a handler exists.
     */
    @Override
    public void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);

        if (requestCode == RequestCodes.CHANGE_LOCATION) {
            final WorkZoneWrapper workZoneWrapper = IntentHelper.getParcelableExtra(data, "workZone");

            getDataSource().setWorkZone(workZoneWrapper.getWorkZone());
            loadDataAndUpdateUI();
        } else if (requestCode == RequestCodes.SCAN_TAG_FOR_CREATE_WO && _scanTagHandler != null) {
            _scanTagHandler.handleOnOkResult(this, requestCode, data);
        }
    }

    @Override
    public void onPrepareOptionsMenu(DataHolder dataHolder) {
        super.onPrepareOptionsMenu(dataHolder);

        _selectedLocationViewHelper.onPrepareOptionsMenu(getDataSource().getWorkZoneWrapper(), _wizardStep.getWizardData());
        _scanTagButtonsHelper.onPrepareOptionsMenu(getContext().getThemeSettings().isDrillDownWizardAvailable());
    }

    /**
     * Keys and types must match saveDataState. The scan handler and the dismissed flag are
     * restored after the base state.
     */
    @Override
    public void restoreDataState(BundleReader bundleReader) {
        super.restoreDataState(bundleReader);
        _scanTagHandler = bundleReader.getMibetroParcelable("scanTagHandler");
        _isEmergencyWarningDismissedByUser = bundleReader.getBoolean(STATE_KEY_EMERGENCY_WARNING_DISMISSED);
    }

    /**
     * Persists the scan handler, which may be null, and the dismissed flag, so a recreated screen
     * keeps both.
     */
    @Override
    public void saveDataState(BundleWriter bundleWriter) {
        super.saveDataState(bundleWriter);
        bundleWriter.putMibetroParcelable("scanTagHandler", _scanTagHandler);
        bundleWriter.putBoolean(STATE_KEY_EMERGENCY_WARNING_DISMISSED, _isEmergencyWarningDismissedByUser);
    }

    /**
     * Entry point. It stores the step under "wizardStep", which init reads back.
     */
    public static void show(BaseActivity activity, IssueSearchStep wizardStep) {
        Intent intent = new Intent(activity, IssueSearchActivity.class);

        IntentHelper.putExtra(intent, "wizardStep", wizardStep);
        activity.startActivity(intent);
    }

    /**
     * Holds the list records plus the highlighted item removed from them, the best-location result
     * and the work order key from the last response.
     */
    public static class DataHolder extends BaseOnlineListDataHolder<IssueSearchItem> {
        private IssueSearchItem _highestRelevanceItem;
        private BestLocationDataHolder _bestLocationDataHolder;
        private String _woKey;

        public DataHolder() {
        }

        /**
         * Copy constructor. The item and the location holder go through
         * SerializationUtils.cloneViaParcel, and the key string is assigned directly.
         */
        public DataHolder(DataHolder source) {
            super(source);

            _highestRelevanceItem = SerializationUtils.cloneViaParcel(source._highestRelevanceItem);
            _bestLocationDataHolder = SerializationUtils.cloneViaParcel(source._bestLocationDataHolder);
            _woKey = source._woKey;
        }

        /**
         * Read order after the base fields must mirror writeToParcel: highlighted item, location
         * holder, then key.
         */
        private DataHolder(ParcelReader parcelReader) {
            super(parcelReader);
            _highestRelevanceItem = parcelReader.readMibetroParcelable();
            _bestLocationDataHolder = parcelReader.readMibetroParcelable();
            _woKey = parcelReader.readString();
        }

        public BestLocationDataHolder getBestLocationDataHolder() {
            return _bestLocationDataHolder;
        }

        public IssueSearchItem getHighestRelevanceItem() {
            return _highestRelevanceItem;
        }

        public String getWoKey() {
            return _woKey;
        }

        /**
         * Caps paging at the theme's maximum pages. Example: page size 20 and 45 loaded items give
         * ceil(2.25) = 3 pages fetched; with a maximum of 3, 3 > 3 is false, so no more items.
         */
        public boolean hasMoreItems(BaseContext baseContext) {
            final ThemeSettings themeSettings = baseContext.getThemeSettings();
            final int pageSize = themeSettings.getCreateWoWizardPageSize();

            // Without server-side task paging, the base answer is used and no page cap applies.
            if (!ServerVersionHelper.isTasksPagingSupported(baseContext.getUserData())) {
                return super.hasMoreItems();
            }

            final int numberOfFetchedPages = (int) Math.ceil((double) getNumberOfLoadedItems() / pageSize);

            return super.hasMoreItems() && themeSettings.getCreateWoWizardMaxPages() > numberOfFetchedPages;
        }

        public void setBestLocationDataHolder(BestLocationDataHolder bestLocationDataHolder) {
            _bestLocationDataHolder = bestLocationDataHolder;
        }

        public void setHighestRelevanceItem(IssueSearchItem highestRelevanceItem) {
            _highestRelevanceItem = highestRelevanceItem;
        }

        public void setWoKey(String woKey) {
            _woKey = woKey;
        }

        /**
         * Write order must match the ParcelReader constructor: base fields, highlighted item,
         * location holder, key.
         */
        @Override
        public void writeToParcel(ParcelWriter parcelWriter) {
            super.writeToParcel(parcelWriter);

            parcelWriter.writeMibetroParcelable(_highestRelevanceItem);
            parcelWriter.writeMibetroParcelable(_bestLocationDataHolder);
            parcelWriter.writeString(_woKey);
        }
    }

    /**
     * Builds the server request for the current work zone and key, decides the paging, and splits
     * the highlighted item off the first page of results.
     */
    public static class DataSource extends BaseOnlineListDataSource<IssueSearchItem, BaseIssueSearchListMessage, DataHolder> {
        private WorkZoneWrapper _workZoneWrapper;
        private final String _previousSearchTerm;
        private String _woKey;
        private final SimpleBestLocationDataSource _bestLocationDataSource;

        /**
         * Takes the work zone, previous search term and work order key from the wizard data. A
         * null zone is resolved later in loadDataBeforeList.
         */
        public DataSource(IssueSearchWoItemDataHolder issueSearchWoItemDataHolder,
                          boolean hasLocationPermission) {
            super();

            _workZoneWrapper = issueSearchWoItemDataHolder.getWorkZoneWrapper();
            _previousSearchTerm = issueSearchWoItemDataHolder.getTaskSearchTerm();
            _woKey = issueSearchWoItemDataHolder.getWoKey();
            _bestLocationDataSource = new SimpleBestLocationDataSource();
            _bestLocationDataSource.setHasLocationPermission(hasLocationPermission);
        }

        /**
         * Read order must match writeToParcelBeforeFilter: zone, previous term, key, best-location
         * source.
         */
        @SuppressWarnings("unchecked")
        private DataSource(ParcelReader parcelReader) {
            super(parcelReader);

            _workZoneWrapper = parcelReader.readMibetroParcelable();
            _previousSearchTerm = parcelReader.readString();
            _woKey = parcelReader.readString();
            _bestLocationDataSource = parcelReader.readMibetroParcelable();
        }

        /**
         * Picks the first task-asset item in server order, or null if the list has none.
         */
        private IssueSearchItem findHighestRelevanceItem(List<IssueSearchItem> resultList) {
            for (IssueSearchItem listItem : resultList) {
                if (IssueSearchItemType.TASK_ASSET_ITEM == listItem.getItemType()) {
                    return listItem;
                }
            }

            return null;
        }

        /**
         * Popular mode means no search text entered and theme settings enabled to show popular
         * requests.
         */
        private boolean isPopularTasksMode(BaseContext context) {
            return getUiFilters().isEmpty() && context.getThemeSettings().isShowPopularRequests();
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        /**
         * Popular mode uses property id 0 unless property-specific requests are enabled, in which
         * case it uses the zone's server id. Search mode always uses the zone's server id. Both
         * messages carry the current key.
         */
        @Override
        public BaseIssueSearchListMessage createMessage(BaseContext baseContext) {
            if (isPopularTasksMode(baseContext)) {
                final int propertyId = baseContext.getThemeSettings().isShowPropertySpecificRequests()
                        ? _workZoneWrapper.getWorkZone().getServerId() : 0;

                return new PopularTasksListMessage(propertyId, _woKey);
            } else {
                return new IssuesListMessage(_workZoneWrapper.getWorkZone().getServerId(), _woKey);
            }
        }

        /**
         * Without server paging support, the base filter is used. Search mode asks for a
         * TasksPaginationFilter flagged for a fresh start on force reload or when nothing is
         * loaded yet.
         */
        @Override
        public PaginationFilter createPaginationFilter(DataHolder oldOrNullDataHolder, boolean isForceReload,
                                                       BaseContext baseContext) {
            final int createWoWizardPageSize = baseContext.getThemeSettings().getCreateWoWizardPageSize();

            if (!ServerVersionHelper.isTasksPagingSupported(baseContext.getUserData())) {
                return super.createPaginationFilter(oldOrNullDataHolder, isForceReload, baseContext);
            }

            if (!isPopularTasksMode(baseContext)) {
                return new TasksPaginationFilter(isForceReload
                        || oldOrNullDataHolder.getNumberOfLoadedItems() == 0);

            } else {
                // Popular mode pages by offset. Example: page size 20 with 20 items loaded and no
                // force reload asks for offset 20 and 20 items; a force reload asks for offset 0.
                return new DefaultPaginationFilter(isForceReload
                        ? 0 : oldOrNullDataHolder.getNumberOfLoadedItems(), createWoWizardPageSize);
            }
        }

        /**
         * Creates the search filter and seeds it with the term saved in the wizard data, so the
         * screen opens with that term already entered.
         */
        @Override
        public DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
            final DataFiltersContainer dataFiltersContainer =
                    DataFiltersContainer.createSearch(LS.fromResId(R.string.Greeting_Value_FindService));

            if (!Tools.isEmpty(_previousSearchTerm)) {
                ((SearchPatternDataHolder) dataFiltersContainer.getSearchFilter().getDataHolder())
                        .setValue(_previousSearchTerm);
            }

            return dataFiltersContainer;
        }

        public WorkZoneWrapper getWorkZoneWrapper() {
            return _workZoneWrapper;
        }

        @Override
        public boolean isSearchAlwaysActive() {
            return true;
        }

        /**
         * Loading is skipped with empty filters except in popular mode, so with nothing typed and
         * popular requests off, no request is sent.
         */
        @Override
        public boolean isSkipLoadingWithEmptyFilters(BaseContext baseContext) {
            return !isPopularTasksMode(baseContext);
        }

        /**
         * When no work zone is known, the best-location source is loaded inside the same loading
         * context and wrapped before the list request, so createMessage has a zone to use.
         */
        @Override
        public void loadDataBeforeList(boolean isForceReload,
                                       DataSourceLoadingContext dataSourceLoadingContext) {
            super.loadDataBeforeList(isForceReload, dataSourceLoadingContext);

            if (_workZoneWrapper == null) {
                dataSourceLoadingContext.loadDataSource(_bestLocationDataSource, isForceReload);
                BestLocationDataHolder bestLocationDataHolder = _bestLocationDataSource.getDataHolder();
                _workZoneWrapper = new WorkZoneWrapper(bestLocationDataHolder);
            }
        }

        /**
         * After the base merge, the highlighted item is reset only on a first page. Later pages
         * leave it in place and append to the list.
         */
        @Override
        public void onHandleResponse(DataHolder dataHolder, DataHolder deltaDataHolder,
                                     BaseContext baseContext, BaseIssueSearchListMessage message) {
            super.onHandleResponse(dataHolder, deltaDataHolder, baseContext, message);

            if (message.isFirstPage()) {
                dataHolder.setHighestRelevanceItem(null);

                // Popular mode keeps every record in the list and shows no highlighted header.
                if (!isPopularTasksMode(baseContext)) {
                    // The first task-asset item is moved out of the list and shown separately
                    final List<IssueSearchItem> fullListItems = new ArrayList<>(dataHolder.getRecords());
                    final IssueSearchItem highestRelevanceItem = findHighestRelevanceItem(fullListItems);

                    // Removed from the copy so the highlighted item does not also appear as a
                    // normal row. When none is found, the highlighted item is stored as null.
                    fullListItems.remove(highestRelevanceItem);

                    dataHolder.setRecords(fullListItems);
                    dataHolder.setHighestRelevanceItem(highestRelevanceItem);
                }
            }

            // The key returned by the server is kept in both the holder and the source, so
            // createMessage sends it with the next request.
            dataHolder.setBestLocationDataHolder(_bestLocationDataSource.getDataHolder());
            dataHolder.setWoKey(message.getWoKey());
            _woKey = message.getWoKey();
        }

        /**
         * Wraps the new zone together with the previous wrapper, and the next load uses it.
         */
        public void setWorkZone(WorkZone workZone) {
            _workZoneWrapper = new WorkZoneWrapper(_workZoneWrapper, workZone);
        }

        /**
         * Field order must match the private ParcelReader constructor.
         */
        @Override
        public void writeToParcelBeforeFilter(ParcelWriter parcelWriter) {
            super.writeToParcelBeforeFilter(parcelWriter);

            parcelWriter.writeMibetroParcelable(_workZoneWrapper);
            parcelWriter.writeString(_previousSearchTerm);
            parcelWriter.writeString(_woKey);
            parcelWriter.writeMibetroParcelable(_bestLocationDataSource);
        }
    }

    /**
     * Dialog entry for continuing with a task-asset item. It goes through onClick, so the
     * emergency check still runs.
     */
    public static class OnItemClickWrapperAction extends BaseIssueSearchItemAction {
        public OnItemClickWrapperAction(IssueSearchItem listItem) {
            super(listItem);
        }

        public OnItemClickWrapperAction(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public void onAction(IssueSearchActivity baseFilteredListActivity) {
            baseFilteredListActivity.onClick(_issueSearchItem);
        }
    }

    /**
     * Runs once all checks pass and continues with executeSelectItem. The item is written after
     * the base fields, matching the reading constructor.
     */
    public static class OnSelectItemAction extends AllChecksPassedAction<IssueSearchActivity> {
        private final IssueSearchItem _listItem;

        public OnSelectItemAction(IssueSearchItem listItem) {
            this._listItem = listItem;
        }

        public OnSelectItemAction(ParcelReader parcelReader) {
            super(parcelReader);

            _listItem = parcelReader.readMibetroParcelable();
        }

        @Override
        public void onAction(IssueSearchActivity baseActivity, CheckList<IssueSearchActivity> checkList) {
            baseActivity.executeSelectItem(_listItem);
        }

        @Override
        public void writeToParcel(ParcelWriter parcelWriter) {
            super.writeToParcel(parcelWriter);

            parcelWriter.writeMibetroParcelable(_listItem);
        }
    }

    /**
     * Continuation after the emergency check from the edit dialog. It opens asset selection with
     * the model choice list disallowed.
     */
    public static class ShowSelectAssetAction extends AllChecksPassedAction<IssueSearchActivity> {
        private final IssueSearchItem _issueSearchItem;

        public ShowSelectAssetAction(IssueSearchItem listItem) {
            this._issueSearchItem = listItem;
        }

        public ShowSelectAssetAction(ParcelReader parcelReader) {
            super(parcelReader);

            this._issueSearchItem = parcelReader.readMibetroParcelable();
        }

        @Override
        public void onAction(IssueSearchActivity baseActivity, CheckList<IssueSearchActivity> checkList) {
            baseActivity.showSelectAsset(_issueSearchItem, false);
        }

        @Override
        public void writeToParcel(ParcelWriter parcelWriter) {
            super.writeToParcel(parcelWriter);

            parcelWriter.writeMibetroParcelable(_issueSearchItem);
        }
    }

    /**
     * Dialog entry that first runs the emergency check for the item in the current work zone, then
     * continues with ShowSelectAssetAction.
     */
    public static class ShowSelectAssetWithChecksAction extends BaseIssueSearchItemAction {
        public ShowSelectAssetWithChecksAction(IssueSearchItem listItem) {
            super(listItem);
        }

        public ShowSelectAssetWithChecksAction(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public void onAction(IssueSearchActivity baseFilteredListActivity) {
            final EmergencyTaskCheck selectedTaskEmergencyCheck =
                    new EmergencyTaskCheck(_issueSearchItem, baseFilteredListActivity.getDataSource().getWorkZoneWrapper());

            CheckList.startSingleCheck(baseFilteredListActivity, selectedTaskEmergencyCheck,
                    new ShowSelectAssetAction(_issueSearchItem));
        }
    }

    /**
     * Dialog entry that opens the task list screen directly, without an emergency check.
     */
    public static class ShowSelectTaskAction extends BaseIssueSearchItemAction {
        public ShowSelectTaskAction(IssueSearchItem listItem) {
            super(listItem);
        }

        public ShowSelectTaskAction(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public void onAction(IssueSearchActivity baseFilteredListActivity) {
            baseFilteredListActivity.showSelectTask(_issueSearchItem);
        }
    }

    /**
     * Shared base for dialog actions carrying one item. Subclasses rely on this writing the item
     * after the base fields and on the reading constructor reading it back in that order.
     */
    public abstract static class BaseIssueSearchItemAction extends SimpleActivityAction<IssueSearchActivity> {
        protected final IssueSearchItem _issueSearchItem;

        public BaseIssueSearchItemAction(IssueSearchItem listItem) {
            _issueSearchItem = listItem;
        }

        public BaseIssueSearchItemAction(ParcelReader parcelReader) {
            super(parcelReader);

            _issueSearchItem = parcelReader.readMibetroParcelable();
        }

        @Override
        public void writeToParcel(ParcelWriter parcelWriter) {
            super.writeToParcel(parcelWriter);

            parcelWriter.writeMibetroParcelable(_issueSearchItem);
        }
    }
}
