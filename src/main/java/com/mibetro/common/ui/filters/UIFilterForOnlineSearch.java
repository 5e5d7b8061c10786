package com.mibetro.common.ui.filters;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterForSearch;

/**
 * Заготовка для фильтров поиска, которые завязаны на кликах интерфейса
 */
public class UIFilterForOnlineSearch extends AbstractUIFilterForOnlineSearch<SearchPatternDataHolder> {

    /**
     * Passes the search filter and the hint to the base class unchanged.
     */
    public UIFilterForOnlineSearch(DataFilterForSearch<?> searchFilter, LS searchHint) {
        super(searchFilter, searchHint);
    }

    @Override
    public boolean isSearchButtonNeeded() {
        // Always asks for a search button, because doSearchImpl runs the search on an explicit
        // action.
        return true;
    }

    @Override
    public void doSearchImpl() {
        // Hides the soft keyboard for the input field's window first, then validates the filters
        // and loads data in text-search mode. It uses the inherited _searchActivity and
        // _inputField, so both must already be set.
        InputMethodManager inputMethodManager = (InputMethodManager) _searchActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(_inputField.getWindowToken(), 0);
        _searchActivity.validateFiltersAndLoadData(BaseFilteredListActivity.FilterMode.TEXT_SEARCH);
    }

}
