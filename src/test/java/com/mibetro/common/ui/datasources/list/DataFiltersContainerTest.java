/*
 * Checks that the work order list's filters become the expected filter fields of a list request,
 * and that saved filter state is restored only into a matching set of filters. woListFilters
 * builds the container, request feeds its active filters through DataFilterUtils into a
 * WoListMessage and serializes the message to JSON, and json normalises a single-quoted expected
 * string through Jackson so both sides compare as compact JSON text. saved and restore carry the
 * container state through marshalled bytes, so the restoring container sees only serialized data.
 */
package com.mibetro.common.ui.datasources.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.serialization.ParcelAdapter;
import com.mibetro.common.ui.datasources.filters.DataFilterImpl;
import com.mibetro.common.ui.datasources.filters.DataFilterUtils;
import com.mibetro.common.ui.datasources.filters.data.SortingDataHolder;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.ui.wo.FilterByWoOwnerType;
import com.mibetro.customerportal.ui.wo.FilterByWoStatusOrType;
import com.mibetro.customerportal.ui.wo.FilterByWoTextPattern;
import com.mibetro.customerportal.ui.wo.FilterForWoListSorting;
import com.mibetro.customerportal.ui.wo.WoListMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Issue 4: the work order list's filters become the request's filter fields, also after their state is restored. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataFiltersContainerTest {

    /** The filters WoListActivity.DataSource.createUiFilters builds for a user who may pick the owner. */
    private static DataFiltersContainer<OnlineFilterGenerator> woListFilters(boolean withOwner) {
        // Filter order matters: the tests pick filters by index, so with the owner filter present
        // it sits at index 0, status at 1, text at 2 and sorting at 3.
        List<DataFilterImpl<?, OnlineFilterGenerator>> filters = new ArrayList<>();
        if (withOwner) filters.add(new FilterByWoOwnerType(true, true, false));
        filters.add(new FilterByWoStatusOrType(true, true, true, true, true));
        filters.add(new FilterByWoTextPattern());
        filters.add(new FilterForWoListSorting(true, true));
        return new DataFiltersContainer<>(filters);
    }

    /** What BaseOnlineListDataSource puts into the list request, as the request JSON. */
    private static String request(DataFiltersContainer<OnlineFilterGenerator> container) {
        List<MessageFilter> filters = new ArrayList<>();
        // Only the filters the container reports as active add MessageFilter entries to the list.
        DataFilterUtils.addOnlineFilters(null, filters, container.getAllActiveFilters());
        WoListMessage message = new WoListMessage();
        message.setFilters(filters);
        JsonNodeWriter out = new JsonNodeWriter();
        message.fillRequest(out);
        return out.getData().toString();
    }

    private static String json(String singleQuoted) throws Exception {
        // Jackson keeps field order when re-serialising, so an expected string must list its keys
        // in the same order the request writes them for the text comparison to pass.
        return new ObjectMapper().readTree(singleQuoted.replace('\'', '"')).toString();
    }

    private static byte[] saved(DataFiltersContainer<OnlineFilterGenerator> container) {
        Parcel parcel = Parcel.obtain();
        container.saveState(new ParcelAdapter(parcel), true);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    private static boolean restore(DataFiltersContainer<OnlineFilterGenerator> container, byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        // The returned flag tells whether the saved state was applied; the tests assert it both
        // ways.
        boolean restored = container.restoreState(new ParcelAdapter(parcel), true);
        parcel.recycle();
        return restored;
    }

    @Test
    public void defaultFiltersSendOwnerStatusAndSortingButNoEmptyText() throws Exception {
        // With nothing chosen, the owner, status and sort filters still send their defaults (0, 0,
        // 0 and direction 2), while the text filter with an empty value adds no field at all.
        assertEquals(json("{'ownerType':0,'statusOrType':0,'sortBy':0,'sortDirection':2}"), request(woListFilters(true)));
    }

    @Test
    public void chosenValuesSurviveSaveAndRestoreAndReachTheRequest() throws Exception {
        DataFiltersContainer<OnlineFilterGenerator> chosen = woListFilters(true);
        List<DataFilterImpl<?, OnlineFilterGenerator>> f = chosen.getMainFilters();
        ((FilterByWoOwnerType) f.get(0)).getDataHolder().setValue(FilterByWoOwnerType.WoOwnerType.CREATED_BY_ME);
        ((FilterByWoStatusOrType) f.get(1)).getDataHolder().setValue(FilterByWoStatusOrType.WoStatusOrType.COMPLETED);
        // The text filter has both a value and a nested mode holder, and the sorting filter a
        // nested direction holder; all of these must survive the save to give the expected
        // request.
        FilterByWoTextPattern text = (FilterByWoTextPattern) f.get(2);
        text.getDataHolder().setValue("42");
        text.getDataHolder().getEnumDataHolder().setValue(FilterByWoTextPattern.WoTextPatternMode.CONTAINS);
        SortingDataHolder<FilterForWoListSorting.SortBy> sort = ((FilterForWoListSorting) f.get(3)).getDataHolder();
        sort.setValue(FilterForWoListSorting.SortBy.DATE_CREATED);
        sort.getSortDirectionDataHolder().setValue(SortingDataHolder.SortDirection.ASC);

        // A freshly built container with the same filter list takes the saved state, and restore
        // returning true means the state matched its filters.
        DataFiltersContainer<OnlineFilterGenerator> restored = woListFilters(true);
        assertTrue(restore(restored, saved(chosen)));

        String expected = json("{'ownerType':2,'statusOrType':4,'textSearchValue':'42','textSearchType':1,"
                + "'sortBy':1,'sortDirection':1}");
        // Both requests must equal the same JSON, so the restored container sends exactly what the
        // original does, including textSearchValue and textSearchType that the default request
        // lacked.
        assertEquals(expected, request(chosen));
        assertEquals(expected, request(restored));
    }

    @Test
    public void stateSavedForOtherFiltersIsNotApplied() throws Exception {
        DataFiltersContainer<OnlineFilterGenerator> withOwner = woListFilters(true);
        ((FilterByWoStatusOrType) withOwner.getMainFilters().get(1)).getDataHolder()
                .setValue(FilterByWoStatusOrType.WoStatusOrType.COMPLETED);

        DataFiltersContainer<OnlineFilterGenerator> withoutOwner = woListFilters(false);
        // The saved state comes from four filters while the target holds three, and restore
        // reports false; the request then shows the target kept its defaults, statusOrType 0
        // rather than the saved completed value.
        assertFalse(restore(withoutOwner, saved(withOwner)));
        assertEquals(json("{'statusOrType':0,'sortBy':0,'sortDirection':2}"), request(withoutOwner));
    }
}
