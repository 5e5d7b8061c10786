/*
 * Builds a text search filter view inside a filtered list activity and sends every search trigger
 * into doSearch: the keyboard search action, the input's clear button and an optional search
 * button. doSearch first checks that the activity is attached and resumed, then copies the typed
 * text into the data holder. It drops a repeat of the same value within one second, force-enables
 * the data filter and hands off to the subclass's doSearchImpl. createFilterViewImpl sets the
 * activity and input references and detachUI clears them, so doSearch only acts between those two
 * calls.
 */
package com.mibetro.common.ui.filters;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.BaseDataFilterForSearch;
import com.mibetro.customerportal.R;

public abstract class AbstractUIFilterForOnlineSearch<DataHolderT extends SearchPatternDataHolder> extends BaseUIFilterByPattern<DataHolderT> {
    /**
     * Kept as the search-specific type, although the same object also goes to super, so that
     * doSearch can call setEnabledFromUI and isActive can delegate to it.
     */
    protected final BaseDataFilterForSearch<? extends SearchPatternDataHolder, ?> _dataFilter;

    private final int _layoutResId;
    protected EditText _inputField;
    protected BaseFilteredListActivity _searchActivity;
    /**
     * Time of the last search that passed the duplicate check; it is written only after that check
     * passes.
     */
    private long _lastSearchTime = 0L;
    /**
     * Within this window of the last search, a search with an unchanged value is dropped.
     */
    private static final long SKIP_SEARCH_DELAY = 1000L; // Skip duplicated request within 1 sec

    public AbstractUIFilterForOnlineSearch(BaseDataFilterForSearch<DataHolderT, ?> dataFilter, LS label) {
        this(dataFilter, label, R.layout.search_filter_by_pattern);
    }

    /**
     * The layout's root is cast to LinearLayout, and it must contain the filter_by_name_edit_text
     * and filter_by_name_search_btn views, because createFilterViewImpl looks both up by id.
     */
    public AbstractUIFilterForOnlineSearch(BaseDataFilterForSearch<DataHolderT, ?> dataFilter, LS label, int layoutId) {
        super(dataFilter, label);
        _dataFilter = dataFilter;
        _layoutResId = layoutId;
    }

    @Override
    public TextFilterViewInfo createFilterViewImpl(final BaseActivity activity, LayoutInflaterWrapper layoutInflaterWrapper) {
        // Fails fast, because doSearch calls isActivityResumed and subclasses call list-activity
        // methods on _searchActivity.
        if (!(activity instanceof BaseFilteredListActivity)) {
            throw new IllegalStateException("UIFilterByName is used on non-BaseFilteredListActivity " + activity);
        }
        _searchActivity = (BaseFilteredListActivity) activity;

        final LinearLayout container = (LinearLayout) layoutInflaterWrapper.inflate(_layoutResId, null);
        _inputField = container.findViewById(R.id.filter_by_name_edit_text);
        _inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action; any other editor action returns false
                // and gets the default handling.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    doSearch();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Clearing the field also runs a search, so the list follows the emptied pattern, subject
        // to the same duplicate check.
        _inputField.setClearButtonClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                doSearch();
            }
        });

        final View searchBtn = container.findViewById(R.id.filter_by_name_search_btn);
        searchBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                doSearch();
            }
        });
        // The button is always wired, and it is only hidden when the subclass says it is not
        // needed.
        searchBtn.setVisibility(isSearchButtonNeeded() ? View.VISIBLE : View.GONE);

        // Subclass hook that runs after the standard listeners are attached and before the view
        // info is returned.
        createUI(container);
        return new TextFilterViewInfo(container, _inputField);
    }

    public void createUI(LinearLayout container) {
    }

    @Override
    public void detachUI() {
        super.detachUI();
        // Nulling these makes doSearch treat the filter as detached and return early.
        _inputField = null;
        _searchActivity = null;
    }

    public final void doSearch() {
        if (_searchActivity == null // UI is detached
                || !_searchActivity.isActivityResumed()) { // Is not resumed
            Log.i(TAG, "Skip search on non-resumed activity " + _searchActivity);
            return;
        }

        // Captured before readFromUI overwrites the holder, so that the duplicate check can
        // compare the old and new text.
        final String prevValue = getDataHolder().getValue();
        readFromUI();

        final String value = getDataHolder().getValue();
        // Example: the last search ran at 10000 and the same text is submitted at 10800, so the
        // delta is 800, which is at most 1000, and the search is skipped; at 11200 it runs.
        // Math.abs also treats a clock that moved back by up to a second as a repeat.
        final long timeDelta = CurrentTimeProvider.currentLocalTime() - _lastSearchTime;

        if (Tools.isEqualSafe(prevValue, value)
                && Math.abs(timeDelta) <= SKIP_SEARCH_DELAY) {
            Log.i(TAG, "Skip duplicated search time delta = " + timeDelta);
            return;
        }
        // Recorded only for searches that go ahead, so skipped calls do not extend the one-second
        // window.
        _lastSearchTime = CurrentTimeProvider.currentLocalTime();

        // Force enable the data filter
        _dataFilter.setEnabledFromUI(true);

        doSearchImpl();
    }

    public EditText getInputField() {
        return _inputField;
    }

    @Override
    public boolean isActive() {
        // BaseUIFilterByPattern.fillUI uses this to show or hide the whole filter.
        return _dataFilter.isActive();
    }

    public abstract boolean isSearchButtonNeeded();

    public abstract void doSearchImpl();
}
