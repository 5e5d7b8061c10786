/*
 * Shows a list built from several section adapters, merged by one SectionGroup that is bound to a
 * ListView. createUI sets the layout and binds the adapter, and each onFillUI replaces the group's
 * sections with those from getSectionAdapters and then notifies the list. The ListView's scroll
 * position is saved to and restored from the UI-state bundle.
 */
package com.mibetro.common.ui.activities.lists;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.DataSource;
import com.mibetro.customerportal.R;

import java.util.List;

public abstract class BaseGroupedListActivity<DataSourceT extends DataSource<DataHolderT>, DataHolderT extends AbstractDataHolder> extends ActivityWithDataSource<DataSourceT, DataHolderT> {

    public static final String STATE_KEY_LIST = "listState";

    /**
     * Uses the offline list layout unless the constructor is given another one.
     */
    private int _layoutResID = R.layout.base_offline_list;
    private ListView _list;
    private SectionGroup _adapter;

    public BaseGroupedListActivity() {
        super();
    }

    public BaseGroupedListActivity(int layoutResID) {
        super();
        _layoutResID = layoutResID;
    }

    @Override
    public void createUI() {
        setContentView(_layoutResID);

        _list = (ListView) findViewById(R.id.base_list);
        _list.setEmptyView(findViewById(R.id.list_empty_view_msg));
        _list.setHeaderDividersEnabled(true);
        _list.setFooterDividersEnabled(true);

        _adapter = new SectionGroup(this);
        _adapter.setCalculateEmptyByAllViews(true);
        _adapter.bindToListView(_list);

    }

    /**
     * Header and footer views go through the adapter, not the ListView, so createUI must have run
     * first.
     */
    public final void addHeaderView(View view) {
        _adapter.addHeaderView(view);
    }

    @Override
    public void onFillUI(DataHolderT dataHolder) {
        super.onFillUI(dataHolder);
        // The sections are fetched from the subclass again on every fill.
        _adapter.setList(getSectionAdapters());
        _adapter.notifyDataSetChanged();
    }

    public final void addFooterView(View view) {
        _adapter.addFooterView(view);
    }

    public abstract List<? extends SectionAdapter> getSectionAdapters();

    @Override
    public void saveUiState(Bundle outState) {
        super.saveUiState(outState);
        Parcelable listViewState = _list.onSaveInstanceState();
        outState.putParcelable(STATE_KEY_LIST, listViewState);
    }

    @Override
    public void restoreUiState(Bundle savedState) {
        super.restoreUiState(savedState);
        Parcelable listState = savedState.getParcelable(STATE_KEY_LIST);
        // A bundle without this key leaves the list at its default position.
        if (listState != null) {
            _list.onRestoreInstanceState(listState);
        }
    }

}
