/*
 * Lets the user walk an asset hierarchy one level at a time inside a work zone and pick a task,
 * unit or item for a new work order. DataSource keeps the current position and fetches each level
 * from the server, skipping levels that hold a single item. DataHolder carries that level's lists
 * to the screen, and UIDataHolder keeps whether the emergency warning was dismissed. Each
 * navigation step applies the selection to a parcel clone of the data source, loads it in the
 * background, and installs it only if the result is usable. Choosing a task hands an
 * AssetDrillDownResult to the wizard step's handler, and Back climbs to the previous parent.
 */
package com.mibetro.customerportal.ui.createwo.drilldown;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.CompositeTitle;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.DataSourceTask;
import com.mibetro.common.ui.datasources.DefaultDataSourceLoader;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.common.ui.permissions.Permission;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.checks.AllChecksPassedAction;
import com.mibetro.customerportal.ui.checks.CheckList;
import com.mibetro.customerportal.ui.controls.CategoriesAdapter;
import com.mibetro.customerportal.ui.controls.LabelValueLayout;
import com.mibetro.customerportal.ui.createwo.CreateWoWizard;
import com.mibetro.customerportal.ui.createwo.CreateWoWizardActionsHelper;
import com.mibetro.customerportal.ui.createwo.ScanTagButtonsHelper;
import com.mibetro.customerportal.ui.createwo.SelectedLocationViewHelper;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;
import com.mibetro.customerportal.ui.createwo.steps.AssetDrillDownStep;
import com.mibetro.customerportal.ui.createwo.warning.EmergencyTaskCheck;
import com.mibetro.customerportal.ui.createwo.warning.OfflineAssetCheck;
import com.mibetro.customerportal.ui.createwo.warning.OfflineCurrentAssetCheck;
import com.mibetro.customerportal.ui.locations.SimpleBestLocationDataSource;
import com.mibetro.customerportal.ui.locations.WorkZone;
import com.mibetro.customerportal.ui.tags.lookup.handler.ReStartCreateWoLookupResultHandler;
import com.mibetro.customerportal.ui.tags.scan.CreateWoScanTagHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen of the create work order wizard, started through show() with the AssetDrillDownStep that
 * provides both the wizard data and the handler for the final result.
 */
public class AssetDrillDownActivity extends ActivityWithDataHolder<AssetDrillDownActivity.UIDataHolder, AssetDrillDownActivity.DataHolder, AssetDrillDownActivity.DataSource> {


    /**
     * Bundle keys used by saveDataState and restoreDataState for the list scroll position, the
     * category adapter state and the auto-selection flag.
     */
    private static final String STATE_KEY_CATEGORIES_LIST = "categoriesListState";
    private static final String STATE_KEY_CATEGORIES_ADAPTER = "collapsedCategoriesIds";
    private static final String STATE_KEY_TASK_AUTO_SELECTED = "isTaskAutoSelected";

    /**
     * Intent extra holding the AssetDrillDownStep; it is written by show() and read back both in
     * init and in DataHolder.createDataHolder.
     */
    private static final String INTENT_WIZARD_STEP = "wizardStep";

    /**
     * Fixed ids handed to each Category, so a category keeps the same identity across refills and
     * across saved adapter state.
     */
    private static final int TASKS_CATEGORY_ID = 1;
    private static final int UNITS_CATEGORY_ID = 2;
    private static final int ASSETS_CATEGORY_ID = 3;

    /**
     * Cap on the number of parent levels offered in the edit-selection dialog; see
     * getLimitedParentsWithNormalizedLevel.
     */
    private static final int MAX_PARENTS_IN_DIALOG = 5;

    /**
     * Set once the only task of a level has been picked automatically, so later refills of the
     * same level do not pick it again; onCurrentAssetChanged clears it for each new level, and it
     * is carried across activity recreation and saved state.
     */
    private boolean _isTaskAutoSelected = false;

    /**
     * Rebuilt on every onFillUIImpl and persisted in the bundle; it stays null until the first
     * fill or restore, which is why onOkResult checks it.
     */
    private CreateWoScanTagHandler _scanTagHandler;
    private CreateWoWizardActionsHelper _wizardActionsHelper;
    private ScanTagButtonsHelper _scanTagButtonsHelper;
    private AssetDrillDownStep _wizardStep;
    private CategoriesAdapter _categoriesAdapter;
    private AssetAdapter _assetsAdapter;
    private TaskAdapter _tasksAdapter;
    private UnitAdapter _unitsAdapter;
    private RecyclerView.LayoutManager _categoriesLayoutManager;
    private RecyclerView _recycler;
    private TextView _instruction;
    private LabelValueLayout _currentSelection;
    private LinearLayoutCompat _scrollContainer;
    private FrameLayout _scrollView;

    /**
     * Pending states read in restoreDataState that have not yet been applied; onFillUIImpl applies
     * each one once and then clears it.
     */
    private CategoriesAdapter.SavedState _categoriesAdapterState;
    private Parcelable _categoriesListState;

    /**
     * Puts the wizard step into the intent under INTENT_WIZARD_STEP, where init and
     * DataHolder.createDataHolder both expect to find it.
     */
    public static void show(BaseActivity activity, AssetDrillDownStep wizardData) {
        final Intent intent = new Intent(activity, AssetDrillDownActivity.class);
        IntentHelper.putExtra(intent, INTENT_WIZARD_STEP, wizardData);
        activity.startActivity(intent);
    }

    /**
     * Keeps the auto-selection flag when the activity is replaced, so a level whose single task
     * was already chosen does not choose it a second time.
     */
    @Override
    public void copyStateFromPreviousActivity(BaseActivity currentState) {
        super.copyStateFromPreviousActivity(currentState);
        AssetDrillDownActivity activity = (AssetDrillDownActivity) currentState;
        _isTaskAutoSelected = activity._isTaskAutoSelected;
    }

    /**
     * Relies on init having already read _wizardStep. The wizard data is cast to
     * DrillDownWoItemDataHolder, and the location permission state is passed to the best-location
     * lookup.
     */
    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource((DrillDownWoItemDataHolder) _wizardStep.getWizardData(), checkPermission(Permission.LOCATION));
    }

    /**
     * Builds the views and a separate adapter for each category type; the categories recycler
     * lists the categories and reuses these adapters across fills.
     */
    @Override
    public void createUI() {
        setContentView(R.layout.activity_asset_drill_down);

        _categoriesAdapter = new CategoriesAdapter(true);
        _assetsAdapter = new AssetAdapter(this, getContext());
        _tasksAdapter = new TaskAdapter(this, getContext());
        _unitsAdapter = new UnitAdapter(this, getContext());
        _categoriesLayoutManager = new LinearLayoutManager(this);

        _scrollView = findViewById(R.id.scroll_view);
        _scrollContainer = findViewById(R.id.asset_drill_down_scroll_container);

        _recycler = findViewById(R.id.asset_drill_down_categories_recycler);
        _recycler.setLayoutManager(_categoriesLayoutManager);
        // Nested scrolling is turned off so the recycler does not scroll by itself and the
        // surrounding scroll view moves the whole page.
        _recycler.setNestedScrollingEnabled(false);
        _recycler.setItemAnimator(null);
        _recycler.setAdapter(_categoriesAdapter);

        _instruction = findViewById(R.id.asset_drill_down_instruction);
        _currentSelection = findViewById(R.id.asset_drill_down_current_selection);
        _currentSelection.getValueView().setMaxLines(1);
        _currentSelection.getValueView().setEllipsize(TextUtils.TruncateAt.END);


        // _wizardActionsHelper is created in init, so init has to run before createUI.
        _wizardActionsHelper.createUi(
                (ViewGroup) findViewById(R.id.asset_drill_down_action_buttons_container));
    }

    /**
     * Left empty because no field on this screen is edited; the one UI flag, the emergency
     * dismissal, is set directly by the top-feedback button.
     */
    @Override
    public void fillDataHolder(UIDataHolder dataHolder) {

    }

    /**
     * The title without data shows the combined task-or-item prompt; once data is loaded the title
     * follows the same rule as getInstructionTextResId.
     */
    @Override
    public TitleProvider<DataHolder> getTitleProvider() {
        return new TitleProvider<DataHolder>() {
            @Override
            public CompositeTitle getScreenTitle(MibetroContext context) {
                return new CompositeTitle(LS.fromResId(R.string.CreateWo_ScrTitle_SelectTaskOrItem));
            }

            @Override
            public CompositeTitle getScreenTitle(MibetroContext context,
                                                 DataHolder dataHolder) {
                final int titleResId;
                // Both kinds present gives the combined title. Otherwise assets decide: a level
                // with assets only gets the item title, and a level with only units, or only
                // tasks, falls to the task title.
                if ((dataHolder.hasAssets() || dataHolder.hasUnits()) && dataHolder.hasTasks()) {
                    titleResId = R.string.CreateWo_ScrTitle_SelectTaskOrItem;
                } else {
                    titleResId = dataHolder.hasAssets() ? R.string.CreateWo_ScrTitle_SelectItem : R.string.CreateWo_ScrTitle_SelectTask;
                }
                return new CompositeTitle(LS.fromResId(titleResId));
            }
        };
    }

    /**
     * Reads the wizard step before the data source or UI are created, because both depend on it.
     */
    @Override
    public void init(Intent intent) {
        super.init(intent);
        setSwipeRefreshEnabled(true);
        _wizardStep = (AssetDrillDownStep) IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_STEP);
        _wizardActionsHelper = new CreateWoWizardActionsHelper(this);
        _scanTagButtonsHelper = new ScanTagButtonsHelper(this);
    }

    /**
     * Before the data has loaded, Back behaves as usual. While a load runs the press is swallowed
     * so that navigations do not overlap. After that it climbs to the previous parent asset, and
     * only at the top does it leave the screen.
     */
    @Override
    public boolean onBackPressedImpl() {
        if (getDataSource() == null || !getDataSource().isLoaded()) {
            return super.onBackPressedImpl();
        }

        if (getDataSource().isInProgress()) {
            return true;
        }

        ParentAsset previousAsset = getDataSource().getPreviousAsset();
        if (previousAsset != null) {
            onSelectParentAsset(previousAsset);
            return true;
        } else {
            return super.onBackPressedImpl();
        }
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menu) {
        super.onCreateOptionsMenu(menu);
        _scanTagButtonsHelper.onCreateOptionsMenu(menu, _scanTagHandler);
    }

    /**
     * Fills the screen from one loaded level: categories, instruction text, current selection row,
     * scan handler and wizard buttons, then possibly an offline warning or automatic task
     * selection.
     */
    @Override
    public void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);

        updateTopFeedback(getDataHolder(), uiDataHolder);

        final WoItemDataHolder woItemDataHolder = (WoItemDataHolder) _wizardStep.getWizardData();
        final WorkZoneWrapper workZoneWrapper = getDataSource().getWorkZoneWrapper();

        final List<Category<?>> categories = getCategories(dataHolder);
        _categoriesAdapter.submitList(categories);
        // Saved adapter and scroll state are applied only after submitList, so the restored
        // collapse and scroll data land on the new list; clearing them afterwards stops later
        // fills from jumping back.
        if (_categoriesAdapterState != null) {
            _categoriesAdapter.restoreState(_categoriesAdapterState);
            _categoriesAdapterState = null;
        }
        if (_categoriesListState != null) {
            _categoriesLayoutManager.onRestoreInstanceState(_categoriesListState);
            _categoriesListState = null;
        }

        String instructionText = getStringFromResId(getInstructionTextResId(dataHolder));
        _instruction.setText(instructionText);
        _instruction.setVisibility(Tools.isEmpty(instructionText) ? View.GONE : View.VISIBLE);

        Drawable workZoneIcon = null;
        // A pin icon with 4 dp padding marks the current selection when it is the work zone's own
        // asset; any other asset shows no icon and no padding.
        if (dataHolder.isCurrentAssetWorkZone()) {
            workZoneIcon = ContextCompat.getDrawable(this, R.drawable.ic_pin_small);
        }
        _currentSelection.getValueView().setCompoundDrawablesRelativeWithIntrinsicBounds(workZoneIcon, null, null, null);
        _currentSelection.getValueView().setCompoundDrawablePadding(dataHolder.isCurrentAssetWorkZone() ? Tools.dp2px(this, 4) : 0);
        _currentSelection.getLabelView().setText(getStringFromResId(R.string.CreateWo_CellTitle_CurrentSelection));
        _currentSelection.getValueView().setText(getString(dataHolder.getCurrentAsset().getAssetName()));

        // The work zone can be changed only while the wizard is unfinished and the theme settings
        // allow it.
        boolean canEditSelection = !woItemDataHolder.getConfig().isWizardFinished() && workZoneWrapper.canChangeWorkZone(getContext().getThemeSettings());
        SafeClickListener currentSelectionEditBtnClickListener = null;
        // The edit button stays active for any asset below the work zone, and opens the parent
        // picker there. On the work zone asset it is active only when canEditSelection holds, and
        // then it starts the change-location flow. A null listener otherwise removes the edit
        // action.
        if (!dataHolder.isCurrentAssetWorkZone() || canEditSelection) {
            currentSelectionEditBtnClickListener = new SafeClickListener() {
                @Override
                public void handle() {
                    if (dataHolder.isCurrentAssetWorkZone()) {
                        SelectedLocationViewHelper.startChangeLocationAction(AssetDrillDownActivity.this, workZoneWrapper, false);
                    } else {
                        showDialog(PersistentPickListDialog.createDialog(R.string.CreateWo_DlgTitle_EditSelection, getLimitedParentsWithNormalizedLevel(), new OnSelectParentAsset()));
                    }
                }
            };
        }
        _currentSelection.setEditBtnClickListener(currentSelectionEditBtnClickListener);

        // An empty level hides the recycler. With more than one category the plain divider is
        // used, and with one or none the padded one.
        _recycler.setVisibility(categories.size() > 0 ? View.VISIBLE : View.GONE);
        _scrollContainer.setDividerDrawable(
                ContextCompat.getDrawable(this, categories.size() > 1 ? R.drawable.pin_line_divider : R.drawable.pin_line_divider_padded)
        );

        // Tag scans made from this screen restart the create work order flow with the current
        // wizard step and work zone.
        _scanTagHandler = new CreateWoScanTagHandler(RequestCodes.SCAN_TAG_FOR_CREATE_WO, new ReStartCreateWoLookupResultHandler(_wizardStep, workZoneWrapper));
        _wizardActionsHelper.fillUi((CreateWoWizard.Config) woItemDataHolder.getConfig(), false, workZoneWrapper, dataHolder.isStartOrFirstLoadedAsset(), true, null);

        // Only on the first persistent fill, and only for an offline start level that has no
        // assets or units. Returning here skips auto-selection, so the user sees the warning
        // before any task is chosen.
        if (isFirstFillUIPersistent() && showOfflineAssetWaningOnStart()) {
            warning(R.string.CreateWo_DlgMsg_OfflineAsset);
            return;
        }

        // Auto-selection needs the current asset to allow it and must not have run yet for this
        // level. It also needs exactly one task, no assets or units, and no hidden default task.
        if (!getDataHolder().getCurrentAsset().isAutoSelectSingleTask() || _isTaskAutoSelected) {
            return;
        }
        if (dataHolder.getTasks().size() == 1 && !dataHolder.hasAssets() && !dataHolder.hasUnits() && !getDataHolder().isDefaultTaskHidden()) {
            _isTaskAutoSelected = true;
            onSelectTask(dataHolder.getTasks().get(0));
        }
    }

    /**
     * A confirmed location change stores the new work zone, which flags the start asset for
     * reloading, and then reloads. Scan results go to the scan handler when one exists.
     */
    @Override
    public void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);
        if (requestCode == RequestCodes.CHANGE_LOCATION) {
            final WorkZoneWrapper workZoneWrapper = (WorkZoneWrapper) IntentHelper.getParcelableExtra(data, "workZone");
            getDataSource().setWorkZone(workZoneWrapper.getWorkZone());

            loadDataAndUpdateUI();
        } else if (requestCode == RequestCodes.SCAN_TAG_FOR_CREATE_WO) {
            if (_scanTagHandler != null) {
                _scanTagHandler.handleOnOkResult(this, requestCode, data);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(DataHolder dataHolder) {
        super.onPrepareOptionsMenu(dataHolder);
        _scanTagButtonsHelper.onPrepareOptionsMenu(dataHolder.isStartOrFirstLoadedAsset());
    }

    /**
     * The selection runs through an offline-asset check first; OnSelectAssetAction performs it
     * only after the check passes.
     */
    public void onSelectAsset(final Asset asset) {
        CheckList.startSingleCheck(this, new OfflineAssetCheck<AssetDrillDownActivity>(asset), new OnSelectAssetAction(asset));
    }

    /**
     * The selection is applied to the clone, not to the data source in use; onCurrentAssetChanged
     * installs the clone only after its load succeeds.
     */
    private void executeSelectAsset(Asset asset) {
        DataSource oldDataSource = getDataSource();
        DataSource dataSource = SerializationUtils.cloneViaParcel(oldDataSource);
        dataSource.onSelectAsset(asset, false);
        onCurrentAssetChanged(dataSource);
    }

    /**
     * Chosen task goes through the emergency check, and sometimes the offline check too, before
     * OnSelectTaskAction ends the step.
     */
    public void onSelectTask(final Task task) {
        CheckList<AssetDrillDownActivity> checkList = new CheckList<>(new OnSelectTaskAction(task));
        checkList.addCheck(new EmergencyTaskCheck<AssetDrillDownActivity>(task, getDataSource().getWorkZoneWrapper()));
        // The offline check on the current asset is added only for a tasks-only level, and is
        // skipped when showOfflineAssetWaningOnStart holds, the case in which onFillUIImpl already
        // raises that warning.
        if (!getDataHolder().hasAssets() && !getDataHolder().hasUnits() && !showOfflineAssetWaningOnStart()) {
            checkList.addCheck(new OfflineCurrentAssetCheck<AssetDrillDownActivity>(getDataHolder().getCurrentAsset()));
        }
        checkList.startChecks(this);
    }

    /**
     * In the background it packs the current asset, task, work zone and dismissal flag into an
     * AssetDrillDownResult, and lets the wizard step's handler return the UI action to run next.
     */
    private void executeSelectTask(final Task task) {
        executeTask(new DelegatedUIActionAsyncTask() {
            @Override
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                AssetDrillDownResult result = new AssetDrillDownResult(getDataHolder().getCurrentAsset(), task, getDataSource().getWorkZoneWrapper(), getUiDataHolder().isEmergencyWarningDismissedByUser());
                return _wizardStep.getHandler().handleResult(loadingContext, result, false);
            }
        });
    }

    /**
     * Units carry their own parent chain, which is passed on so the data source can place the unit
     * in the hierarchy.
     */
    public void onSelectUnit(Asset asset, List<ParentAsset> parentAssets) {
        CheckList.startSingleCheck(this, new OfflineAssetCheck<AssetDrillDownActivity>(asset), new OnSelectUnitAction(asset, parentAssets));
    }

    /**
     * Same clone-then-load pattern as executeSelectAsset, but it applies the unit with its parent
     * list.
     */
    private void executeSelectUnit(Asset asset, List<ParentAsset> parentAssets) {
        DataSource oldDataSource = getDataSource();
        DataSource dataSource = SerializationUtils.cloneViaParcel(oldDataSource);
        dataSource.onSelectUnit(asset, parentAssets);
        onCurrentAssetChanged(dataSource);
    }

    /**
     * The list and adapter states are kept as pending values because the views are filled later;
     * onFillUIImpl applies them.
     */
    @Override
    public void restoreDataState(BundleReader bundle) {
        super.restoreDataState(bundle);
        _scanTagHandler = bundle.getMibetroParcelable("scanTagHandler");
        _categoriesListState = bundle.getParcelable(STATE_KEY_CATEGORIES_LIST);
        _categoriesAdapterState = bundle.getMibetroParcelable(STATE_KEY_CATEGORIES_ADAPTER);
        _isTaskAutoSelected = bundle.getBoolean(STATE_KEY_TASK_AUTO_SELECTED);
    }

    /**
     * Saves the scan handler, list and adapter state, and the auto-selection flag under the keys
     * read by restoreDataState.
     */
    @Override
    public void saveDataState(BundleWriter bundle) {
        super.saveDataState(bundle);
        bundle.putMibetroParcelable("scanTagHandler", _scanTagHandler);
        // When a restored state has not been applied yet, it is saved again instead of the live
        // layout state, which would not yet reflect it.
        Parcelable categoriesListState = _categoriesListState;
        if (categoriesListState == null) {
            categoriesListState = _categoriesLayoutManager.onSaveInstanceState();
        }
        bundle.putParcelable(STATE_KEY_CATEGORIES_LIST, categoriesListState);
        CategoriesAdapter.SavedState categoriesAdapterState = _categoriesAdapterState;
        if (categoriesAdapterState == null) {
            categoriesAdapterState = _categoriesAdapter.saveState();
        }
        bundle.putMibetroParcelable(STATE_KEY_CATEGORIES_ADAPTER, categoriesAdapterState);
        bundle.putBoolean(STATE_KEY_TASK_AUTO_SELECTED, _isTaskAutoSelected);
    }

    /**
     * Nothing to save: the screen has no save action (see shouldShowSaveMenuItem), and the result
     * leaves through the wizard handler.
     */
    @Override
    public void saveImpl(UIDataHolder uiDataHolder) {
    }

    @Override
    public boolean shouldShowSaveMenuItem() {
        return false;
    }

    /**
     * True for a tasks-only level that is the start or first loaded asset and whose current asset
     * is not online.
     */
    private boolean showOfflineAssetWaningOnStart() {
        return !getDataHolder().hasAssets() && !getDataHolder().hasUnits() && getDataHolder().isStartOrFirstLoadedAsset() && !getDataHolder().getCurrentAsset().isOnline();
    }

    /**
     * The emergency notice shows while the wizard is unfinished, the theme forbids emergency
     * requests and the user has not dismissed it; in every other case the banner is hidden.
     */
    @Override
    public void updateTopFeedback(final DataHolder dataHolder, final UIDataHolder uiDataHolder) {
        WoItemDataHolder woItemDataHolder = (WoItemDataHolder) _wizardStep.getWizardData();
        if (!woItemDataHolder.getConfig().isWizardFinished() &&
                !getContext().getThemeSettings().canCreateEmergencyRequests() && !uiDataHolder.isEmergencyWarningDismissedByUser()) {

            List<LS> topFeedbackMessages = new ArrayList<>();
            topFeedbackMessages.add(LS.fromResId(R.string.CreateWo_DlgMsg_EmergencyNotAllowed));

            final WorkZoneWrapper workZoneWrapper = getDataSource().getWorkZoneWrapper();
            // The property service phone is added as a second message only when the theme enables
            // it and the work zone has a non-empty number.
            if (getContext().getThemeSettings().isUsePropertyServicePhone() &&
                    !Tools.isEmpty(workZoneWrapper.getWorkZone().getServicePhone())) {
                topFeedbackMessages.add(LS.fromResId(R.string.CreateWo_DlgMsg_EmergencyCallPhone_2,
                        workZoneWrapper.getWorkZone().getDisplayableName(),
                        workZoneWrapper.getWorkZone().getServicePhone()));
            }

            // Messages are joined by the blank-line separator. Dismissing hides the banner and
            // records the choice in the UI holder, so the next updateTopFeedback keeps it hidden.
            showTopFeedback(LS.join(LS.NEW_LINE_NEW_LINE, topFeedbackMessages), new ActivityWithDataSource.TopFeedbackButtonDescriptor(LS.fromResId(R.string.Cmn_DlgBtn_Dismiss), new SafeClickListener() {
                @Override
                public void handle() {
                    hideTopFeedback();
                    uiDataHolder.setEmergencyWarningDismissedByUser(true);
                }
            }), null);
        } else {
            hideTopFeedback();
        }
    }

    /**
     * Builds up to three categories in a fixed order: tasks, then units, then items. Each one is
     * added only when its list is non-empty and is fed through its own adapter.
     */
    private List<Category<?>> getCategories(DataHolder dataHolder) {
        List<Category<?>> categories = new ArrayList<>();
        if (dataHolder.hasTasks()) {
            // For tasks, the fifth argument is true only when there are no assets or units. The
            // sixth is true only when there is more than one task and assets or units also exist;
            // for example, 3 tasks with 2 items gives false, true.
            Category<Task> tasksCategory = new Category<Task>(
                    TASKS_CATEGORY_ID,
                    getStringFromResId(R.string.CreateWo_CellTitle_Tasks),
                    _tasksAdapter,
                    true,
                    !dataHolder.hasAssets() && !dataHolder.hasUnits(),
                    dataHolder.getTasks().size() > 1 && (dataHolder.hasAssets() || dataHolder.hasUnits())
            );
            tasksCategory.getAdapter().submitList(dataHolder.getTasks());

            categories.add(tasksCategory);
        }
        if (dataHolder.hasUnits()) {
            Category<Asset> unitsCategory = new Category<>(UNITS_CATEGORY_ID, getStringFromResId(R.string.CreateWo_CellTitle_Units), _unitsAdapter, true, false, dataHolder.getUnits().size() > 1);
            unitsCategory.getAdapter().submitList(dataHolder.getUnits());
            categories.add(unitsCategory);
        }
        if (dataHolder.hasAssets()) {
            // Items pass false, a fifth flag that is true only when tasks and units are both
            // absent, and false.
            Category<Asset> assetsCategory = new Category<>(ASSETS_CATEGORY_ID, getStringFromResId(R.string.CreateWo_CellTitle_Items), _assetsAdapter, false, !dataHolder.hasTasks() && !dataHolder.hasUnits(), false);
            assetsCategory.getAdapter().submitList(dataHolder.getAssets());
            categories.add(assetsCategory);
        }
        return categories;
    }

    /**
     * Same three-way choice as the loaded title, so the title and instruction always describe the
     * same case.
     */
    private int getInstructionTextResId(DataHolder dataHolder) {
        if ((dataHolder.hasAssets() || dataHolder.hasUnits()) && dataHolder.hasTasks()) {
            return R.string.CreateWo_Value_SelectTaskOrItemInstructions;
        } else {
            return dataHolder.hasAssets() ? R.string.CreateWo_Value_SelectItemInstructions : R.string.CreateWo_Value_SelectTaskInstructions;
        }
    }

    /**
     * Inaccessible parents only raise a warning and leave the position as it is; accessible ones
     * are loaded through the same clone-then-load path as the other selections.
     */
    private void onSelectParentAsset(final ParentAsset parentAsset) {
        if (!parentAsset.isAccessible()) {
            warning(R.string.CreateWo_DlgMsg_AssetNotAccessible);
            return;
        }

        DataSource oldDataSource = getDataSource();
        DataSource dataSource = SerializationUtils.cloneViaParcel(oldDataSource);
        dataSource.onSelectParentAsset(parentAsset);
        onCurrentAssetChanged(dataSource);
    }

    /**
     * Loads the prepared data source in the background and hands the result back to whichever
     * activity instance is current when the task completes.
     */
    private void onCurrentAssetChanged(DataSource dataSource) {
        executeTask(new DataSourceTask<AssetDrillDownActivity, DataSource>(dataSource, new DefaultDataSourceLoader(true)) {
            @Override
            public void handleResult(DataSource loadDataSource, AssetDrillDownActivity activity) {
                // A level with its default task hidden and no assets is rejected: an error dialog
                // appears and the previous data source stays in place.
                if (loadDataSource.getDataHolder().isDefaultTaskHidden() && loadDataSource.getDataHolder().getAssets().isEmpty()) {
                    activity.showDialog(PersistentAlertDialog.dismissDialog(LS.fromResId(R.string.Cmn_DlgTitle_Error), LS.fromResId(R.string.CreateWo_DlgMsg_MissingTasks)));
                    return;
                }
                // For an accepted level the page scrolls to the top, categories are expanded
                // again, and auto-selection is re-armed before the new source is installed and the
                // screen refilled.
                activity._scrollView.scrollTo(0, 0);

                activity._categoriesAdapter.resetCollapsed();
                activity._isTaskAutoSelected = false;
                activity.setDataSource(loadDataSource);
                activity.onFillUI();
            }
        });
    }

    /**
     * Keeps only the last MAX_PARENTS_IN_DIALOG parents and renumbers their levels from 1. For 8
     * parents, entries 3 to 7 remain with levels 1 to 5; with 5 or fewer the list and its levels
     * stay as they are.
     */
    private List<ParentAsset> getLimitedParentsWithNormalizedLevel() {
        List<ParentAsset> parentsList = getDataHolder().getCurrentAsset().getParents();
        if (parentsList.size() > MAX_PARENTS_IN_DIALOG) {
            parentsList = parentsList.subList(parentsList.size() - MAX_PARENTS_IN_DIALOG, parentsList.size());
            for (int i = 0; i < parentsList.size(); i++) {
                ParentAsset parentAsset = parentsList.get(i);
                parentAsset.setLevel(i + 1);
            }
        }
        return parentsList;
    }


    /**
     * Runs the task selection once all checks have passed. Its parcel constructor reads the task
     * in the same order writeToParcel writes it, so the action can be rebuilt from a parcel.
     */
    public static class OnSelectTaskAction extends AllChecksPassedAction<AssetDrillDownActivity> {

        private final Task _task;

        public OnSelectTaskAction(Task task) {
            _task = task;
        }

        public OnSelectTaskAction(ParcelReader reader) {
            super(reader);
            _task = reader.readMibetroParcelable();
        }

        @Override
        public void onAction(AssetDrillDownActivity uiController, CheckList<AssetDrillDownActivity> checkList) {
            uiController.executeSelectTask(_task);
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeMibetroParcelable(_task);
        }
    }

    /**
     * Runs the unit selection after its check passes. Asset and parent list are written and read
     * in the same order.
     */
    public static class OnSelectUnitAction extends AllChecksPassedAction<AssetDrillDownActivity> {
        private final List<ParentAsset> _parents;
        private final Asset _asset;

        public OnSelectUnitAction(Asset asset, List<ParentAsset> parentAssets) {
            _asset = asset;
            _parents = parentAssets;
        }

        public OnSelectUnitAction(ParcelReader reader) {
            super(reader);
            _asset = reader.readMibetroParcelable();
            _parents = reader.readTypedList();
        }

        @Override
        public void onAction(AssetDrillDownActivity uiController, CheckList<AssetDrillDownActivity> checkList) {
            uiController.executeSelectUnit(_asset, _parents);
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeMibetroParcelable(_asset);
            writer.writeTypedList(_parents);
        }
    }

    /**
     * Parent picked in the edit-selection dialog is routed back to onSelectParentAsset.
     */
    public static class OnSelectParentAsset implements PersistentPickListDialog.OnItemClickListener<AssetDrillDownActivity, ParentAsset> {

        @Override
        public void onClick(AssetDrillDownActivity activity, ParentAsset asset) {
            activity.onSelectParentAsset(asset);
        }
    }

    /**
     * Runs the asset selection after its offline check passes; only the asset is parceled.
     */
    public static class OnSelectAssetAction extends AllChecksPassedAction<AssetDrillDownActivity> {

        private final Asset _asset;

        public OnSelectAssetAction(Asset asset) {
            _asset = asset;
        }

        public OnSelectAssetAction(ParcelReader reader) {
            super(reader);
            _asset = reader.readMibetroParcelable();
        }

        @Override
        public void onAction(AssetDrillDownActivity uiController, CheckList<AssetDrillDownActivity> checkList) {
            uiController.executeSelectAsset(_asset);
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeMibetroParcelable(_asset);
        }
    }

    /**
     * Content of one loaded level: the current asset, its child items, tasks and units, the work
     * zone asset id, and flags about start position and the hidden default task.
     */
    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {

        /**
         * Compared with the current asset id to tell whether the selection is the work zone
         * itself.
         */
        private int _workZoneAssetId;
        private CurrentAssetDataHolder _currentAsset;
        private List<Asset> _assets;
        private List<Task> _tasks;
        private List<Asset> _units;
        /**
         * Starts true and is cleared by setCurrentAsset once an asset with a different id replaces
         * the first one.
         */
        private boolean _isFirstLoadedAsset = true;
        private boolean _isStartAsset = false;
        private boolean _isDefaultTaskHidden = false;

        public DataHolder() {

        }

        /**
         * The lists are copied into new ArrayLists and the current asset is cloned through a
         * parcel, so the copy's lists can be replaced without touching the source.
         */
        public DataHolder(DataHolder dataHolder) {
            super(dataHolder);
            _workZoneAssetId = dataHolder._workZoneAssetId;
            _currentAsset = SerializationUtils.cloneViaParcel(dataHolder._currentAsset);
            _assets = new ArrayList<>(dataHolder._assets);
            _tasks = new ArrayList<>(dataHolder._tasks);
            _units = new ArrayList<>(dataHolder._units);
            _isFirstLoadedAsset = dataHolder._isFirstLoadedAsset;
            _isStartAsset = dataHolder._isStartAsset;
            _isDefaultTaskHidden = dataHolder._isDefaultTaskHidden;
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them; changing one side
         * requires the same change on the other.
         */
        public DataHolder(ParcelReader reader) {
            super(reader);
            _workZoneAssetId = reader.readInt();
            _currentAsset = reader.readMibetroParcelable();
            _assets = reader.readTypedList();
            _tasks = reader.readTypedList();
            _units = reader.readTypedList();
            _isFirstLoadedAsset = reader.readBool();
            _isStartAsset = reader.readBool();
            _isDefaultTaskHidden = reader.readBool();
        }

        /**
         * Builds the UI holder from the wizard step stored in the intent, so the dismissal flag
         * starts from the wizard config.
         */
        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            AssetDrillDownStep wizardData = (AssetDrillDownStep) IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_STEP);
            return new UIDataHolder((WoItemDataHolder) wizardData.getWizardData());
        }

        public void setWorkZoneAssetId(int assetId) {
            _workZoneAssetId = assetId;
        }

        public CurrentAssetDataHolder getCurrentAsset() {
            return _currentAsset;
        }

        /**
         * The first-loaded flag drops only when an existing asset is replaced by one with another
         * id; reloading the same id keeps it, and once cleared this method never sets it back.
         */
        public void setCurrentAsset(CurrentAssetDataHolder currentAsset, boolean isStartAsset) {
            if (_isFirstLoadedAsset && _currentAsset != null && _currentAsset.getAssetId() != currentAsset.getAssetId()) {
                _isFirstLoadedAsset = false;
            }
            _currentAsset = currentAsset;
            _isStartAsset = isStartAsset;
        }

        /**
         * Controls the scan tag menu, the wizard buttons and the start offline warning. It is true
         * for the start asset and also for the first loaded level.
         */
        public boolean isStartOrFirstLoadedAsset() {
            return _isFirstLoadedAsset || _isStartAsset;
        }

        public List<Asset> getAssets() {
            return _assets;
        }

        public void setAssets(List<Asset> assets) {
            _assets = assets;
        }

        public List<Task> getTasks() {
            return _tasks;
        }

        public void setTasks(List<Task> tasks) {
            _tasks = tasks;
        }

        public List<Asset> getUnits() {
            return _units;
        }

        public void setUnits(List<Asset> units) {
            _units = units;
        }

        public boolean isDefaultTaskHidden() {
            return _isDefaultTaskHidden;
        }

        public void setDefaultTaskHidden(boolean isHidden) {
            _isDefaultTaskHidden = isHidden;
        }

        /**
         * These checks expect the lists to have been set by loadDataImpl; a holder from the empty
         * constructor has none.
         */
        public boolean hasAssets() {
            return !_assets.isEmpty();
        }

        public boolean hasTasks() {
            return !_tasks.isEmpty();
        }

        public boolean hasUnits() {
            return !_units.isEmpty();
        }

        /**
         * True only when there is exactly one task and that task is the default one.
         */
        public boolean isDefaultTaskOnly() {
            return _tasks.size() == 1 && _tasks.get(0).isDefault();
        }

        public boolean isCurrentAssetWorkZone() {
            return _currentAsset.getAssetId() == _workZoneAssetId;
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeInt(_workZoneAssetId);
            writer.writeMibetroParcelable(_currentAsset);
            writer.writeTypedList(_assets);
            writer.writeTypedList(_tasks);
            writer.writeTypedList(_units);
            writer.writeBool(_isFirstLoadedAsset);
            writer.writeBool(_isStartAsset);
            writer.writeBool(_isDefaultTaskHidden);
        }
    }

    /**
     * Tracks the current position in the hierarchy and the work zone, and turns each load into one
     * level of data from server messages.
     */
    public static class DataSource extends AbstractDataSource<DataHolder> {
        private final SimpleBestLocationDataSource _bestLocationDataSource;

        /**
         * Set by setWorkZone so the next load fetches the start asset of the new zone instead of
         * reloading the current one.
         */
        private boolean _reloadStartAsset = false;

        /**
         * Null until the start asset is fetched, and a null value is one of the two triggers for
         * that fetch in loadDataImpl.
         */
        private CurrentAssetDataHolder _currentAsset;
        private WorkZoneWrapper _workZoneWrapper;
        /**
         * Id of the level the drill-down began at; loadDataImpl compares against it to mark the
         * start asset on later loads.
         */
        private int _startAssetId;

        /**
         * Starts from the wizard's asset and work zone; either may be null, and loadDataImpl
         * resolves the missing one.
         */
        public DataSource(DrillDownWoItemDataHolder woItemDataHolder, boolean hasLocationPermission) {
            super(PersistIsLoadedState.PersistState);

            _currentAsset = woItemDataHolder.getAsset();
            _workZoneWrapper = woItemDataHolder.getWorkZoneWrapper();
            _bestLocationDataSource = new SimpleBestLocationDataSource();
            _bestLocationDataSource.setHasLocationPermission(hasLocationPermission);
        }

        /**
         * Reads in the same order writeToParcel writes: work zone, location source, current asset,
         * reload flag, start id.
         */
        private DataSource(ParcelReader reader) {
            super(reader);
            _workZoneWrapper = reader.readMibetroParcelable();
            _bestLocationDataSource = reader.readMibetroParcelable();
            _currentAsset = reader.readMibetroParcelable();
            _reloadStartAsset = reader.readBool();
            _startAssetId = reader.readInt();
        }

        /**
         * Resolves the work zone and the start asset if needed, fetches the current level, may
         * skip a single-item level, and then builds a new DataHolder from the level response.
         */
        @Override
        public DataHolder loadDataImpl(DataHolder dataHolder, boolean forced, DataSourceLoadingContext context) {
            // Without a work zone, the best location is loaded first and wrapped, and every later
            // message uses that zone.
            if (_workZoneWrapper == null) {
                context.loadDataSource(_bestLocationDataSource, forced);
                _workZoneWrapper = new WorkZoneWrapper(_bestLocationDataSource.getDataHolder());
            }

            // The start asset comes from the server when there is no current asset yet or after a
            // work zone change. Its id is kept, and the reload flag is cleared so later loads
            // drill down from it.
            boolean isStartAsset = _currentAsset == null || _reloadStartAsset;
            if (isStartAsset) {
                GetDrillDownStartAssetMessage getAssetRequest = new GetDrillDownStartAssetMessage(_workZoneWrapper.getWorkZone().getServerId());
                context.getHttpClient().sendMessage(getAssetRequest);

                _currentAsset = new CurrentAssetDataHolder(getAssetRequest.getAssetId(), getAssetRequest.getParents(), false);
                _reloadStartAsset = false;
                _startAssetId = _currentAsset.getAssetId();
            }

            GetDrillDownLevelMessage getLevelDataRequest = new GetDrillDownLevelMessage(_currentAsset.getAssetId());
            context.getHttpClient().sendMessage(getLevelDataRequest);

            // A level holding only one item is skipped by selecting it and loading the next level
            if (_currentAsset.isAutoSelectSingleAsset() && getLevelDataRequest.getTasks().isEmpty() && getLevelDataRequest.getUnits().isEmpty() && getLevelDataRequest.getAssets().size() == 1) {
                Asset singleItem = getLevelDataRequest.getAssets().get(0);
                // A non-terminal item is always entered. A terminal item is entered only when
                // hasVisibleTasks reports that its own level does not hide the default task;
                // otherwise the level is shown with its single item.
                if (!singleItem.isTerminal() || hasVisibleTasks(context, singleItem)) {
                    onSelectAsset(getLevelDataRequest.getAssets().get(0), true);
                    // Moves the position to the single item and loads again; each skipped level
                    // adds one recursion, and the loop stops at the first level that fails the
                    // skip conditions.
                    return loadDataImpl(dataHolder, forced, context);
                }
            }

            // The new holder comes from the passed one and then receives the fresh lists and flags
            // of this level.
            DataHolder newDataHolder = createDataHolder(dataHolder);
            newDataHolder.setWorkZoneAssetId(_workZoneWrapper.getWorkZone().getAssetId());
            newDataHolder.setAssets(getLevelDataRequest.getAssets());
            newDataHolder.setTasks(getLevelDataRequest.getTasks());
            newDataHolder.setUnits(getLevelDataRequest.getUnits());
            newDataHolder.setDefaultTaskHidden(getLevelDataRequest.isDefaultTaskHidden());
            // The asset counts as a start asset when it was just fetched or when the drill-down
            // has returned to the start id, for example after climbing back up to it.
            newDataHolder.setCurrentAsset(SerializationUtils.cloneViaParcel(_currentAsset), isStartAsset || _startAssetId == _currentAsset.getAssetId());
            return newDataHolder;
        }

        /**
         * Makes an extra level request for the item only to read its hidden-default-task flag.
         */
        private boolean hasVisibleTasks(DataSourceLoadingContext context, Asset singleItem) {
            GetDrillDownLevelMessage getLevelDataRequest = new GetDrillDownLevelMessage(singleItem.getServerId());
            context.getHttpClient().sendMessage(getLevelDataRequest);
            return !getLevelDataRequest.isDefaultTaskHidden();
        }

        public WorkZoneWrapper getWorkZoneWrapper() {
            return _workZoneWrapper;
        }

        public void onSelectAsset(Asset asset, boolean isAutoSelection) {
            _currentAsset.onSelectAsset(asset, isAutoSelection);
        }

        public void onSelectParentAsset(ParentAsset parentAsset) {
            _currentAsset.onSelectParentAsset(parentAsset);
        }

        public void onSelectUnit(Asset unit, List<ParentAsset> parents) {
            _currentAsset.onSelectUnit(unit, parents);
        }

        public ParentAsset getPreviousAsset() {
            return _currentAsset.getPreviousAsset();
        }

        /**
         * Wraps the new zone together with the existing wrapper and flags the start asset for
         * reloading; the caller then runs the load.
         */
        public void setWorkZone(WorkZone workZone) {
            _workZoneWrapper = new WorkZoneWrapper(_workZoneWrapper, workZone);
            _reloadStartAsset = true;
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeMibetroParcelable(_workZoneWrapper);
            writer.writeMibetroParcelable(_bestLocationDataSource);
            writer.writeMibetroParcelable(_currentAsset);
            writer.writeBool(_reloadStartAsset);
            writer.writeInt(_startAssetId);
        }
    }

    /**
     * UI-only state kept apart from the loaded data: whether the user dismissed the
     * emergency-not-allowed banner.
     */
    public static class UIDataHolder extends BaseDataHolder {

        private boolean _isEmergencyWarningDismissedByUser;

        /**
         * Starts from the wizard config, so a dismissal made earlier in the wizard carries over to
         * this screen.
         */
        public UIDataHolder(WoItemDataHolder woItemDataHolder) {
            _isEmergencyWarningDismissedByUser = woItemDataHolder.getConfig().isEmergencyWarningDismissedByUser();
        }

        public UIDataHolder(ParcelReader reader) {
            super(reader);
            _isEmergencyWarningDismissedByUser = reader.readBool();
        }

        public boolean isEmergencyWarningDismissedByUser() {
            return _isEmergencyWarningDismissedByUser;
        }

        public void setEmergencyWarningDismissedByUser(boolean emergencyWarningDismissedByUser) {
            _isEmergencyWarningDismissedByUser = emergencyWarningDismissedByUser;
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeBool(_isEmergencyWarningDismissedByUser);
        }
    }
}
