/*
 * Adds filtering to list sources through a container of UI filters that is created lazily. Filter
 * state read from a parcel is kept as a raw Parcel until first access, then restored once; on
 * failure it falls back to fresh defaults. getUiFilters also refreshes whether the search filter
 * is active. loadDataList can return an empty holder when a subclass opts to skip loading with
 * empty filters. Parcel order is superclass state, then the filter blob, then subclass extras.
 */
package com.mibetro.common.ui.datasources.list;

import android.os.Parcel;

import com.mibetro.common.Log;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelAdapter;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;

public abstract class BaseFilteredListDataSource<T, DataHolderT extends ListDataHolder<T>, FilterGenerator>
        extends BaseListDataSource<T, DataHolderT> implements FilteredListDataSource<T, DataHolderT, FilterGenerator> {

    /**
     * Null until ensureUiFiltersCreated runs; getUiFilters always calls it first.
     */
    private DataFiltersContainer<FilterGenerator> _uiFilters = null;
    /**
     * Raw filter state waiting to be restored; ensureUiFiltersCreated consumes and recycles it.
     */
    private Parcel _uiFiltersState = null;

    public BaseFilteredListDataSource(PersistIsLoadedState state) {
        super(state);
    }

    public BaseFilteredListDataSource(ParcelReader parcel) {
        super(parcel);
        // Read right after the superclass state, matching writeToParcel; subclass extras come
        // after this blob.
        _uiFiltersState = parcel.readParcel();
    }

    public DataFiltersContainer<FilterGenerator> createUiFilters(){
        return new DataFiltersContainer<>();
    }

    public final void ensureUiFiltersCreated() {
        if (_uiFilters == null) {
            _uiFilters = createUiFilters();
        }
        // Restoration happens once: the pending state is recycled and cleared whether or not
        // restore succeeded, so later calls never retry it.
        if (_uiFiltersState != null) {
            Log.d(TAG, "Restoring filters state");
            boolean restored = _uiFilters.restoreState(new ParcelAdapter(_uiFiltersState), false);
            if (!restored) {
            	Log.e(TAG, "Failed to restore filters state. Rollback to defaults");
                _uiFilters = createUiFilters();
            }
            _uiFiltersState.recycle();
            _uiFiltersState = null;
        }
    }

    public final DataFiltersContainer<FilterGenerator> getUiFilters() {
        ensureUiFiltersCreated();
        // This must come after ensureUiFiltersCreated, because updateSearchFilterState
        // dereferences _uiFilters.
        updateSearchFilterState();
        return _uiFilters;
    }

    public final void updateSearchFilterState() {
        updateSearchFilterState(getDataHolder());
    }

    /**
     * Precondition: the filters must already exist, for example through getUiFilters, or this
     * dereferences null.
     */
    public final void updateSearchFilterState(DataHolderT dataHolder) {
        if (_uiFilters.getSearchFilter() != null) {
            // The search filter stays active with no holder, before the first load, when the list
            // needs search, or when isSearchAlwaysActive returns true. Example: after the first
            // load, with needs-search false and the default isSearchAlwaysActive, it becomes
            // inactive.
            _uiFilters.getSearchFilter()
                    .setActive((dataHolder == null) || !dataHolder.isAfterFirstLoad()
                            || isNeedsSearch(dataHolder)
                            || isSearchAlwaysActive());
        }
    }

    public abstract boolean isNeedsSearch(DataHolderT dataHolderT);

    /**
     * Can be overriden to keep the search filter active regardless of the loaded list.
     */
    public boolean isSearchAlwaysActive(){
        return false;
    }

    /**
     * If true, loading will be skipped if filters are empty
     */
    public boolean isSkipLoadingWithEmptyFilters(BaseContext loadingContext) {
        return false;
    }

    public abstract DataHolderT loadDataListImpl(DataHolderT dataHolder, boolean reLoad, DataSourceLoadingContext loadingContext);

    @Override
    public final DataHolderT loadDataList(DataHolderT dataHolder, boolean reLoad, DataSourceLoadingContext loadingContext) {
        // getUiFilters here also restores any pending filter state before emptiness is checked.
        if (isSkipLoadingWithEmptyFilters(loadingContext) && getUiFilters().isEmpty()) {
            return (DataHolderT) createEmptyDataHolder();
        }
        return loadDataListImpl(dataHolder, reLoad, loadingContext);
    }

    @Override
    public void loadDataBeforeList(boolean reLoad, DataSourceLoadingContext loadingContext) {
        super.loadDataBeforeList(reLoad, loadingContext);
        // Filters load after the superclass pre-list step, so the list load that follows in
        // loadDataImpl sees loaded filter data.
        getUiFilters().loadData(reLoad, loadingContext);
    }


    public void writeToParcelBeforeFilter(ParcelWriter out) {}

    @Override
    public final void writeToParcel(ParcelWriter out) {
        super.writeToParcel(out);
        // Filter state still pending from a parcel is restored here before saving, so it is
        // carried over instead of lost.
        ensureUiFiltersCreated();

        // Filters are saved into their own Parcel so the constructor can read them back as one
        // blob and restore them lazily.
        Parcel filtersParcel = Parcel.obtain();
        _uiFilters.saveState(new ParcelAdapter(filtersParcel), false);
        out.writeParcel(filtersParcel);
        filtersParcel.recycle();
        // Subclass extras are written after the filter blob, so subclass parcel constructors read
        // them after super(parcel).
        writeToParcelBeforeFilter(out);
    }
}
