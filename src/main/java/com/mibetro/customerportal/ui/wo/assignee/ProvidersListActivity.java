/*
 * Shows a filterable, unpaginated online list of service providers for the wizard's assignee step
 * and passes the tapped provider back to that step. The step arrives in the launching intent. init
 * reads it, and createDataSource uses the step's wizard data to build the data source, whose
 * message performs the search. The data source offers filters for service, postal code and
 * provider name. The action-bar search button validates them and reloads, since swipe refresh is
 * turned off. Tapping a row runs the step's result handling in a background task.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import android.content.Intent;
import android.view.View;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.activities.lists.EmptyListViewHelper;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.DataFilterImpl;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.utils.IdAndName;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.filters.OnlineFiltersFactory;
import com.mibetro.customerportal.ui.filters.ServicesListActivity;

import java.util.ArrayList;
import java.util.List;

public class ProvidersListActivity extends BaseFilteredListActivity<Provider, ProvidersListActivity.DataSource, ProvidersListActivity.DataHolder> {
    /**
     * Null until init reads it from the intent extra. createDataSource and onClick both
     * dereference it.
     */
    private AssigneeStep _wizardStep;
    /**
     * Extra key written by show and read back by init.
     */
    private static final String INTENT_WIZARD_STEP = "wizardStep";

    public ProvidersListActivity() {
        super(R.layout.activity_providers_list);
    }

    /**
     * Puts the wizard step into the intent under the key that init reads back, then starts this
     * activity.
     */
    public static void show(BaseActivity currentActivity, AssigneeStep wizardStep) {
        Intent intent = new Intent(currentActivity, ProvidersListActivity.class);
        IntentHelper.putExtra(intent, INTENT_WIZARD_STEP, wizardStep);
        currentActivity.startActivity(intent);
    }

    /**
     * Loads providers with a message built by the reassign data and supplies the filter set and
     * empty holders. The reassign data is parcelled along with the source.
     */
    public static class DataSource extends BaseOnlineListDataSource<Provider, ProvidersListMessage, DataHolder> {
        private final ReAssignData _reAssignData;

        /**
         * Restores the reassign data that writeToParcelBeforeFilter writes after the base fields.
         */
        private DataSource(ParcelReader in) {
            super(in);
            _reAssignData = in.readMibetroParcelable();
        }

        public DataSource(ReAssignData reAssignData) {
            _reAssignData = reAssignData;
        }

        @Override
        public ProvidersListMessage createMessage(BaseContext context) {
            // Delegates to the reassign data, so the search parameters come from the wizard's data
            // rather than from this activity.
            return _reAssignData.createProvidersListMessage();
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
            // The service filter starts on a placeholder item labelled with the all-services
            // string. The postal code and provider name filters follow in list order.
            List<DataFilterImpl<?, OnlineFilterGenerator>> result = new ArrayList<>();
            result.add(OnlineFiltersFactory.createFilterByProviderService(new IdAndName(ServicesListActivity.Service.createFakeItem(LS.fromResId(R.string.Wo_CellValue_AllServices)))));
            result.add(OnlineFiltersFactory.createFilterByPostalCode());
            result.add(OnlineFiltersFactory.createFilterByProviderName());
            return new DataFiltersContainer<OnlineFilterGenerator>(result);
        }

        @Override
        public boolean isPaginationSupported() {
            // The whole list arrives in one response, and no further pages are requested.
            return false;
        }

        @Override
        public void writeToParcelBeforeFilter(ParcelWriter out) {
            // The reassign data goes after the base data, in the order the private constructor
            // reads it.
            super.writeToParcelBeforeFilter(out);
            out.writeMibetroParcelable(_reAssignData);
        }

    }

    /**
     * Holds the loaded providers. The empty, parcel and copy constructors only defer to the base
     * holder.
     */
    public static class DataHolder extends BaseOnlineListDataHolder<Provider> {
        public DataHolder() {
        }

        public DataHolder(ParcelReader in) {
            super(in);
        }

        public DataHolder(DataHolder other) {
            super(other);
        }
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        // The reassign data is taken from the wizard data of the step that init read from the
        // intent.
        return new DataSource(_wizardStep.getWizardData().getData());
    }

    @Override
    public void fillItemView(View itemLayout, Provider assignee) {
        DefaultFieldLayout defaultLayout = (DefaultFieldLayout) itemLayout;
        // The label combines the display name with a score. A rating of 0 or less, for example
        // when the JSON had no rating, shows the missing-score text instead of a formatted number.
        // A rating of 4 shows as the formatted integer 4.
        defaultLayout.setLabel(LS.fromResId(R.string.Wo_CellValue_ProviderScore_2
                , assignee.getDisplayableName()
                , (assignee.getRating() > 0 ?
                        LS.formatInteger(assignee.getRating()) :
                        LS.fromResId(R.string.Wo_CellValue_MissingProviderScore))));
        defaultLayout.applyLabelOnlyStyle();

        defaultLayout.setArrow(true);
    }

    @Override
    public TitleProvider<? super DataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_SearchServicePros);
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_DEFAULT;
    }

    @Override
    public LS getInstructionText(DataHolder dataHolder) {
        return LS.fromResId(R.string.Wo_Instruction_SearchServicePro);
    }

    @Override
    public LS getListTitle(DataHolder dataHolder) {
        // Returns null only when there are no records and the data source's UI filters are empty.
        // With even one record, or any filter present, the score title is shown.
        return dataHolder.getRecords().size() > 0 || !getDataSource().getUiFilters().isEmpty() ? LS.fromResId(R.string.Wo_CellTitle_ServiceProsScore) : null;
    }

    @Override
    public EmptyListViewHelper getEmptyListViewHelper() {
        return EmptyListViewHelper.getDefaultHelper(this, true);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        // Pull-to-refresh is disabled, so reloading is left to the search action.
        setSwipeRefreshEnabled(false);
        _wizardStep = IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_STEP);
    }

    @Override
    public void onClick(final Provider assignee) {
        // The step builds its UI action in the background job, which the task then runs.
        // CreateWoReAssignResultHandler makes the same call with a reassign result instead of a
        // provider.
        executeTask(new DelegatedUIActionAsyncTask() {
            @Override
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext context) {
                return _wizardStep.handleResult(context, assignee, false);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menu) {
        super.onCreateOptionsMenu(menu);
        menu.addToActionBar(R.string.Cmn_Btn_Search, R.drawable.ic_menu_magnifying_glass, new ActivityAction<ProvidersListActivity>() {
            @Override
            public void onAction(ProvidersListActivity target) {
                // Works on the target activity handed to the action rather than on an outer
                // reference. Focus is cleared before the filters are validated and the data
                // reloads.
                target.resetFocus();
                target.validateFiltersAndLoadData(BaseFilteredListActivity.FilterMode.USUAL_FILTER);
            }
        });
    }
}
