/*
 * Online search filter without a search button: it reruns the search whenever the input field
 * reports that text changing has finished, and it skips the minimum-length warnings. One listener
 * is created on the first fillUI and attached again on each fill. It is detached while
 * super.fillUI writes the holder's text into the field, which keeps that programmatic setText from
 * starting a search. Searches go through validateFiltersAndLoadData in INSTANT_TEXT_SEARCH mode.
 */
package com.mibetro.common.ui.filters;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.BaseDataFilterForSearch;

/**
 * Online search filter that starts the search as soon as the user finishes typing.
 */
public class BaseUIFilterForInstantOnlineSearch<DataHolderT extends SearchPatternDataHolder> extends AbstractUIFilterForOnlineSearch<DataHolderT> {
    /**
     * Null until the first fillUI, and null again after detachUI.
     */
    private EditText.TextChangingFinishedListener _changeListener = null;

    public BaseUIFilterForInstantOnlineSearch(BaseDataFilterForSearch<DataHolderT, ?> dataFilter, LS label) {
        super(dataFilter, label);
    }

    public BaseUIFilterForInstantOnlineSearch(BaseDataFilterForSearch<DataHolderT, ?> dataFilter, LS label, int layoutId) {
        super(dataFilter, label, layoutId);
    }

    @Override
    public void detachUI() {
        // Removed before super.detachUI, because the super call nulls _inputField.
        if (_changeListener != null) {
            _inputField.removeTextChangingFinishedListener(_changeListener);
            _changeListener = null;
        }
        super.detachUI();
    }

    @Override
    public void doSearchImpl() {
        // _searchActivity is non-null here, because doSearch has already checked it.
        _searchActivity.validateFiltersAndLoadData(BaseFilteredListActivity.FilterMode.INSTANT_TEXT_SEARCH);
    }

    @Override
    public void fillUI(BaseActivity activity, DataHolderT dataHolder) {
        // Removing the listener first also stops repeated fillUI calls from adding the same
        // listener twice.
        if (_changeListener != null) {
            _inputField.removeTextChangingFinishedListener(_changeListener);
        }
        super.fillUI(activity, dataHolder);
        if (_changeListener == null) {
            _changeListener = new EditText.TextChangingFinishedListener() {
                @Override
                public void onTextChangingFinished(String text) {
                    doSearch();
                }
            };
        }
        _inputField.addTextChangingFinishedListener(_changeListener);
    }

    @Override
    public boolean isSearchButtonNeeded() {
        return false;
    }

    @Override
    public boolean isValidateMinLength() {
        return false;
    }

}
