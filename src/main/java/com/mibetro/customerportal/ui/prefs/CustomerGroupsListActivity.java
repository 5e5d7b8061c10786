/*
 * Lets the user pick one customer group from a searchable list loaded from the server, and returns
 * it to the caller. show starts the screen for a result with ids to exclude. DataSource reads
 * those ids from the intent and builds a CustomerGroupListMessage, which asks
 * GetAvailableCustomerGroups either by excluded ids or by contact id. Tapping an item puts it in
 * the result intent under INTENT_CUSTOMER_GROUP and finishes the screen with OK, and getResult
 * reads it back under the same key.
 */
package com.mibetro.customerportal.ui.prefs;

import android.content.Intent;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.filters.CommonOnlineFiltersFactory;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterForSearch;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

import java.util.ArrayList;
import java.util.List;

public class CustomerGroupsListActivity extends BaseFilteredListActivity<CustomerGroup, CustomerGroupsListActivity.DataSource, SimpleOnlineListDataHolder<CustomerGroup>> {
    /**
     * Keys shared between show and DataSource, and between onClick and getResult; renaming one
     * side breaks the hand-off.
     */
    private static final String INTENT_EXCLUDE_IDS = "excludeIds";
    private static final String INTENT_CUSTOMER_GROUP = "customerGroup";

    public CustomerGroupsListActivity() {
        super(R.layout.activity_online_list_no_search, R.layout.activity_wrapper_list_with_search);
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    public static CustomerGroup getResult(Intent intent) {
        return IntentHelper.getParcelableExtra(intent, INTENT_CUSTOMER_GROUP);
    }

    @Override
    public TitleProvider<? super SimpleOnlineListDataHolder<CustomerGroup>> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Preferences_ScrTitle_AddCustomerGroup);
    }

    @Override
    public boolean isSearchToggleAvailable() {
        return false;
    }

    @Override
    public void onClick(CustomerGroup dataObject) {
        Intent result = new Intent();
        IntentHelper.putExtra(result, INTENT_CUSTOMER_GROUP, dataObject);
        finishWithOK(result);
    }

    /**
     * If alreadyAddedIds is null, the extra reads back as null, and the data source then asks by
     * the user's contact id instead.
     */
    public static void show(BaseActivity from, ArrayList<Integer> alreadyAddedIds, int requestCode) {
        Intent intent = new Intent(from, CustomerGroupsListActivity.class);
        intent.putIntegerArrayListExtra(INTENT_EXCLUDE_IDS, alreadyAddedIds);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Sends exactly one of two request parameters, chosen by which public constructor was used.
     */
    public static class CustomerGroupListMessage extends SimpleOnlineListMessage<CustomerGroup> {
        private final int _contactId;
        private final List<Integer> _excludeIds;

        public CustomerGroupListMessage(int contactId) {
            // Leaves the exclude list null, so fillRequest sends contactId.
            this(null, contactId);
        }

        public CustomerGroupListMessage(List<Integer> excludeIds) {
            // Sets contactId to 0. A null list passed here makes fillRequest send contactId 0.
            this(excludeIds, 0);
        }

        private CustomerGroupListMessage(List<Integer> excludeIds, int contactId) {
            super("GetAvailableCustomerGroups", CustomerGroup.class, "items");
            _excludeIds = excludeIds;
            _contactId = contactId;
        }

        @Override
        public void fillRequest(JsonNodeWriter requestWriter) {
            super.fillRequest(requestWriter);
            // A non-null list is sent even when it is empty; only null switches the request to
            // contactId.
            if (_excludeIds != null)
                requestWriter.putIntegers("excludeIds", _excludeIds);
            else
                requestWriter.put("contactId", _contactId);
        }
    }

    public static class DataSource extends BaseOnlineListDataSource<CustomerGroup, CustomerGroupListMessage, SimpleOnlineListDataHolder<CustomerGroup>> {
        private final List<Integer> _excludeIds;

        public DataSource(Intent intent) {
            // Null when the starting intent carried no exclude list.
            _excludeIds = intent.getIntegerArrayListExtra(INTENT_EXCLUDE_IDS);
        }

        /**
         * Base state is read first and then the list, mirroring writeToParcelBeforeFilter.
         */
        private DataSource(ParcelReader r) {
            super(r);
            _excludeIds = r.readIntegerList();
        }

        @Override
        public SimpleOnlineListDataHolder<CustomerGroup> createEmptyDataHolder() {
            return new SimpleOnlineListDataHolder<>();
        }

        @Override
        public CustomerGroupListMessage createMessage(BaseContext context) {
            // A non-null exclude list wins; otherwise the logged-in user's id serves as the
            // contact id.
            if (_excludeIds != null)
                return new CustomerGroupListMessage(_excludeIds);
            else
                return new CustomerGroupListMessage(context.getUserData().getUserId());
        }

        @Override
        public DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
            // The instant-search filter uses the customer-group hint text.
            DataFilterForSearch<OnlineFilterGenerator> searchFilter = CommonOnlineFiltersFactory.createInstantSearchFilter(LS.fromResId(R.string.Preferences_Hint_CustomerGroup));
            return DataFiltersContainer.createSearch(searchFilter);
        }

        @Override
        public boolean isSearchAlwaysActive() {
            return true;
        }

        @Override
        public void writeToParcelBeforeFilter(ParcelWriter w) {
            super.writeToParcelBeforeFilter(w);
            w.writeIntegerList(_excludeIds);
        }
    }
}
