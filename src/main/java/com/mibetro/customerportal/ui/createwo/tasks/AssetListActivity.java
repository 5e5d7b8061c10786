/*
 * List screen used during asset disambiguation. It fetches candidate assets for a chosen issue
 * from the server and hands the user's pick back to the wizard step. show packs the issue search
 * result, the step and the data source into the intent, and init reads them back. The list is
 * filled through DataSource and AssetListMessage. Tapping an item stores it on the issue search
 * result and runs the step's handleResult in a background task. A show-full-path toggle picks
 * whether each row's detail line shows the full asset path or only the parent name. The toggle is
 * kept in user preferences and in the saved instance state.
 */
package com.mibetro.customerportal.ui.createwo.tasks;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.controls.CheckableDefaultFieldLayout;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.ui.createwo.CreateWoWizardActionsHelper;
import com.mibetro.customerportal.ui.createwo.search.IssueSearchResult;
import com.mibetro.customerportal.ui.createwo.search.IssueWrapper;
import com.mibetro.customerportal.ui.createwo.steps.AssetDisambiguationStep;

public class AssetListActivity extends BaseFilteredListActivity<
        AssetListItem,
        AssetListActivity.DataSource,
        SimpleOnlineListDataHolder<AssetListItem>> {

    // Constants
    private static final String INTENT_ISSUES_SEARCH_RESULT = "issueSearchResult";
    /**
     * Intent extra keys. show writes them and init reads them, so the names must match on both
     * sides.
     */
    private static final String INTENT_DATA_SOURCE = "dataSource";
    private static final String INTENT_WIZARD_STEP = "wizardStep";

    /**
     * Bundle key used by saveDataState and restoreDataState for the toggle state.
     */
    private static final String STATE_SHOW_FULL_PATH = "showFullPath";

    // Instance members
    private AssetDisambiguationStep _wizardStep;
    private IssueSearchResult _issueSearchResult;
    private DataSource _dataSource;
    private CheckableDefaultFieldLayout _showFullPathLayout;
    /**
     * On each toggle, the new value is stored and written to user preferences, and the whole UI is
     * rebuilt so every row switches its detail text.
     */
    private CompoundButton.OnCheckedChangeListener _showFullPathChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            _showFullPath = isChecked;
            getContext().getUserPrefManager().setShowFullAssetPathInCreateWo(_showFullPath);
            rebuildUI();
        }
    };
    private boolean _showFullPath;
    private CreateWoWizardActionsHelper _wizardActionsHelper;

    // Constructor
    public AssetListActivity() {
        super(R.layout.activity_asset_list, R.layout.activity_wrapper_list_with_search);
    }

    // Instance methods

    public DataSource createDataSource(Intent intent) {
        // Returns the instance unpacked from the intent in init. No new source is built here.
        return _dataSource;
    }

    public View createItemView(LayoutInflaterWrapper layoutInflaterWrapper) {
        return layoutInflaterWrapper.inflate(R.layout.asset_disambiguation_list_item, null);
    }

    public void createUI() {
        super.createUI();
        _showFullPathLayout =
                (CheckableDefaultFieldLayout) findViewById(R.id.asset_list_full_path);
        _showFullPathLayout.setLabel(R.string.CreateWo_CellTitle_ShowFullPath);
        // The listener is detached while setting the checkbox from saved state. Otherwise that
        // programmatic change would fire it, rewrite the preference and trigger another rebuild.
        // It is re-attached afterwards.
        _showFullPathLayout.getCheckView().removeOnCheckedChangeListener(_showFullPathChangeListener);
        _showFullPathLayout.getCheckView().setChecked(_showFullPath);
        _showFullPathLayout.getCheckView().addOnCheckedChangeListener(_showFullPathChangeListener);
        _wizardActionsHelper.createUi(null);
    }

    public void fillItemView(View itemView, AssetListItem dataObject) {
        TextView labelView = (TextView) itemView.findViewById(R.id.asset_disambiguation_list_item_label);
        TextView detailsView = (TextView) itemView.findViewById(R.id.asset_disambiguation_list_item_description);
        labelView.setText(getString(dataObject.getDisplayableName()));
        // With full path off, the detail line shows only the parent name, for example "Floor 2"
        // instead of "Building A / Floor 2".
        detailsView.setText(_showFullPath ? dataObject.getAssetPath() : dataObject.getParentName());
    }

    public LS getInstructionText(SimpleOnlineListDataHolder<AssetListItem> dataHolder) {
        return LS.fromResId(R.string.CreateWo_Value_DisambiguationInstructions);
    }

    public TitleProvider<? super SimpleOnlineListDataHolder<AssetListItem>> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.CreateWo_ScrTitle_SelectItemOption);
    }

    public void init(Intent intent) {
        super.init(intent);
        _wizardStep = IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_STEP);
        _issueSearchResult = IntentHelper.getParcelableExtra(intent, INTENT_ISSUES_SEARCH_RESULT);
        _dataSource = IntentHelper.getParcelableExtra(intent, INTENT_DATA_SOURCE);
        // The user's own preference wins when set. A null preference means the user never chose,
        // so the theme's default is used.
        final Boolean showFullAssetPathInCreateWo = getContext().getUserPrefManager().isShowFullAssetPathInCreateWo();
        _showFullPath = showFullAssetPathInCreateWo != null
                ? showFullAssetPathInCreateWo
                : getContext().getThemeSettings().isShowFullAssetPath();
        _wizardActionsHelper = new CreateWoWizardActionsHelper(this);
    }

    public boolean isEndlessScrollEnabled() {
        return false;
    }

    public boolean isFooterDividersEnabled() {
        return false;
    }

    public boolean isSearchToggleAvailable() {
        return false;
    }

    /**
     * The pick is stored on the shared issue search result before the task runs. handleResult then
     * gets it with forward set to false, on the loading context the background task provides.
     */
    public void onClick(AssetListItem dataObject) {
        _issueSearchResult.setAssetListItem(dataObject);
        executeTask(new DelegatedUIActionAsyncTask() {
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                return _wizardStep.handleResult(loadingContext, _issueSearchResult, false);
            }
        });
    }

    public void onFillUI(SimpleOnlineListDataHolder<AssetListItem> dataHolder) {
        super.onFillUI(dataHolder);
        // The footer is removed first so repeated fills never attach it twice. It is added back
        // only when the list has at least one record, so an empty result shows no wizard actions.
        removeNativeListFooterView(_wizardActionsHelper.getNotAttachedContainerView());
        if (dataHolder.getRecords().size() > 0) {
            addNativeListFooterView(_wizardActionsHelper.getNotAttachedContainerView());
            _wizardActionsHelper.fillUi(_wizardStep.getWizardData().getConfig(), true,
                    null, false, true, null);
        }
    }

    public void restoreDataState(BundleReader bundleReader) {
        super.restoreDataState(bundleReader);
        // The saved toggle value overrides the one init derived from preferences, so a recreated
        // screen keeps the user's last setting.
        _showFullPath = bundleReader.getBoolean(STATE_SHOW_FULL_PATH);
    }

    public void saveDataState(BundleWriter bundleWriter) {
        super.saveDataState(bundleWriter);
        bundleWriter.putBoolean(STATE_SHOW_FULL_PATH, _showFullPath);
    }

    /**
     * Starts the screen with everything it needs. All three values travel as intent extras, so
     * each must be parcelable through IntentHelper.
     */
    public static void show(BaseActivity baseActivity, IssueSearchResult issueSearchResult,
                            AssetDisambiguationStep wizardStep, DataSource dataSource) {
        Intent intent = new Intent(baseActivity, AssetListActivity.class);
        IntentHelper.putExtra(intent, INTENT_ISSUES_SEARCH_RESULT, issueSearchResult);
        IntentHelper.putExtra(intent, INTENT_WIZARD_STEP, wizardStep);
        IntentHelper.putExtra(intent, INTENT_DATA_SOURCE, dataSource);
        baseActivity.startActivity(intent);
    }

    // Inner types

    public static class AssetListMessage extends SimpleOnlineListMessage<AssetListItem> {

        private final String _woKey;
        private final int _workZoneId;
        private final int _taskId;

        /**
         * Requests the server action "SearchAsset" and parses the list under "choices". The work
         * order key, work zone id and task id are taken once, at construction.
         */
        public AssetListMessage(IssueWrapper issueWrapper) {
            super("SearchAsset", AssetListItem.class, "choices");
            _woKey = issueWrapper.getWoKey();
            _workZoneId = issueWrapper.getWorkZoneWrapper().getWorkZone().getServerId();
            _taskId = issueWrapper.getIssueSearchItem().getTaskId();
        }

        @Override
        public void fillRequest(JsonNodeWriter requestParser) {
            super.fillRequest(requestParser);
            requestParser.put("woKey", _woKey);
            requestParser.put("locationId", _workZoneId);
            requestParser.put("taskId", _taskId);
        }
    }

    public static class DataSource extends BaseOnlineListDataSource<AssetListItem, AssetListMessage,
            SimpleOnlineListDataHolder<AssetListItem>> {

        private final IssueSearchResult _issueSearchResult;

        public DataSource(IssueSearchResult issueSearchResult) {
            _issueSearchResult = issueSearchResult;
        }

        /**
         * Restores from a parcel. The issue search result is read after the base state, which
         * matches the order used in writeToParcelBeforeFilter.
         */
        public DataSource(ParcelReader parcelReader) {
            super(parcelReader);
            _issueSearchResult = parcelReader.readMibetroParcelable();
        }

        public SimpleOnlineListDataHolder<AssetListItem> createEmptyDataHolder() {
            return new SimpleOnlineListDataHolder<AssetListItem>();
        }

        public AssetListMessage createMessage(BaseContext context) {
            return new AssetListMessage(_issueSearchResult.getIssueWrapper());
        }

        /**
         * Typing filters the list instantly, with a localized hint shown in the search box.
         */
        public DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
            return DataFiltersContainer.createInstantSearch(
                    LS.fromResId(R.string.CreateWo_Hint_StartTypingToFilter), true);
        }

        public boolean isSearchAlwaysActive() {
            return true;
        }

        /**
         * Writes the issue search result after the base data and before the filter state, the same
         * position the parcel constructor reads it from.
         */
        public void writeToParcelBeforeFilter(ParcelWriter parcelWriter) {
            super.writeToParcelBeforeFilter(parcelWriter);
            parcelWriter.writeMibetroParcelable(_issueSearchResult);
        }
    }
}
