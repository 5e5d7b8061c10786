/*
 * Holds the filters of one list: an optional search filter kept apart from an ordered list of main
 * filters. Callers get combined views in which the search filter comes first and main filters
 * disabled by the server are left out. They can also count applied filters, ask every filter to
 * load its data, and save or restore the state of all filters in a parcel. The settings methods
 * wrap that parcel state in an Android Parcel and store the marshalled bytes under a key.
 * Restoring happens once: after one successful restore, later restore calls return true without
 * reading anything.
 */
package com.mibetro.common.ui.datasources.list;

import android.os.Parcel;

import com.mibetro.common.Log;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelAdapter;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.settings.UserSettingsManager;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.CommonOnlineFiltersFactory;
import com.mibetro.common.ui.datasources.filters.DataFilterImpl;
import com.mibetro.common.ui.datasources.filters.DataFilterUtils;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.datasources.filters.db.DbFilterGenerator;
import com.mibetro.common.ui.datasources.filters.filters.BaseDataFilterForSearch;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Container of filters. Includes optional search filter, and list of other filters.
 */
public class DataFiltersContainer<FilterGenerator> {
    private static final String TAG = "DataFiltersContainer";
    /**
     * This prefix is joined with a class name to form the settings key, so each class gets its own
     * stored filter state.
     */
    private static final String UI_FILTER_SETTING_KEY_PREFIX = "__ui_filter__";
    /** Other filters */
    private List<DataFilterImpl<?, FilterGenerator>> _mainFilters = new ArrayList<>();
    /** Instant search filter */
    private BaseDataFilterForSearch<? extends SearchPatternDataHolder, FilterGenerator> _searchFilter = null;
    /** State has been already restored */
    private boolean _isStateRestored = false;

    /**
     * Starts with an empty main list and no search filter.
     */
    public DataFiltersContainer() {
    }

    public DataFiltersContainer(
            List<DataFilterImpl<?, FilterGenerator>> mainFilters) {
        this(mainFilters, null);
    }

    public DataFiltersContainer(
            List<DataFilterImpl<?, FilterGenerator>> mainFilters,
            BaseDataFilterForSearch<? extends SearchPatternDataHolder, FilterGenerator> searchFilter) {
        // The main list is copied, so later changes to the caller's list have no effect here. The
        // search filter may be null but must not also be a main filter, because the combined views
        // would then list it twice.
        if (mainFilters == null) {
            throw new IllegalArgumentException("mainFilters is null");
        }
        _mainFilters = new ArrayList<>(mainFilters);
        _searchFilter = searchFilter;
        if (searchFilter != null
                && _mainFilters.contains(searchFilter)) {
           throw new IllegalStateException("_searchFilter should not be inside _mainFilters collection.");
        }
    }

    public static DataFiltersContainer<OnlineFilterGenerator> createSearch() {
        // Passes a null resource loader on to the factory.
        return createSearch((LS) null);
    }

    /**
     * Returns a container whose only filter is the online search filter from the factory; the main
     * list starts empty.
     */
    public static DataFiltersContainer<OnlineFilterGenerator> createSearch(LS resourceLoader) {
        final List<DataFilterImpl<?, OnlineFilterGenerator>> emptyMainFilters = Collections.emptyList();
        final BaseDataFilterForSearch<? extends SearchPatternDataHolder,OnlineFilterGenerator> searchFilter =
                CommonOnlineFiltersFactory.createSearchFilter(resourceLoader);
        return new DataFiltersContainer<>(emptyMainFilters, searchFilter);
    }

    public static DataFiltersContainer<OnlineFilterGenerator> createSearch(
            BaseDataFilterForSearch<? extends SearchPatternDataHolder,OnlineFilterGenerator> searchFilter) {
        final List<DataFilterImpl<?, OnlineFilterGenerator>> emptyMainFilters = Collections.emptyList();
        return new DataFiltersContainer<>(emptyMainFilters, searchFilter);
    }

    /**
     * Same shape as createSearch, but uses the factory's instant search filter and passes
     * ignoreCase through to it.
     */
    public static DataFiltersContainer<OnlineFilterGenerator> createInstantSearch(LS resourceLoader,
                                                                                   boolean ignoreCase) {
        final List<DataFilterImpl<?, OnlineFilterGenerator>> emptyMainFilters = Collections.emptyList();
        final BaseDataFilterForSearch<? extends SearchPatternDataHolder,OnlineFilterGenerator> searchFilter =
                CommonOnlineFiltersFactory.createInstantSearchFilter(resourceLoader, ignoreCase);
        return new DataFiltersContainer<>(emptyMainFilters, searchFilter);
    }

    public static DataFiltersContainer<DbFilterGenerator> createStaticDataSearch() {
        return createStaticDataSearch(null);
    }

    /**
     * Search-only container for the database filter generator, built from the factory's
     * static-data instant search filter.
     */
    public static DataFiltersContainer<DbFilterGenerator> createStaticDataSearch(LS resourceLoader) {
        final List<DataFilterImpl<?, DbFilterGenerator>> emptyMainFilters = Collections.emptyList();
        final BaseDataFilterForSearch<? extends SearchPatternDataHolder,DbFilterGenerator> searchFilter =
                CommonOnlineFiltersFactory.createStaticDataInstantSearchFilter(resourceLoader);
        return new DataFiltersContainer<>(emptyMainFilters, searchFilter);
    }

    /**
     * The varargs array is wrapped as a list and then copied by the constructor; the result has no
     * search filter.
     */
    public static <FilterGenerator> DataFiltersContainer<FilterGenerator> createMain(
            DataFilterImpl<?, FilterGenerator>... filters) {
        final List<DataFilterImpl<?, FilterGenerator>> mainFilters = Arrays.asList(filters);
        return new DataFiltersContainer<>(mainFilters);
    }

    /* **********************************************************************************************
     *   ACCESS TO CONTAINER
     * ***********************************************************************************************/
    /** Search filter, may be null */
    public BaseDataFilterForSearch<? extends SearchPatternDataHolder,FilterGenerator> getSearchFilter() {
        return _searchFilter;
    }

    /** Other filters */
    public List<DataFilterImpl<?, FilterGenerator>> getMainFilters() {
        // Returns the list the container itself uses, so a caller's edits change which filters
        // apply.
        return _mainFilters;
    }

    /** Replaces internal other filters collection */
    public void setMainFilters(List<DataFilterImpl<?, FilterGenerator>> mainFilters) {
        // Keeps the given list itself rather than a copy, unlike the constructor.
        _mainFilters = mainFilters;
    }

    /**
     * Includes the search filter only while it is active.
     */
    public List<DataFilterImpl<?, FilterGenerator>> getAllActiveFilters() {
        return getAllFilters(false);
    }

    /**
     * Includes the search filter even when it is inactive; both views leave out main filters
     * disabled by the server.
     */
    public List<DataFilterImpl<?, FilterGenerator>> getAllFilters() {
        return getAllFilters(true);
    }

    /**
     * Gets combined collection of search and other filters.
     * Search filter is first in the result collection.
     * @param includeInactiveSearch whether it is necessary to include in result search filter, if it is not active
     */
    private List<DataFilterImpl<?, FilterGenerator>> getAllFilters(boolean includeInactiveSearch) {
        // Example: an inactive search filter plus main filters A and B, with B disabled by the
        // server, give [A] for the active view and [search, A] for the full view.
        final List<DataFilterImpl<?, FilterGenerator>> filters = new ArrayList<>();
        if (_searchFilter != null && (includeInactiveSearch || _searchFilter.isActive()) ) {
            filters.add(_searchFilter);
        }

        for (DataFilterImpl<?,FilterGenerator> f : _mainFilters) {
            if (!f.isDisabledByServer()) {
                filters.add(f);
            }
        }
        return filters;
    }

    public boolean isEmpty() {
        // Checks only the active view, so an inactive search filter and server-disabled filters
        // don't make the container non-empty.
        final List<? extends DataFilterImpl<?,FilterGenerator>> activeFilters = getAllActiveFilters();
        return DataFilterUtils.isEmpty(activeFilters);
    }

    /**
     * Looks at the same filters as the active view but counts only those whose countAsApplied is
     * true. Example: an active, counting search filter plus two enabled main filters, one of which
     * counts, give 2.
     */
    public int getAppliedFiltersCount() {
        int res = 0;

        if (_searchFilter != null && _searchFilter.isActive()) {
            res += _searchFilter.countAsApplied() ? 1 : 0;
        }

        for (DataFilterImpl<?,FilterGenerator> f : _mainFilters) {
            if (!f.isDisabledByServer()) {
                res += f.countAsApplied() ? 1 : 0;
            }
        }

        return res;
    }

    /* **********************************************************************************************
     *   LOAD STATE
     * ***********************************************************************************************/
    public void loadData(final boolean forceReload, DataSourceLoadingContext loadingContext) {
        // Uses the full view, so an inactive search filter still loads its data while
        // server-disabled main filters are skipped.
        final List<? extends DataFilterImpl<?,FilterGenerator>> filters = getAllFilters();
        for (DataFilterImpl<?,FilterGenerator> filter : filters) {
            filter.loadData(forceReload, loadingContext);
        }
    }

    /* **********************************************************************************************
     *   SAVE/RESTORE STATE
     * ***********************************************************************************************/
    public void saveState(final ParcelWriter dest, final boolean isPersistedInSettings) {
        // The layout is main filter states, then a boolean flag, then the search filter state only
        // when the flag is true; restoreState reads in the same order.
        DataFilterUtils.saveFiltersState(dest, _mainFilters, isPersistedInSettings);
        final boolean hasSearchFilter = _searchFilter != null;
        dest.writeBool(hasSearchFilter);
        if (hasSearchFilter) {
            DataFilterUtils.saveSingleFilterState(dest, _searchFilter, isPersistedInSettings);
        }
    }


    /**
     * Restores state of filters.
     *
     * @param parcelReader read source of data
     * @param isPersistedInSettings whether the state is restored from settings
     * @return restored state
     */
    public boolean restoreState(ParcelReader parcelReader, boolean isPersistedInSettings) {
        // Only the first successful restore applies; a later source, such as settings after a
        // parcel, is ignored and reported as success.
        if (_isStateRestored) {
            Log.d(TAG, "Filters state is already restored from some other source.");
            return true;
        }

        // On failure _isStateRestored stays false, so restoring from another source can still be
        // tried.
        if (!DataFilterUtils.restoreFiltersState(parcelReader, _mainFilters, isPersistedInSettings)) {
            return false;
        }

        final boolean hasSearchFilterExpected = _searchFilter != null;
        final boolean hasSearchFilterSerialized = parcelReader.readBool();
        // A mismatch is only logged; the search filter state is read only when both the container
        // and the stream have a search filter.
        if (hasSearchFilterSerialized != hasSearchFilterExpected) {
            Log.i(TAG, "hasSearchFilterState = " + hasSearchFilterSerialized + " search filter = " + _searchFilter);
        }
        if (hasSearchFilterExpected && hasSearchFilterSerialized) {
            if (!DataFilterUtils.restoreSingleFilterState(parcelReader, _searchFilter, isPersistedInSettings)) {
                return false;
            }
        }

        _isStateRestored = true;
        return true;
    }


    public void saveFiltersStateToSettings(UserSettingsManager settingsManager, Class<?> clazz) {
        // Example: for class Foo in package p the key is __ui_filter__p.Foo.
        saveFiltersStateToSettings(settingsManager, UI_FILTER_SETTING_KEY_PREFIX + clazz.getName());
    }

    public void saveFiltersStateToSettings(UserSettingsManager settingsManager, String key) {
        // A missing settings manager is a caller error, while a null key only logs and skips
        // saving.
        if (settingsManager == null) {
            throw new IllegalArgumentException("settingsManager is null");
        }
        if (key == null) {
            Log.i(TAG, "Skip saving filters state because key is empty");
            return;
        }

        // The parcel comes from the pool and is recycled in finally, even when saving or storing
        // throws.
        final Parcel dest = Parcel.obtain();
        try {
            // Passes true for isPersistedInSettings, matching the restore from settings.
            saveState(new ParcelAdapter(dest), true);
            // marshall turns the written parcel into bytes, which restoreFiltersStateFromSettings
            // later unmarshals.
            settingsManager.setBytes(key, dest.marshall());
        } finally {
            dest.recycle();
        }
    }

    public boolean restoreFiltersStateFromSettings(UserSettingsManager settingsManager,
                                                   Class<?> clazz) {
        return restoreFiltersStateFromSettings(settingsManager, UI_FILTER_SETTING_KEY_PREFIX + clazz.getName());
    }

    public boolean restoreFiltersStateFromSettings(UserSettingsManager settingsManager,
                                                   String key) {
        if (settingsManager == null) {
            throw new IllegalArgumentException("settingsManager is null");
        }
        // A null key reports failure here, whereas the save method only logs and skips.
        if (key == null) {
            return false;
        }

        final Parcel src = Parcel.obtain();
        try {
            final byte[] storedSettings = settingsManager.getBytes(key);
            // A missing entry counts as success: the filters keep their current state and are not
            // marked as restored.
            if (storedSettings == null){
                Log.i(TAG, "No filters state to restore from");
                return true;
            }

            src.unmarshall(storedSettings, 0, storedSettings.length);
            // The read position is reset to 0 after unmarshall so reading starts at the first
            // stored byte.
            src.setDataPosition(0);

            return restoreState(new ParcelAdapter(src), true);
        } catch (Exception e) {
            Log.e(TAG, "Failed to restore filters state.", e);
            return false;
        } finally {
            src.recycle();
        }
    }

    @Override
    public String toString() {
        return "DataFiltersContainer{" +
                "_mainFilters=" + _mainFilters +
                ", _searchFilter=" + _searchFilter +
                '}';
    }
}
