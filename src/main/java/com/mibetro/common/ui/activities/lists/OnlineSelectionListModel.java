/*
 * Configures a list-selection screen and its filter screen: where the filters sit relative to the
 * list, the screen titles, the data source, and how rows are created, filled and clicked. The
 * model is passed to OnlineListWithModelActivity and OnlineListWithModelFiltersActivity by putting
 * itself into an Intent under INTENT_LIST_MODEL, so writeToParcel and the ParcelReader constructor
 * must handle the same fields in the same order. The data source is created lazily by
 * getDataSource, and its filter state can be saved to and restored from user settings under a
 * prefixed key. When filters come before the list, a background task loads the data first and, if
 * exactly one record comes back, handles it as a click instead of opening the list.
 */
package com.mibetro.common.ui.activities.lists;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.settings.UserSettingsManager;
import com.mibetro.common.ui.CommonRequestCodes;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.DataFilter;
import com.mibetro.common.ui.datasources.list.OnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;
import com.mibetro.common.ui.delegatedactions.ActivityIntentWrapper;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.filters.UIFiltersList;
import com.mibetro.corrigonet.MibetroContext;

import java.util.List;

public abstract class OnlineSelectionListModel<T, DataHolderT extends OnlineListDataHolder<T>> implements MibetroParcelable {

    /**
     * Extra key under which both the list intent and the filter intent carry this model.
     */
    public static final String INTENT_LIST_MODEL = "listModel";
    public static final int REQUEST_CODE_LIST = CommonRequestCodes.ONLINE_SELECTION_LIST_MODEL_LIST;
    public static final int REQUEST_CODE_FILTER = CommonRequestCodes.ONLINE_SELECTION_LIST_MODEL_FILTER;
    /**
     * Prepended to getStateSettingKey by getDecoratedSettingKey so filter settings get their own
     * key space.
     */
    private static final String SETTING_KEY_PREFIX = "__ui_filter_model__";

    protected final String TAG = this.getClass().getSimpleName();

    private UIFiltersPosition _filterPosition;
    private LS _listScreenTitle = null;
    private LS _filterScreenTitle = null;
    /**
     * May stay null until getDataSource first asks createDataSource for one.
     */
    private SearchOnlineListDataSource<T, ?extends DataHolderT> _dataSource;


    /**
     * BEFORE_LIST opens the filter screen first, turns on single-item auto-selection by default
     * and makes createFiltersContainer enforce non-empty filters; INLINE and AFTER_LIST are only
     * reported through isInlineFilters and isFilterAfterList.
     */
    public enum UIFiltersPosition {
        INLINE,
        BEFORE_LIST,
        AFTER_LIST
    }

    public OnlineSelectionListModel() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them (position, filter title, list title,
     * data source), then lets the subclass read its own data.
     */
    public OnlineSelectionListModel(ParcelReader reader) {
        _filterPosition = (UIFiltersPosition) reader.readSerializable();
        _filterScreenTitle = (LS) reader.readSerializable();
        _listScreenTitle = (LS) reader.readSerializable();
        _dataSource = reader.readMibetroParcelable();
        readFromParcelImpl(reader);
    }

    /**
     * Runs inside the superclass constructor, before subclass field initializers, so a subclass
     * field that has an initializer is reset after this returns.
     */
    public void readFromParcelImpl(ParcelReader reader) {
    }

    public OnlineSelectionListModel(UIFiltersPosition filterPosition, LS listScreenTitle) {
        // A null data source is created later by getDataSource through createDataSource.
        this(filterPosition, listScreenTitle, null, null);
    }

    public OnlineSelectionListModel(UIFiltersPosition filterPosition, LS listScreenTitle, LS filterScreenTitle) {
        this(filterPosition, listScreenTitle, filterScreenTitle, null);
    }

    public OnlineSelectionListModel(UIFiltersPosition filterPosition, LS listScreenTitle, LS filterScreenTitle, SearchOnlineListDataSource<T, DataHolderT> dataSource) {
        _filterPosition = filterPosition;
        _listScreenTitle = listScreenTitle;
        _filterScreenTitle = filterScreenTitle;
        _dataSource = dataSource;
    }

    /**
     * Called only by getDataSource, and only while no data source is set.
     */
    public abstract SearchOnlineListDataSource<T, ?extends DataHolderT> createDataSource();

    public void createAdditionalFilterButtons(List<Button> additionalFilterButtons, BaseActivity activity) {
    }

    public abstract View createItemView(Context context, LayoutInflaterWrapper inflaterWrapper);
    public abstract void fillItemView(View view, T value, MibetroActivity activity);
    /**
     * Runs in the background job of a task and returns the action to carry out afterwards;
     * autoSelection is true when createShowListActivityInTask found a single record and false when
     * called from onClick.
     */
    public abstract DelegatedUIAction<BaseActivity> handleClickInTask(T data, DataSourceLoadingContext context, boolean autoSelection);

    public boolean isRefreshMenuItem() {
        return false;
    }

    public EmptyListViewHelper getEmptyListViewHelper() {
        return null;
    }

    /**
     * Wraps the fixed list title; override to build a title that depends on the data holder.
     */
    public TitleProvider<? super DataHolderT> getListScreenTitleProvider() {
        return StaticTitleProvider.fromLS(_listScreenTitle);
    }

    public LS getFilterScreenTitle() {
        return _filterScreenTitle;
    }

    public final UIFiltersPosition getFilterPosition() {
        return _filterPosition;
    }

    /**
     * Goes through getDataSource, so it may call createDataSource.
     */
    public final boolean isListFiltered() {
        return !getDataSource().getUiFilters().isEmpty();
    }

    public final boolean isFilterAfterList() {
        return UIFiltersPosition.AFTER_LIST == getFilterPosition();
    }

    public final boolean isFilterBeforeList() {
        return UIFiltersPosition.BEFORE_LIST == getFilterPosition();
    }

    public final boolean isInlineFilters() {
        return UIFiltersPosition.INLINE == getFilterPosition();
    }

    /**
     * Defaults to true only for BEFORE_LIST; showListActivity and createShowListActivityInTask
     * both check this value.
     */
    public boolean isAutoSelectSingleItem() {
        return isFilterBeforeList();
    }

    public void onCreateListOptionsMenu(MibetroContext mibetroContext, MenuBuilder items) {
    }

    public void onCreateFiltersOptionsMenu(MibetroContext mibetroContext, MenuBuilder items) {
    }

    public boolean handleFiltersOkResult(BaseActivity activity, int requestCode, Intent resultIntent) {
        return false;
    }

    public boolean handleListOkResult(BaseActivity activity, int requestCode, Intent resultIntent) {
        return false;
    }

    /**
     * Defaults to the full class name; returning null or an empty string makes
     * getDecoratedSettingKey return null.
     */
    public String getStateSettingKey() {
        return getClass().getName();
    }

    /**
     * Hook called when the list activity is initialized; lets the model run a UI action at that point.
     */
    public void onListActivityInit(MibetroContext mibetroContext) {

    }

    public boolean shouldPersistFiltersStateInSettings() {
        return true;
    }

    /**
     * Returns true without touching the filters when persistence is turned off; otherwise returns
     * what the filter list reports from the restore.
     */
    public final boolean restoreFiltersFromSettings(UserSettingsManager userSettingsManager) {
        if (!shouldPersistFiltersStateInSettings()) {
            return true;
        }
        String decoratedKey = getDecoratedSettingKey();
        return getDataSource().getUiFilters().restoreFiltersStateFromSettings(userSettingsManager, decoratedKey);
    }

    public final void saveFiltersToSettings(UserSettingsManager userSettingsManager) {
        if (!shouldPersistFiltersStateInSettings()) {
            return;
        }
        String decoratedKey = getDecoratedSettingKey();
        getDataSource().getUiFilters().saveFiltersStateToSettings(userSettingsManager, decoratedKey);
    }

    public boolean isSafeForNotifications() {
        return false;
    }

    /**
     * For a model class a.b.MyModel this yields "__ui_filter_model__a.b.MyModel".
     */
    public final String getDecoratedSettingKey() {
        String key = getStateSettingKey();
        return Tools.isEmpty(key) ? null : SETTING_KEY_PREFIX + key;
    }

    /**
     * Lazy creation: subclasses provide the source through createDataSource, and the first caller
     * here triggers it.
     */
    public final SearchOnlineListDataSource<T, ?extends DataHolderT> getDataSource() {
        if (_dataSource == null) {
            _dataSource = createDataSource();
        }
        return _dataSource;
    }

    public void setDataSource(SearchOnlineListDataSource<T, ?extends DataHolderT> dataSource) {
        _dataSource = dataSource;
    }

    /**
     * Builds a new UI filter for each data filter, following the order of getAllFilters.
     */
    public UIFiltersList createFiltersContainer() {
        SearchOnlineListDataSource<T, ?extends DataHolderT> dataSource = getDataSource();

        UIFiltersList filtersList = new UIFiltersList();
        for (DataFilter baseDataFilter: dataSource.getUiFilters().getAllFilters()) {
            filtersList.addFilter(baseDataFilter.createUIFilter());
        }
        filtersList.setEnforceNonEmpty(isFilterBeforeList());
        return  filtersList;
    }

    /**
     * The intent carries the model itself, so the list activity gets the same configuration
     * together with REQUEST_CODE_LIST.
     */
    public final ActivityIntentWrapper listActivityIntentWrapper() {
        Intent intent = new Intent();
        IntentHelper.putExtra(intent, INTENT_LIST_MODEL, this);
        return new ActivityIntentWrapper(intent, OnlineListWithModelActivity.class, REQUEST_CODE_LIST);
    }

    public final ActivityIntentWrapper filterActivityIntentWrapper() {
        Intent intent = new Intent();
        IntentHelper.putExtra(intent, INTENT_LIST_MODEL, this);
        return new ActivityIntentWrapper(intent, OnlineListWithModelFiltersActivity.class, REQUEST_CODE_FILTER);
    }

    /**
     * Chooses the filter screen when filters come before the list, otherwise the list screen.
     */
    public final ActivityIntentWrapper firstActivityIntentWrapper() {
        return isFilterBeforeList() ? filterActivityIntentWrapper() : listActivityIntentWrapper();
    }

    /**
     * With auto-selection, the data must load before the code knows which screen to open, so the
     * choice is made in a background task; otherwise the list opens at once.
     */
    public final void showListActivity(BaseActivity parentActivity) {
        if (isAutoSelectSingleItem()) {
            parentActivity.executeTask(new DelegatedUIActionAsyncTask() {
                @Override
                public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext dataSourceLoadingContext) {
                    return createShowListActivityInTask(dataSourceLoadingContext);
                }
            });
        } else {
            listActivityIntentWrapper().showUI(parentActivity);
        }
    }

    public final void showFiltersActivity(BaseActivity parentActivity) {
        filterActivityIntentWrapper().showUI(parentActivity);
    }

    /**
     * A BEFORE_LIST model opens its filter screen; any other goes through showListActivity, which
     * can still auto-select if isAutoSelectSingleItem is overridden.
     */
    public final void showFirstActivity(BaseActivity parentActivity) {
        if (isFilterBeforeList()) {
            firstActivityIntentWrapper().showUI(parentActivity);
        } else {
            showListActivity(parentActivity);
        }
    }

    /**
     * The click is handled in a background task with autoSelection false, and the action it
     * returns is carried out afterwards.
     */
    public final void onClick(final BaseActivity activity, final T data) {
        activity.executeTask(new DelegatedUIActionAsyncTask() {
            @Override
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext context) {
                return handleClickInTask(data, context, false);
            }
        });
    }

    /**
     * Example: with auto-selection on, one loaded record goes straight to handleClickInTask and no
     * list is shown; zero or several records open the list, and when the source pages and has more
     * items, saved filters are restored first and a non-empty filter set triggers a reload.
     */
    public final DelegatedUIAction<BaseActivity> createShowListActivityInTask(DataSourceLoadingContext dataSourceLoadingContext) {
        if (!isAutoSelectSingleItem()) {
            return listActivityIntentWrapper();
        }

        SearchOnlineListDataSource<T, ?extends DataHolderT> dataSource = getDataSource();
        // Loads with false here and with true in the reload below.
        dataSourceLoadingContext.loadDataSource(dataSource, false);

        DataHolderT dataHolder = dataSource.getDataHolder();
        if (dataHolder.getRecords().size() == 1) {
            return handleClickInTask(dataHolder.getRecords().get(0), dataSourceLoadingContext, true);
        } else {
            if (dataSource.isPaginationSupported() && dataHolder.hasMoreItems()) {
                restoreFiltersFromSettings(dataSourceLoadingContext.getUserSettingsManager());
                if (!dataSource.getUiFilters().isEmpty()) {
                    dataSourceLoadingContext.loadDataSource(dataSource, true);
                }
            }
            return listActivityIntentWrapper();
        }
    }


    @Override
    public final void writeToParcel(ParcelWriter parcelWriter) {
        // The order must match the ParcelReader constructor.
        parcelWriter.writeSerializable(_filterPosition);
        parcelWriter.writeSerializable(_filterScreenTitle);
        parcelWriter.writeSerializable(_listScreenTitle);
        parcelWriter.writeMibetroParcelable(_dataSource);
        writeToParcelImpl(parcelWriter);
    }

    /**
     * Subclasses write their extra data here, after the base fields, and read it back in the same
     * order in readFromParcelImpl.
     */
    public void writeToParcelImpl(ParcelWriter parcelWriter) {
    }
}
