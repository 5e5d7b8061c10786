/*
 * Shows an online list whose behaviour comes almost entirely from an OnlineSelectionListModel read
 * from the intent under "listModel". The model supplies the data source, item views, empty-view
 * helper, title, click handling and extra menu items. In init its filters are restored from user
 * settings, and they are written back each time the UI fills or a load is prepared. A
 * filter-screen result replaces the model and its data source. Other OK results go to the model
 * first and, if it does not handle them, are passed back to this screen's caller. The model is
 * kept in the saved-state bundle across recreation.
 */
package com.mibetro.common.ui.activities.lists;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.mibetro.common.Log;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.list.OnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;

public class OnlineListWithModelActivity<T extends OnlineListDataObject, DataHolderT extends OnlineListDataHolder<T>>
        extends BaseFilteredListActivity<T, SearchOnlineListDataSource<T, ? extends DataHolderT>, DataHolderT> {

    private OnlineSelectionListModel<T, DataHolderT> _listModel;
    /**
     * Set only when the model filters after the list. It stays null otherwise, and
     * onPrepareOptionsMenu then skips it.
     */
    private MenuItem _searchMenuItem = null;

    @Override
    public SearchOnlineListDataSource<T, ? extends DataHolderT> createDataSource(final Intent intent) {
        // The model owns the data source, so _listModel must already be set when this is called.
        return _listModel.getDataSource();
    }

    @Override
    public View createItemView(final LayoutInflaterWrapper inflater) {
        return _listModel.createItemView(this, getLayoutInflaterWrapper());
    }

    @Override
    public EmptyListViewHelper getEmptyListViewHelper() {
        final EmptyListViewHelper helper = _listModel.getEmptyListViewHelper();
        // When the model supplies no helper, the base class helper is used.
        return helper != null ? helper : super.getEmptyListViewHelper();
    }

    @Override
    public void fillItemView(final View view, final T object) {
        _listModel.fillItemView(view, object, this);
    }

    @Override
    public void init(final Intent intent) {
        super.init(intent);

        _listModel = (OnlineSelectionListModel<T, DataHolderT>) IntentHelper.getParcelableExtra(intent, "listModel");
        // If no saved filters are restored, a new copy of the model is read from the intent and
        // replaces the one the restore was tried on.
        if (!_listModel.restoreFiltersFromSettings(getContext().getUserSettingsManager())) {
            _listModel = (OnlineSelectionListModel<T, DataHolderT>) IntentHelper.getParcelableExtra(intent, "listModel");
        }

        _listModel.onListActivityInit(getContext());
    }

    @Override
    public TitleProvider<? super DataHolderT> getTitleProvider() {
        return _listModel.getListScreenTitleProvider();
    }

    @Override
    public boolean isSafeForNotifications() {
        return _listModel.isSafeForNotifications();
    }

    @Override
    public boolean needShowDataSourceFiltersUI() {
        return _listModel.isInlineFilters();
    }

    @Override
    public void onClick(final T object) {
        _listModel.onClick(this, object);
    }

    @Override
    public void onCreateOptionsMenu(final MenuBuilder menu) {
        super.onCreateOptionsMenu(menu);

        if (_listModel.isRefreshMenuItem()) {
            menu.addRefreshMenuItem();
        }

        if (_listModel.isFilterAfterList()) {
            // The menu item's initial state follows whether the model's list is filtered.
            _searchMenuItem = menu.addFilterMenuItem(_listModel.isListFiltered());
        }

        _listModel.onCreateListOptionsMenu(getContext(), menu);
    }

    @Override
    public void onFillUI(final DataHolderT dataHolder) {
        // Filters go to settings before the base class fills the UI.
        _listModel.saveFiltersToSettings(getContext().getUserSettingsManager());

        super.onFillUI(dataHolder);
    }

    @Override
    public void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);
        // A filter-screen result carries an updated model. It replaces the current one, and its
        // data source becomes the activity's, so the list reloads under the new filters.
        if (OnlineSelectionListModel.REQUEST_CODE_FILTER == requestCode) {
            final OnlineSelectionListModel<T, DataHolderT> updatedModel = (OnlineSelectionListModel<T, DataHolderT>) IntentHelper.getParcelableExtra(data,
                    "listModel");
            _listModel = updatedModel;
            setDataSource(_listModel.getDataSource());
        } else if (_listModel.handleListOkResult(this, requestCode, data)) {
            return;
        } else {
            // When the result has no "resultAction" extra, it is forwarded as this screen's own OK
            // result and the screen finishes. With that extra present, the screen stays open.
            if (IntentHelper.getParcelableExtra(data, "resultAction") == null) {
                if (data != null) {
                    Log.d(TAG, "Passing further back data = " + data.getExtras());
                }

                finishWithOK(data);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(final DataHolderT dataHolder) {
        super.onPrepareOptionsMenu(dataHolder);

        if (_searchMenuItem != null) {
            final boolean isListFiltered = _listModel.isListFiltered();
            // The title follows the filtered state. The item is visible only while the data source
            // has at least one active UI filter.
            _searchMenuItem.setTitle(MenuBuilder.getSearchTitleId(isListFiltered))
                    .setVisible(!(getDataSource().getUiFilters().getAllActiveFilters().isEmpty()));
        }
    }

    @Override
    public boolean onSearchRequestedImpl() {
        // In filter-after-list mode, a search request opens the model's filter screen, and true
        // marks the request as handled.
        if (_listModel.isFilterAfterList()) {
            _listModel.showFiltersActivity(this);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void prepareDataSourceForLoading(final SearchOnlineListDataSource<T, ? extends DataHolderT> dataSource) {
        super.prepareDataSourceForLoading(dataSource);

        // Filters are saved again after the base class prepares the source for a load.
        _listModel.saveFiltersToSettings(getContext().getUserSettingsManager());
    }

    @Override
    public void restoreDataState(BundleReader bundleReader) {
        super.restoreDataState(bundleReader);

        // The model from saved state replaces the one read from the intent in init.
        _listModel = bundleReader.getMibetroParcelable("listModel");
    }

    @Override
    public void saveDataState(BundleWriter bundleWriter) {
        super.saveDataState(bundleWriter);

        bundleWriter.putMibetroParcelable("listModel", _listModel);
    }

}
