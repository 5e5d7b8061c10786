/*
 * Edits the filters of a filtered list data source that the caller passes in the intent. show
 * packs the data source and the caller's class and starts this screen for a result. Here, filters
 * saved in user settings for that caller class take precedence over the intent copy, and the UI
 * filters are built from the source's data filters. On save, the filters are written to settings
 * under the caller class and the data source goes back in the result intent. The caller then calls
 * updateDataSource, which swaps that returned source in when the request code matches.
 */
package com.mibetro.common.ui.activities.lists;

import android.content.Intent;

import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.CommonRequestCodes;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.filters.DataFilter;
import com.mibetro.common.ui.datasources.list.BaseFilteredListDataSource;
import com.mibetro.common.ui.datasources.list.ListDataHolder;
import com.mibetro.common.ui.filters.UIFiltersList;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;

public class OnlineListFiltersActivity extends BaseOnlineListFiltersActivity {

    /**
     * This key names the data source both in intents and in the saved-state bundle.
     */
    private static final String INTENT_LIST_DATA_SOURCE = "listDataSource";
    /**
     * The caller's class is the key under which filters are stored in and read from user settings.
     */
    private static final String INTENT_CALLER_ACTIVITY_CLASS = "callerActivityClass";

    private BaseFilteredListDataSource<?, ?, ?> _listDataSource;
    private Class<?> _callerActivityClass;

    public static void show(final BaseActivity activity, final BaseFilteredListDataSource<?, ?, ?> listDataSource) {
        final Intent intent = new Intent(activity, OnlineListFiltersActivity.class);
        IntentHelper.putExtra(intent, INTENT_LIST_DATA_SOURCE, listDataSource);
        // Caller activity class in order to be able to read/write current filters
        // from application settings.
        intent.putExtra(INTENT_CALLER_ACTIVITY_CLASS, activity.getClass());
        // This request code is the one updateDataSource checks for.
        activity.startActivityForResult(intent, CommonRequestCodes.ONLINE_LIST_FILTER);
    }

    public static <DataSourceT extends BaseFilteredListDataSource<?, DataHolderT, ?>,
            DataHolderT extends ListDataHolder<?>>
    boolean updateDataSource(final ActivityWithDataSource<DataSourceT, DataHolderT> activity, final Intent data,
                             final int requestCode) {
        // For any other request code nothing changes, and false lets the caller handle the result
        // another way.
        if (requestCode == CommonRequestCodes.ONLINE_LIST_FILTER) {
            // The returned source replaces the activity's whole data source, filters included.
            activity.setDataSource((DataSourceT)IntentHelper.getParcelableExtra(data, INTENT_LIST_DATA_SOURCE));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void init(final Intent intent) {
        super.init(intent);

        _listDataSource = (BaseFilteredListDataSource<?, ?, ?>)IntentHelper.getParcelableExtra(intent, INTENT_LIST_DATA_SOURCE);
        // The class was put in with putExtra as a Serializable, so it is read back with
        // getSerializableExtra.
        _callerActivityClass = (Class<?>)intent.getSerializableExtra(INTENT_CALLER_ACTIVITY_CLASS);
    }

    @Override
    public void restoreDataState(final BundleReader reader) {
        super.restoreDataState(reader);

        // The saved source replaces the one read from the intent in init, so filter edits survive
        // recreation of the activity.
        _listDataSource = reader.getMibetroParcelable(INTENT_LIST_DATA_SOURCE);
    }

    @Override
    public void saveDataState(final BundleWriter writer) {
        super.saveDataState(writer);

        fillDataHolder();
        writer.putMibetroParcelable(INTENT_LIST_DATA_SOURCE, _listDataSource);
    }

    /**
     * Saving writes the filters to settings and finishes with the edited source as the OK result,
     * which updateDataSource reads on the caller side.
     */
    @Override
    public void saveImpl(final BaseDataHolder dataHolder) {
        // Save filters in application settings
        _listDataSource.getUiFilters().saveFiltersStateToSettings(getContext().getUserSettingsManager(), _callerActivityClass);

        // Result with updated filters
        final Intent intent = new Intent();
        IntentHelper.putExtra(intent, INTENT_LIST_DATA_SOURCE, _listDataSource);
        finishWithOK(intent);
    }

    /**
     * This needs _listDataSource and _callerActivityClass already set by init. When settings hold
     * filters for the caller class, the intent's source is kept with those filters applied. When
     * they hold none, a new copy is read from the intent and replaces the object the restore was
     * tried on.
     */
    @Override
    public DataSource createDataSource(final Intent intent) {
        // If filters from saved settings exist, they will be used
        // otherwise, filters from intent will be used
        if (!_listDataSource.getUiFilters().restoreFiltersStateFromSettings(getContext().getUserSettingsManager(),
                _callerActivityClass)) {
            _listDataSource = (BaseFilteredListDataSource<?, ?, ?>)IntentHelper.getParcelableExtra(intent, INTENT_LIST_DATA_SOURCE);
        }

        return super.createDataSource(intent);
    }

    @Override
    public StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Cmn_ScrTitle_Filters);
    }

    @Override
    public boolean shouldWarnBeforeBack() {
        // Leaving this screen never triggers a warning about unsaved filter changes.
        return false;
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public UIFiltersList createFiltersContainer() {
        final UIFiltersList filters = new UIFiltersList();

        // One UI filter is created for each data filter, in the order getAllFilters returns them.
        for (DataFilter filter : _listDataSource.getUiFilters().getAllFilters()) {
            filters.addFilter(filter.createUIFilter());
        }

        return filters;
    }
}
