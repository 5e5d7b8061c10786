/*
 * Adds filter and search controls on top of a list activity whose data source carries filter
 * definitions. createUI turns those definitions into UI filters and lays them out in two
 * containers, with an optional row of buttons. onFillUI pushes filter values into the views only
 * on the first fill after start, and it sets up endless scrolling for online sources. Before
 * validating, saving state or toggling search, the views are read back into their data holders so
 * that typed values are not lost. A filter change always runs onFilterChanged and then, unless a
 * subclass opts out, a ReFilterDataSourceTask. Further pages are appended through loadMoreData
 * while a loading footer is shown.
 */
package com.mibetro.common.ui.activities.lists;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetro.common.Log;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.ui.controls.LegacyLinearListView;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.datasources.DataSourceLoader;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.DefaultDataSourceLoader;
import com.mibetro.common.ui.datasources.ReFilterDataSourceTask;
import com.mibetro.common.ui.datasources.filters.DataFilter;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.BaseDataFilterForSearch;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.datasources.list.FilteredListDataSource;
import com.mibetro.common.ui.datasources.list.ListDataHolder;
import com.mibetro.common.ui.datasources.list.OnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.OnlineListDataSource;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;
import com.mibetro.common.ui.filters.AbstractUIFilterForOnlineSearch;
import com.mibetro.common.ui.filters.UIFiltersList;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.customerportal.R;

public abstract class BaseFilteredListActivity<T, DataSourceT extends FilteredListDataSource<? extends T, ? extends DataHolderT, ?>, DataHolderT extends ListDataHolder<T>> extends BaseListActivity<T, DataSourceT, DataHolderT> {

    /**
     * Bundle key under which the visibility flag of the main filters is saved and restored.
     */
    private final String STATE_KEY_FILTERS_VISIBILITY= "filtersVisibility";

    /**
     * UI counterparts of the data source's main filter definitions, added once in createUI.
     */
    private final UIFiltersList _uiFilters = new UIFiltersList();
    /**
     * Set only when the data source declares a search filter and needShowDataSourceFiltersUI
     * returns true, so most uses check it for null.
     */
    private AbstractUIFilterForOnlineSearch<?> _uiSearchFilter = null;
    private LinearLayout _filtersViewContainer;
    private LinearLayout _searchFilterViewContainer;
    private View _loading;

    /**
     * Null means undecided: onFillUI replaces it with isFiltersVisibleOnStart unless
     * restoreDataState has already brought back a saved value. It is boxed so that it can be
     * stored as a Serializable.
     */
    private Boolean _isMainFiltersVisible = null;

    public BaseFilteredListActivity() {
        this(R.layout.base_online_list);
    }

    public BaseFilteredListActivity(int layoutResID) {
        super(layoutResID);
    }

    public BaseFilteredListActivity(int layoutResID, int headerLayout) {
        super(layoutResID, headerLayout);
    }

    public boolean isSearchToggleAvailable() {
        return true;
    }

    /**
     * Unboxes the flag, so it may run only after onFillUI or restoreDataState has set it.
     */
    private void applyMainFilterVisibility() {
        _filtersViewContainer.setVisibility(_isMainFiltersVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void createUI() {
        super.createUI();

        _searchFilterViewContainer = (LinearLayout)findViewById(R.id.base_online_list_search_filter_container);
        _filtersViewContainer = (LinearLayout) findViewById(R.id.base_online_list_filters_container);
        // Фэйковое поле "занимает" фокус, чтобы не было автофокуса на полях фильтров.
        addFakeFocusView(_filtersViewContainer);
        // UI filters are built from the data source's definitions only when subclasses allow it;
        // otherwise both containers hold nothing but the fake focus view and the button row.
        if (needShowDataSourceFiltersUI()) {
            final FilteredListDataSource<? extends T, ? extends DataHolderT, ?> ds = getDataSource();
            final DataFiltersContainer<?> filtersContainer = ds.getUiFilters();
            final BaseDataFilterForSearch searchFilter = filtersContainer.getSearchFilter();
            for (DataFilter filterDefinition : filtersContainer.getMainFilters()) {
                _uiFilters.addFilter(filterDefinition.createUIFilter());
            }
            if (searchFilter != null) {
                _uiSearchFilter = searchFilter.createUIFilter();
            }
        }

        // The search filter gets its own container, which onFillUI always makes visible, so hiding
        // the main filters leaves the search row on screen.
        if (_uiSearchFilter != null) {
            _uiSearchFilter.createUI(this, getLayoutInflaterWrapper(), _searchFilterViewContainer);
        }
        _uiFilters.createUI(this, getLayoutInflaterWrapper(), _filtersViewContainer);

        // The button row is appended inside the main filters container, so it hides together with
        // them; it stays hidden when createButtons adds no children.
        final LegacyLinearListView buttonsContainer = createButtonsContainer();
        createButtons(buttonsContainer);
        buttonsContainer.setVisibility(buttonsContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        _filtersViewContainer.addView(buttonsContainer);

        // Footer shown below the list while a next page loads; it is built once here and reused.
        _loading = createLoadingView();
    }

    public View createLoadingView() {
        View loading = getLayoutInflaterWrapper().inflate(R.layout.loading, null);
        TextView loadingText = (TextView) loading.findViewById(R.id.loading_text);
        loadingText.setText(getStringFromResId(R.string.Enum_TaskKnownKind_Unknown));
        return loading;
    }

    /**
     * Hook for subclasses to add buttons below the main filters; adding nothing leaves the row
     * hidden.
     */
    public void createButtons(LinearLayout buttonsContainer) {

    }

    /**
     * Focus goes to the search input when the search filter is active and either the result list
     * is empty or the search text is non-empty. For example, an active search with empty text over
     * three records falls through to the default focus.
     */
    @Override
    public View getViewToFocus(DataHolderT dataHolder) {
        if (needShowDataSourceFiltersUI()) {
            final DataFiltersContainer filtersContainer = getDataSource().getUiFilters();
            final BaseDataFilterForSearch searchFilter = filtersContainer.getSearchFilter();
            if (searchFilter != null && searchFilter.isActive()) {
                if (dataHolder.getRecords().isEmpty() || !((SearchPatternDataHolder) searchFilter.getDataHolder()).isEmpty()) {
                    return _uiSearchFilter.getInputField();
                }
            }
        }
        return super.getViewToFocus(dataHolder);
    }

    private LegacyLinearListView createButtonsContainer() {
        final LegacyLinearListView buttonsContainer = new LegacyLinearListView(this);
        buttonsContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        buttonsContainer.setSupportShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
        buttonsContainer.setSupportDividerDrawable(ContextCompat.getDrawable(this, R.drawable.pin_line_divider_padded));
        return buttonsContainer;
    }

    /**
     * Collects messages from all main UI filters and then from the search filter, through the
     * overridable fillValidationMessageBuilder.
     */
    private ValidationMessageBuilder validate() {
        ValidationMessageBuilder builder = new ValidationMessageBuilder(this);
        fillValidationMessageBuilder(builder);
        return builder;
    }

    /**
     * Overrides that add their own checks should call this so that the filter checks still run.
     */
    public void fillValidationMessageBuilder(ValidationMessageBuilder builder) {
        _uiFilters.validate(builder);
        if (_uiSearchFilter != null) {
            _uiSearchFilter.validate(builder);
        }
    }

    public boolean isEndlessScrollEnabled() {
        return true;
    }

    @Override
    public void onFillUI(DataHolderT dataHolder) {
        super.onFillUI(dataHolder);
        // On the first fill the default applies; after restoreDataState has set a value, that
        // value is kept.
        if (_isMainFiltersVisible == null) {
            _isMainFiltersVisible = isFiltersVisibleOnStart();
        }
        // Values are pushed into the filter views only on the first fill after start, so later
        // refreshes do not overwrite what the user has typed.
        if (needShowDataSourceFiltersUI() && isFirstFillUIAfterStart()) {
            _uiFilters.fillUI(this);
            if (_uiSearchFilter != null) {
                _uiSearchFilter.fillUI(this);
            }
        }

        _searchFilterViewContainer.setVisibility(View.VISIBLE);
        applyMainFilterVisibility();
        // Endless scrolling applies only to online sources; each load-more event goes to
        // onLoadNextPage, which ignores it while a load is running.
        if (getDataSource() instanceof OnlineListDataSource && isEndlessScrollEnabled()) {
            setScrollListener(new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    onLoadNextPage();
                }
            });
        }
        // Drops the loading footer once no load is running, including after a next-page load has
        // finished.
        if (!getDataSource().isInProgress()) {
            removeListFooterView(_loading);
        }
    }

    /**
     * INSTANT_TEXT_SEARCH reloads in the background and shows no validation errors; the other two
     * modes re-filter through a ReFilterDataSourceTask.
     */
    public enum FilterMode {TEXT_SEARCH, INSTANT_TEXT_SEARCH, USUAL_FILTER }

    /**
     * Reads the view into the search data holder before returning its value, so the result
     * includes text typed but not yet applied; it returns null when there is no search filter.
     */
    public final String getSearchFilterTerm() {
        if (_uiSearchFilter != null) {
            _uiSearchFilter.readFromUI();
            SearchPatternDataHolder searchHolder = (SearchPatternDataHolder)_uiSearchFilter.getDataHolder();
            return searchHolder.getValue();
        }
        return null;
    }

    @Override
    public boolean isEnforceLoadOnBack() {
        return true;
    }

    public boolean isFiltersVisibleOnStart() {
        return true;
    }

    public boolean needShowDataSourceFiltersUI() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menu) {
        super.onCreateOptionsMenu(menu);

        // The search toggle depends only on the data source having a search filter, not on
        // needShowDataSourceFiltersUI.
        final DataFiltersContainer filtersContainer = getDataSource().getUiFilters();
        final SimpleDataFilter searchFilter = filtersContainer.getSearchFilter();
        if (searchFilter != null && isSearchToggleAvailable()) {
            menu.add(R.string.Cmn_Btn_Search,
                    R.drawable.ic_menu_magnifying_glass, MenuBuilder.ShowInActionBar.ALWAYS, new ActivityAction<BaseFilteredListActivity>() {
                        @Override
                        public void onAction(BaseFilteredListActivity actvt) {
                            actvt.toggleSearchFilterVisibility();
                        }
            });
        }
    }

    @Override
    public void onDestroyUnsafe() {
        super.onDestroyUnsafe();
        if (_uiFilters != null) {
            _uiFilters.detachUI();
        }

        if (_uiSearchFilter != null) {
            _uiSearchFilter.detachUI();
        }
    }

    @Override
    public void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);
       // The main UI filters are offered the result of an edit activity; a handled result counts
       // as a filter change and is followed by onFilterChanged.
       if (_uiFilters.handleEditResult(requestCode, data)) {
           onFilterChanged();
       } else {
           Log.d(TAG, "Nobody wants to handle filter edit result: requestCode " + requestCode + " data = " + data);
       }
    }

    /**
     * Runs before every re-filter. For searchable online sources it clears the pending search and
     * resets the first-fill flag, so the next onFillUI pushes values into the views again. When
     * the filters UI is not shown, the search text is cleared.
     */
    public void onFilterChanged() {
        FilteredListDataSource dataSource = getDataSource();
        //Для онлайн-списка запрещаем поиск и сбрасываем признак первого растяжения вьюхи
        if (dataSource instanceof SearchOnlineListDataSource) {
            ((SearchOnlineListDataSource) dataSource).clearNeedsSearch();
            resetFirstFillUIAfterStart();
        }
        SimpleDataFilter searchFilter = dataSource.getUiFilters().getSearchFilter();
        if ( searchFilter != null && !needShowDataSourceFiltersUI()) {
            SearchPatternDataHolder searchDataHolder = (SearchPatternDataHolder)searchFilter.getDataHolder();
            searchDataHolder.clear();
        }
    }

    /**
     * Clears the search filter and the main filters, then re-filters with a loader created with
     * false.
     */
    public void clearFiltersAndUpdateUI() {
        if (_uiSearchFilter != null) {
            _uiSearchFilter.clear();
        }
        _uiFilters.clear();
        reFilterListAndUpdateUI(new DefaultDataSourceLoader<DataSourceT>(false));
    }

    /**
     * Flips the boxed flag, so onFillUI or restoreDataState must have set it first.
     */
    public void toggleMainFiltersVisibility() {
        _isMainFiltersVisible = !_isMainFiltersVisible;
        applyMainFilterVisibility();
        scrollToTop();
    }

    /**
     * The views are read first so that edits survive a rebuild. Turning an active search off also
     * clears its text. If the text was empty, the results cannot change, so the UI is rebuilt
     * instead of reloaded; otherwise the list is re-filtered. For example, an active search for
     * "abc" becomes inactive, its text is cleared, and the list is re-filtered.
     */
    public void toggleSearchFilterVisibility() {
        _uiFilters.readFromUI();
        if (_uiSearchFilter != null) {
            _uiSearchFilter.readFromUI();
        }

        // Assumes that the data source has a search filter, which holds when this is called from
        // the menu item added in onCreateOptionsMenu.
        BaseDataFilterForSearch uiDataSourceSearchFilter = ((FilteredListDataSource)getDataSource()).getUiFilters().getSearchFilter();
        boolean wasActive = uiDataSourceSearchFilter.isActive();
        boolean wasEmpty = ((SearchPatternDataHolder)uiDataSourceSearchFilter.getDataHolder()).isEmpty();
        uiDataSourceSearchFilter.setEnabledFromUI(!wasActive);
        if (wasActive) {
            ((SearchPatternDataHolder) uiDataSourceSearchFilter.getDataHolder()).clear();
        }
        if (wasEmpty) {
            resetFirstFillUIAfterStart();
            rebuildUI();
        } else {
            reFilterListAndUpdateUI(new DefaultDataSourceLoader<DataSourceT>(false));
        }
        scrollToTop();
    }

    @Override
    public void restoreDataState(BundleReader dataState) {
        super.restoreDataState(dataState);
        // Restores null when no value was saved, which leaves onFillUI to apply the default.
        _isMainFiltersVisible = (Boolean)dataState.getSerializable(STATE_KEY_FILTERS_VISIBILITY);
    }

    @Override
    public void saveDataState(BundleWriter dataState) {
        // Views are read into the data holders before the superclass saves data state, so values
        // that were typed but not applied are kept.
        _uiFilters.readFromUI();
        if (_uiSearchFilter != null) {
            _uiSearchFilter.readFromUI();
        }
        super.saveDataState(dataState);
        dataState.putSerializable(STATE_KEY_FILTERS_VISIBILITY, _isMainFiltersVisible);
    }

    /**
     * Reads all views into the data holders and refreshes the options menu before validating.
     * Errors are shown except in INSTANT_TEXT_SEARCH mode, and false is returned when there is any
     * error.
     */
    public final boolean validateFilters(FilterMode type) {
        _uiFilters.readFromUI();
        if (_uiSearchFilter != null) {
            _uiSearchFilter.readFromUI();
        }
        supportInvalidateOptionsMenu();
        ValidationMessageBuilder validator = validate();
        if (validator.hasErrors()) {
            if (FilterMode.INSTANT_TEXT_SEARCH != type) {
                validator.showError(this);
            }
            return false;
        }
        return true;
    }

    /**
     * On success, loads data according to the mode and scrolls to the top; the menu is refreshed
     * again whether or not validation passed.
     */
    public void validateFiltersAndLoadData(FilterMode type) {
        if (validateFilters(type)) {
            switch (type) {
                case INSTANT_TEXT_SEARCH : {
                    loadDataAndUpdateUI(ActivityWithDataSource.LoadMode.BACKGROUND);
                    break;
                }
                case TEXT_SEARCH :
                case USUAL_FILTER: {
                    reFilterListAndUpdateUI(new DefaultDataSourceLoader<DataSourceT>(false));
                    break;
                }
                default:
                    throw new IllegalStateException("Unknown enum value " + type);
            }
            scrollToTop();
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * Subclasses return false to run only onFilterChanged without starting a re-filter task.
     */
    public boolean shouldReFilterListOnFilterChange() {
        return true;
    }

    /**
     * onFilterChanged runs before this check, so its side effects happen even when no task is
     * started.
     */
    public final void reFilterListAndUpdateUI(DataSourceLoader<DataSourceT> loader) {
        onFilterChanged();
        if (!shouldReFilterListOnFilterChange()) {
            return;
        }
        DataSourceT filteredDataSource = getDataSource();
        executeTask(new ReFilterDataSourceTask<>(filteredDataSource, loader));
    }

    /**
     * Skipped while a load is running or when the holder reports no more items, so repeated scroll
     * events do not start parallel loads. The footer added here is removed by onFillUI once
     * loading ends.
     */
    public final void onLoadNextPage() {
        // The scroll listener that calls this is installed only for an OnlineListDataSource.
        final OnlineListDataHolder dataHolder = (OnlineListDataHolder)getDataHolder();
        final boolean hasMoreItems = dataHolder.hasMoreItems();
        if (!getDataSource().isInProgress() && hasMoreItems) {
            addListFooterView(_loading);
            prepareDataSourceForLoading(getDataSource());
            loadDataAndUpdateUI(new DataSourceLoader<DataSourceT>() {
                @Override
                public void loadDataImpl(DataSourceT dataSource, DataSourceLoadingContext context) {
                    // The loading context is passed as both arguments of loadMoreData.
                    dataSource.loadMoreData(context, context);
                }
            }, true);
        }
    }
}
