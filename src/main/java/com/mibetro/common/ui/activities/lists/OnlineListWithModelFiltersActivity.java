/*
 * Filter screen driven by an OnlineSelectionListModel passed under "listModel", which builds the
 * filter UI, supplies the title and adds menu items. When the data source is created, filters from
 * user settings replace the intent copy if they exist. Saving writes the filters to settings, then
 * either opens the list screen or returns the model as this screen's OK result, depending on the
 * model's mode. The model is kept in the saved-state bundle across recreation.
 */
package com.mibetro.common.ui.activities.lists;

import android.content.Intent;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.filters.UIFiltersList;
import com.mibetro.customerportal.R;

public class OnlineListWithModelFiltersActivity extends BaseOnlineListFiltersActivity {

    private OnlineSelectionListModel<?, ?> _listModel;

    @Override
    public void init(final Intent intent) {
        super.init(intent);

        _listModel = (OnlineSelectionListModel<?, ?>) IntentHelper.getParcelableExtra(intent, "listModel");
    }

    @Override
    public boolean shouldWarnBeforeBack() {
        // A warning before going back needs both the base class condition and filter-after-list
        // mode.
        return super.shouldWarnBeforeBack() && _listModel.isFilterAfterList();
    }

    @Override
    public void restoreDataState(final BundleReader bundleReader) {
        super.restoreDataState(bundleReader);

        _listModel = bundleReader.getMibetroParcelable("listModel");
    }

    @Override
    public void saveDataState(final BundleWriter bundleWriter) {
        super.saveDataState(bundleWriter);

        fillDataHolder();
        bundleWriter.putMibetroParcelable("listModel", _listModel);
    }

    @Override
    public UIFiltersList createFiltersContainer() {
        return _listModel.createFiltersContainer();
    }

    @Override
    public StaticTitleProvider getTitleProvider() {
        final LS title = _listModel.getFilterScreenTitle();

        // An empty title from the model falls back to the generic filter-by title.
        return StaticTitleProvider.fromLS(Tools.isEmpty(this, title) ? LS.fromResId(R.string.Filter_Title_FilterBy) : title);
    }

    @Override
    public DataSource createDataSource(final Intent intent) {
        // If no saved filters are restored, the model is read again from the intent and replaces
        // the one the restore was tried on.
        if (!_listModel.restoreFiltersFromSettings(getContext().getUserSettingsManager())) {
            _listModel = (OnlineSelectionListModel<?, ?>) IntentHelper.getParcelableExtra(intent, "listModel");
        }

        return super.createDataSource(intent);
    }

    @Override
    public void saveImpl(final BaseDataHolder dataHolder) {
        _listModel.saveFiltersToSettings(getContext().getUserSettingsManager());

        // The filters were just saved to settings, so the screen is marked clean before the list
        // screen opens.
        if (_listModel.isFilterBeforeList()) {
            markAsClean();
            _listModel.showListActivity(this);
        } else {
            // Otherwise the model goes back to the caller under the same "listModel" key it
            // arrived under.
            final Intent result = new Intent();
            IntentHelper.putExtra(result, "listModel", _listModel);
            finishWithOK(result);
        }
    }

    @Override
    public void onCreateOptionsMenu(final MenuBuilder menu) {
        super.onCreateOptionsMenu(menu);

        _listModel.onCreateFiltersOptionsMenu(getContext(), menu);
    }

    @Override
    public void onClearFilters() {
        super.onClearFilters();

        // In filter-before-list mode, cleared filters are saved at once, so the list opened later
        // starts without them.
        if (_listModel.isFilterBeforeList()) {
            _listModel.saveFiltersToSettings(getContext().getUserSettingsManager());
        }
    }

    @Override
    public void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);

        // When the model handles the result, the screen is marked dirty so the change counts as
        // unsaved.
        if (_listModel.handleFiltersOkResult(this, requestCode, data)) {
            markAsDirty();
        }
    }

}
