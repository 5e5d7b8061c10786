/*
 * Shows a filterable list of static data items loaded through a StaticDataFilterModel, and returns
 * the tapped item to the caller. init reads the screen title and the model from the launching
 * intent. createDataSource builds a DataSource that reads the model from the same intent key. The
 * DataSource loads rows by handing the active UI filters to the model. It writes the model to a
 * parcel after its base state, and the ParcelReader constructor reads it back in the same order.
 * The list also gets a fixed header item built from the model's empty item.
 */
package com.mibetro.common.ui.filters;

import android.content.Intent;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.db.DbFilterGenerator;
import com.mibetro.common.ui.datasources.filters.filters.StaticDataFilterModel;
import com.mibetro.common.ui.datasources.list.BaseDbListDataSource;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.corrigonet.staticdata.StaticData;

import java.util.List;

public class StaticDataFilterActivity<T extends StaticData>
        extends BaseFilteredListActivity<T, StaticDataFilterActivity.DataSource<T>, NonParcelableListDataHolder<T>> {

    /**
     * Intent keys shared with UIFilterByStaticData.StaticDataEditor. The editor writes the title
     * and the model under the first two keys, and this screen returns the chosen IdAndName under
     * INTENT_STATIC_DATA.
     */
    public static final String INTENT_NAME = "name";
    public static final String INTENT_STATIC_DATA_MODEL = "filterModel";
    public static final String INTENT_STATIC_DATA = "staticData";

    /**
     * Set in init. getAlwaysHeaderItem and onClick read it, so both depend on init having run
     * first.
     */
    private StaticDataFilterModel<T> _filterModel;
    private LS _title;

    @Override
    public StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromLS(_title);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        _title = (LS) intent.getSerializableExtra(INTENT_NAME);
        _filterModel = IntentHelper.getParcelableExtra(intent, INTENT_STATIC_DATA_MODEL);
    }

    /**
     * Builds a fresh item from the model's empty item with server id 0 and the model's empty-item
     * name. This gives the list an entry that is not one of the loaded rows.
     */
    @Override
    public T getAlwaysHeaderItem() {
        T result = _filterModel.getEmptyItem();
        result.setServerId(0);
        result.setDisplayableName(getString(_filterModel.getEmptyItemName()));

        return result;
    }

    @Override
    public void onClick(T object) {
        // Converts the tapped item to an IdAndName through the model and finishes with OK. The
        // header item with id 0 takes the same path.
        finishWithOK(IntentHelper.createWithExtra(INTENT_STATIC_DATA, _filterModel.idAndNameFromStaticData(object)));
    }

    @Override
    public DataSource<T> createDataSource(Intent intent) {
        return new DataSource<>(intent);
    }

    public static class DataSource<T extends StaticData>
            extends BaseDbListDataSource<T, NonParcelableListDataHolder<T>> {

        private StaticDataFilterModel<T> _model;

        /**
         * Leaves _model null; only the Intent and ParcelReader constructors set it.
         */
        public DataSource() {
        }

        public DataSource(Intent intent) {
            _model = IntentHelper.getParcelableExtra(intent, INTENT_STATIC_DATA_MODEL);
        }

        public DataSource(ParcelReader parcelReader) {
            super(parcelReader);
            // Reads the model after the base state. This mirrors writeToParcelBeforeFilter, which
            // writes it after super's data, so the two orders must stay in step.
            _model = parcelReader.readMibetroParcelable();
        }

        @Override
        public NonParcelableListDataHolder<T> createEmptyDataHolder() {
            return new NonParcelableListDataHolder<>();
        }

        @Override
        public DataFiltersContainer<DbFilterGenerator> createUiFilters() {
            return DataFiltersContainer.createStaticDataSearch();
        }

        @Override
        public List<T> loadDataList(DataSourceLoadingContext context, boolean downloadSuccess) {
            // Hands every active filter from the static-data search container built in
            // createUiFilters to the model. downloadSuccess is not used.
            return _model.loadStaticDataList(context, getUiFilters().getAllActiveFilters());
        }

        @Override
        public void writeToParcelBeforeFilter(ParcelWriter parcelWriter) {
            super.writeToParcelBeforeFilter(parcelWriter);

            parcelWriter.writeMibetroParcelable(_model);
        }
    }
}
