/*
 * Searchable online list of work zones from which the user picks a location. DataSource requests a
 * WorkZoneListMessage through an instant-search filter with a map button, seeded with the current
 * selection. Each response updates the zone counts and shows or hides that map button. Tapping a
 * zone wraps it with the prior selection. It then opens the confirm screen, finishes with OK, or
 * runs SetLastLocationTask, depending on server support and the zone's flag. Results come back
 * through onOkResult. There the list forwards a confirm result, or adds a customer group on the
 * server and reloads.
 */
package com.mibetro.customerportal.ui.createwo.location;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.filters.CommonOnlineFiltersFactory;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterForSearchWithMap;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.delegatedactions.BaseGoOneBackNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;
import com.mibetro.customerportal.ui.locations.BaseWorkZoneListDataHolder;
import com.mibetro.customerportal.ui.locations.WorkZone;
import com.mibetro.customerportal.ui.locations.WorkZoneListMessage;
import com.mibetro.customerportal.ui.prefs.CurrentContactDetailsMessage;
import com.mibetro.customerportal.ui.prefs.CustomerGroup;
import com.mibetro.customerportal.ui.prefs.CustomerGroupsListActivity;

//Create New wo -> 'Select Location'
public class LocationsListActivity extends
        BaseFilteredListActivity<WorkZone, LocationsListActivity.DataSource, LocationsListActivity.DataHolder> {

    /**
     * Holds both the incoming current selection and the outgoing result. SetLastLocationTask and
     * the forwarded confirm result use the same "workZone" key.
     */
    public static final String INTENT_KEY_WORK_ZONE = "workZone";

    /**
     * Read from the intent in init and null if the caller passed no zone; it becomes the previous
     * zone in each WorkZoneWrapper built on click.
     */
    private WorkZoneWrapper _selectedWorkZone;
    /**
     * Looked up in createUI; onFillUI sets its visibility, text and listener again on every fill.
     */
    private Button _addCustomerGroupBtn;


    public LocationsListActivity() {
        // The first layout holds the search content and the second is the list wrapper around it.
        super(R.layout.activity_location_search, R.layout.activity_wrapper_list_with_search);
    }

    public static void show(BaseActivity ctx, WorkZoneWrapper selectedWorkZone, int requestCode) {
        Intent intent = new Intent(ctx, LocationsListActivity.class);
        IntentHelper.putExtra(intent, INTENT_KEY_WORK_ZONE, selectedWorkZone);
        ctx.startActivityForResult(intent, requestCode);
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        // Read once and stored in the DataSource, which parcels it. fillItemView, by contrast,
        // reads the theme setting again for every row.
        boolean displayAddress = getContext().getThemeSettings().isDisplayAddress();
        return new DataSource(intent, displayAddress);
    }

    @Override
    public View createItemView(LayoutInflaterWrapper wrapper) {
        // Ignores the passed wrapper and inflates with one obtained for this activity, with no
        // parent view.
        LayoutInflaterWrapper localWrapper = LayoutInflaterWrapper.getInstance(this);
        return localWrapper.inflate(R.layout.activity_locations_list_item, null);
    }

    @Override
    public void createUI() {
        super.createUI();
        _addCustomerGroupBtn = (Button) findViewById(R.id.add_customer_group_btn);
    }

    @Override
    public void fillItemView(View view, WorkZone element) {
        TextView label = (TextView) view.findViewById(R.id.activity_locations_list_item_name);
        TextView address = (TextView) view.findViewById(R.id.activity_locations_list_item_address);
        boolean displayAddress = getContext().getThemeSettings().isDisplayAddress();
        label.setText(getString(element.getDisplayableName()));
        // When addresses are shown the name is capped at two lines to leave room for the address;
        // otherwise it may use any number of lines.
        label.setMaxLines(displayAddress ? 2 : Integer.MAX_VALUE);
        address.setText(element.getAddressWrapper().getFull());
        // The address row shows only when address display is on and the full address is non-empty,
        // so a zone with an empty address takes no extra space.
        address.setVisibility(displayAddress && !Tools.isEmpty(element.getAddressWrapper().getFull()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public LS getInstructionText(DataHolder ui) {
        return LS.fromResId(R.string.Location_Instruction_SelectLocation);
    }

    @Override
    public TitleProvider<? super DataHolder> getTitleProvider() {
        return null;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        _selectedWorkZone = IntentHelper.getParcelableExtra(intent, INTENT_KEY_WORK_ZONE);
    }

    @Override
    public boolean isFooterDividersEnabled() {
        return false;
    }

    @Override
    public boolean isSearchToggleAvailable() {
        return false;
    }

    @Override
    public void onClick(WorkZone workZone) {
        // Combines the previously selected zone with the tapped one; the confirm flag checked
        // below comes from this wrapper.
        WorkZoneWrapper resultWorkZone = new WorkZoneWrapper(_selectedWorkZone, workZone);

        // Worked cases: with server support and the flag true, the confirm screen opens and its OK
        // result returns here under CONFIRM_LOCATION. With support and the flag false, the list
        // finishes at once. Without support, SetLastLocationTask finishes the list after its
        // background job.
        if (ServerVersionHelper.isConfirmLocationSupported(getContext().getUserData())) {

            if (resultWorkZone.isShowConfirmLocationOnChange()) {
                ChangeLocationConfirmLocationActivity.show(this, resultWorkZone);
            } else {
                finishWithOK(IntentHelper.createWithExtra(INTENT_KEY_WORK_ZONE, resultWorkZone));
            }

        } else {
            executeTask(new SetLastLocationTask(resultWorkZone));
        }

    }

    @Override
    public void onFillUI(DataHolder uiDataHolder) {
        super.onFillUI(uiDataHolder);
        // The keyboard opens only on the first persistent fill, so refills after a reload do not
        // open it again.
        if (isFirstFillUIPersistent()) {
            showKeyboard();
        }
        _addCustomerGroupBtn.setVisibility(getContext().getThemeSettings().canEditCustomerGroupsList() ? View.VISIBLE : View.GONE);
        // The label is underlined and taken from a resource on each fill.
        _addCustomerGroupBtn.setText(StringTools.underline(getStringFromResId(R.string.Preferences_ScrTitle_AddCustomerGroup)));
        _addCustomerGroupBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                // The chosen group comes back through onOkResult under SELECT_CUSTOMER_GROUP.
                CustomerGroupsListActivity.show(LocationsListActivity.this, null,
                        RequestCodes.SELECT_CUSTOMER_GROUP);
            }
        });
    }


    @Override
    public void onOkResult(int requestCode, Intent data) {
        // The base handling runs first for every request code; the branches below then act on the
        // two codes this screen starts.
        super.onOkResult(requestCode, data);
        if (RequestCodes.SELECT_CUSTOMER_GROUP == requestCode) {
            final CustomerGroup group = CustomerGroupsListActivity.getResult(data);
            // Adds the group on the server, then refetches the contact details, in that order, in
            // the background. It then reloads the list data and UI so the result of the change is
            // shown.
            scheduleDelayedTask(new SimpleAsyncTask(AsyncTaskKind.SAVE) {
                @Override
                public void handleResult(BaseActivity activity) {
                    activity.loadDataAndUpdateUI();
                }

                @Override
                public void makeBackgroundJobImpl() {
                    getContext().getHttpClient().sendMessage(new AddCustomerGroupMessage(group.getServerId()));
                    getContext().getHttpClient().sendMessage(new CurrentContactDetailsMessage());
                }
            });
        } else if (RequestCodes.CONFIRM_LOCATION == requestCode) {
            // Forwards the confirm screen's result intent unchanged; this works because both
            // screens store the zone under the same "workZone" key.
            finishWithOK(data);
        }
    }


    /**
     * JSON request that sends one groupId field to the AddCustomerGroupToContact web method.
     */
    public static class AddCustomerGroupMessage extends BaseJsonMessage {
        private final int _groupId;

        public AddCustomerGroupMessage(int groupId) {
            super();
            _groupId = groupId;
        }

        @Override
        public void fillRequest(JsonNodeWriter writer) {
            writer.put("groupId", _groupId);
        }

        @Override
        public String getWebMethodName() {
            return "AddCustomerGroupToContact";
        }
    }

    public static class DataHolder extends BaseWorkZoneListDataHolder {

        public DataHolder() {
        }

        public DataHolder(ParcelReader in) {
            super(in);
        }

        public DataHolder(DataHolder that) {
            super(that);
        }

    }

    public static class DataSource extends BaseOnlineListDataSource<WorkZone, WorkZoneListMessage, DataHolder> {

        /**
         * Both fields are parceled in writeToParcelBeforeFilter and read back in the same order by
         * the parcel constructor, so the source survives recreation.
         */
        private final boolean _displayAddress;
        private final WorkZoneWrapper _selectedWorkZone;

        /**
         * Assigned only in createUiFilters, and onHandleResponse dereferences it, so filters must
         * be created before any response is handled.
         */
        private DataFilterForSearchWithMap<OnlineFilterGenerator> _searchFilter;

        public DataSource(Intent intent, boolean displayAddress) {
            _selectedWorkZone = IntentHelper.getParcelableExtra(intent, INTENT_KEY_WORK_ZONE);
            _displayAddress = displayAddress;
        }

        private DataSource(ParcelReader in) {
            super(in);
            _selectedWorkZone = in.readMibetroParcelable();
            _displayAddress = in.readBool();
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public WorkZoneListMessage createMessage(BaseContext ctx) {
            return new WorkZoneListMessage();
        }

        @Override
        public DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
            // The hint depends on whether addresses are shown. The filter is seeded with the
            // current selection.
            _searchFilter = CommonOnlineFiltersFactory.createInstantSearchFilterWithMap(_displayAddress
                            ? LS.fromResId(R.string.Location_Hint_SearchAddress)
                            : LS.fromResId(R.string.Location_Hint_Search)
                    , _selectedWorkZone);
            return DataFiltersContainer.createSearch(_searchFilter);
        }

        @Override
        public boolean isSearchAlwaysActive() {
            return true;
        }

        @Override
        public void onHandleResponse(DataHolder dataHolder, DataHolder oldDataHolder, BaseContext ctx, WorkZoneListMessage message) {
            super.onHandleResponse(dataHolder, oldDataHolder, ctx, message);
            dataHolder.setAvailableWorkZonesCount(message.getAvailableWorkZonesCount());
            dataHolder.setMappableWorkZonesCount(message.getMappableWorkZonesCount());
            // The map button depends only on the mappable count: 3 mappable zones show it and 0
            // hides it, whatever the available count is.
            _searchFilter.getDataHolder().setMapButtonVisible(message.getMappableWorkZonesCount() > 0);
        }

        @Override
        public void writeToParcelBeforeFilter(ParcelWriter out) {
            // Writes the zone and then the flag after the base data, matching the read order in
            // the parcel constructor.
            super.writeToParcelBeforeFilter(out);
            out.writeMibetroParcelable(_selectedWorkZone);
            out.writeBool(_displayAddress);

        }

    }

    /**
     * Parcelable activity action that, when run, applies ShowLocationsMapNav for the stored
     * selection on the given activity.
     */
    public static class ShowLocationsMapAction extends SimpleActivityAction<BaseActivity> {

        private final WorkZoneWrapper _selectedWorkZone;

        public ShowLocationsMapAction(WorkZoneWrapper selectedWorkZone) {
            _selectedWorkZone = selectedWorkZone;
        }

        private ShowLocationsMapAction(ParcelReader in) {
            super(in);
            _selectedWorkZone = in.readMibetroParcelable();
        }

        public void onAction(BaseActivity activity) {
            activity.applyCompoundNavigation(new ShowLocationsMapNav(_selectedWorkZone));
        }

        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeMibetroParcelable(_selectedWorkZone);
        }

    }

    /**
     * Parcelable navigation that opens the locations map for the stored selection; the field is
     * parceled alongside the base state.
     */
    public static class ShowLocationsMapNav extends BaseGoOneBackNavigation {

        private final WorkZoneWrapper _selectedWorkZone;

        public ShowLocationsMapNav(WorkZoneWrapper selectedWorkZone) {
            _selectedWorkZone = selectedWorkZone;
        }

        private ShowLocationsMapNav(ParcelReader in) {
            super(in);
            _selectedWorkZone = in.readMibetroParcelable();
        }

        public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity activity) {
            // The map is started with CHANGE_LOCATION as its request code, so its result goes to
            // the activity passed in.
            LocationsMapActivity.show(activity, _selectedWorkZone, RequestCodes.CHANGE_LOCATION);
            return CompoundNavigation.NavigationKind.ForwardNavigationDone;
        }

        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeMibetroParcelable(_selectedWorkZone);
        }

    }

}
