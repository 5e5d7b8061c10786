/*
 * Base for filters whose controls are not typed text, so readFromUI does nothing and changes are
 * pushed straight to the list instead. createUI remembers the host activity when it is a
 * BaseFilteredListActivity. validateFiltersAndReloadList then asks that activity to validate and
 * reload in USUAL_FILTER mode, and it does nothing on other hosts or after detachUI.
 */
package com.mibetro.common.ui.filters;

import android.view.ViewGroup;

import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;

/**
 * Represents any concrete data filter which does not contain
 * an EditText or similar control where the user types in string data
 */
public abstract class SimpleUIFilterWithNonText<DataHolder extends FilterDataHolder> extends SimpleUIFilter<DataHolder> {
    private BaseFilteredListActivity _listActivityOrNull;

    public SimpleUIFilterWithNonText(SimpleDataFilter<DataHolder, ?> dataFilter) {
        super(dataFilter);
    }

    @Override
    public final void createUI(BaseActivity activity, LayoutInflaterWrapper layoutInflaterWrapper, ViewGroup container) {
        super.createUI(activity, layoutInflaterWrapper, container);
        // Null for any other host activity, which turns validateFiltersAndReloadList into a no-op.
        _listActivityOrNull = activity instanceof BaseFilteredListActivity ? (BaseFilteredListActivity) activity : null;
    }

    @Override
    public void detachUI() {
        super.detachUI();
        _listActivityOrNull = null;
    }

    @Override
    public final void readFromUI(DataHolder dataHolder) {
        // NOP method
    }

    public final void validateFiltersAndReloadList() {
        if (_listActivityOrNull != null) {
            _listActivityOrNull.validateFiltersAndLoadData(BaseFilteredListActivity.FilterMode.USUAL_FILTER);
        }
    }
}
