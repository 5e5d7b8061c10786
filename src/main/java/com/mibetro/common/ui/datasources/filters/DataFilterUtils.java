/*
 * Applies a list of filters to a query or to server message filters, and saves and restores filter
 * state through parcels. Both apply methods skip any filter whose data holder is empty. Saving
 * writes the filter count, then for each filter its class, its data holder and its additional
 * state. Restoring reads the same order into existing filter objects, so the list must hold
 * filters of the same classes in the same positions. Only the data holder and the additional state
 * of each filter are replaced.
 */
package com.mibetro.common.ui.datasources.filters;

import com.mibetro.common.Log;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.persistence.QueryBuilder;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.db.DbFilterGenerator;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;

import java.util.List;

@SuppressWarnings({"unchecked"})
public class DataFilterUtils {
    private static final String TAG = DataFilterUtils.class.getSimpleName();

    public static void addDbFilters(BaseContext ctx, QueryBuilder queryBuilder,
                                    List<DataFilterImpl<?, DbFilterGenerator>> filters) {
        if (filters == null) {
            throw new IllegalArgumentException("uiFilters is null");
        }
        if (queryBuilder == null) {
            throw new IllegalArgumentException("queryBuilder is null");
        }
        // Each non-empty filter adds its condition to queryBuilder; an empty filter adds none, so
        // it does not narrow the query.
        for (DataFilterImpl<?, DbFilterGenerator> filter : filters) {
            if( !filter.getDataHolder().isEmpty() ) {
                filter.getFilterGenerator(ctx).addToWhere(queryBuilder);
            }
        }
    }

    public static void addOnlineFilters(BaseContext ctx, List<MessageFilter> messageFilters,
                                        List<DataFilterImpl<?, OnlineFilterGenerator>> filters) {
        if (filters == null) {
            throw new IllegalArgumentException("uiFilters is null");
        }
        if (messageFilters == null) {
            throw new IllegalArgumentException("messageFilters is null");
        }
        // A null message filter from a generator adds nothing, so messageFilters can grow by fewer
        // entries than there are non-empty filters.
        for (DataFilterImpl<?, OnlineFilterGenerator> filter : filters) {
            if (!filter.getDataHolder().isEmpty()) {
                MessageFilter msgFilter = createMessageFilter(ctx, filter);
                if (msgFilter != null) {
                    messageFilters.add(msgFilter);
                }
            }
        }
    }

    // Asks the filter for a generator built on its current data holder. Emptiness is not checked
    // here; addOnlineFilters checks it before calling.
    public static MessageFilter createMessageFilter(BaseContext ctx, DataFilterImpl<?, OnlineFilterGenerator> filter) {
        OnlineFilterGenerator g = filter.getFilterGenerator(ctx);
        return g.createMessageFilter();
    }

    // Returns false as soon as a filter both affects the filtered state and holds data. A
    // non-empty filter whose affectsIsFiltered is false leaves the result true, and an empty list
    // gives true.
    public static boolean isEmpty(List<? extends DataFilter<?>> uiFilters) {
        if (uiFilters == null) {
            throw new IllegalArgumentException("uiFilters is null");
        }
        for (DataFilter<?> uiFilter : uiFilters) {
            if (uiFilter.affectsIsFiltered() && !uiFilter.getDataHolder().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public static boolean restoreFiltersState(
            ParcelReader in, List<? extends DataFilterImpl> uiFilters, boolean isPersistedInSettings) {
        if (in == null) {
            throw new IllegalArgumentException("in is null");
        }
        if (uiFilters == null) {
            throw new IllegalArgumentException("uiFilters is null");
        }
        try {
            // The count comes from the parcel, not the list. If it exceeds uiFilters.size(), get
            // throws and the catch returns false. If it is smaller, the remaining filters keep
            // their current state.
            int filtersCount = in.readInt();
            for (int i=0; i < filtersCount; i++) {
                DataFilterImpl defFilter = uiFilters.get(i);
                // Stops at the first mismatch, but filters restored before it keep their new
                // holders, so a false result can leave the list partly updated.
                if( !restoreSingleFilterState(in, defFilter, isPersistedInSettings) ) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to restore filters state.", e);
            return false;
        }
    }

    // Reads the class, then the data holder, then the additional state, mirroring
    // saveSingleFilterState.
    public static boolean restoreSingleFilterState(ParcelReader in, DataFilterImpl curFilter, boolean isPersistedInSettings) {
        Class filterClass = in.readSerializedClassObject();
        // The classes must match exactly; a subclass of the saved class counts as different.
        if( curFilter.getClass() != filterClass ) {
            Log.i(TAG, "Different filter classes " +filterClass+" and "+curFilter.getClass());
            return false;
        }
        FilterDataHolder savedDataHolder = (FilterDataHolder) in.readMibetroParcelable();
        FilterDataHolder curDataHolder = curFilter.getDataHolder();
        if( savedDataHolder.getClass() != curDataHolder.getClass() ) {
            Log.i(TAG, "Different filter data holder classes " +
                    savedDataHolder.getClass()+" and "+curDataHolder.getClass());
            return false;
        }
        // The saved holder first takes initialization from the current holder, then replaces it in
        // the filter.
        savedDataHolder.mergeBaseDataHolder(curDataHolder);
        curFilter.setDataHolder(savedDataHolder);

        // isPersistedInSettings must equal the value used when saving, or the fields read here
        // misalign.
        curFilter.readAdditionalState(in,isPersistedInSettings);

        return true;
    }

    public static void saveFiltersState(ParcelWriter dest, List<? extends DataFilterImpl<?, ?>> uiFilters,
                                        boolean isPersistedInSettings) {
        if (dest == null) {
            throw new IllegalArgumentException("dest is null");
        }
        // restoreFiltersState uses this count to know how many filter entries follow.
        dest.writeInt(uiFilters.size());
        for (DataFilterImpl<?, ?> dataFilter : uiFilters) {
            saveSingleFilterState(dest, dataFilter, isPersistedInSettings);
        }
    }

    public static void saveSingleFilterState(ParcelWriter dest, DataFilterImpl<?, ?> dataFilter,
                                             boolean isPersistedInSettings) {
        // The class is written ahead of the holder, so a restore can reject a mismatched filter
        // before reading further.
        dest.writeSerializedClassObject(dataFilter.getClass());
        dest.writeMibetroParcelable(dataFilter.getDataHolder());
        dataFilter.writeAdditionalState(dest, isPersistedInSettings);
    }
}
