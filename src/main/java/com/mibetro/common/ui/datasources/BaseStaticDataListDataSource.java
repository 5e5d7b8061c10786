/*
 * Lists static data items of one class from the loading context's static data store. The items are
 * filtered by the currently active UI filters and ordered by getSortBy. The class and the search
 * placeholder text are kept so the search filter can be built and the source can be parcelled.
 * Both are written after the superclass's fields in writeToParcelBeforeFilter.
 */
package com.mibetro.common.ui.datasources;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.db.DbFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseDbListDataSource;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.corrigonet.staticdata.StaticData;
import com.mibetro.corrigonet.staticdata.StaticDataManager;

import java.util.List;

/**
 * DataSource to load static data objects in list
 */
public abstract class BaseStaticDataListDataSource<T extends StaticData, DataHolderT extends NonParcelableListDataHolder<T>>
        extends BaseDbListDataSource<T, DataHolderT> {
    private final Class<T> _clazz;
    private final LS _placeHolder;

    public BaseStaticDataListDataSource(Class<T> clazz, LS placeHolder) {
        _clazz = clazz;
        _placeHolder = placeHolder;
    }

    public BaseStaticDataListDataSource(ParcelReader reader) {
        super(reader);

        // Reads the class and then the placeholder, the same order in which
        // writeToParcelBeforeFilter writes them.
        _clazz = (Class<T>) reader.readSerializable();
        _placeHolder = (LS) reader.readSerializable();
    }

    @Override
    public DataFiltersContainer<DbFilterGenerator> createUiFilters() {
        return DataFiltersContainer.<DbFilterGenerator>createStaticDataSearch(_placeHolder);
    }

    /**
     * Subclasses may override this to change the order; by default items are sorted by DisplayAs.
     */
    public StaticDataManager.SortBy getSortBy() {
        return StaticDataManager.SortBy.DisplayAs;
    }

    @Override
    public final List<T> loadDataList(final DataSourceLoadingContext ctx,
                                      final boolean forceRefresh) {
        // forceRefresh is not used here. Each call queries the static data again with whatever
        // filters are active at that moment.
        return ctx.getStaticData()
                .getAll(_clazz, getUiFilters().getAllActiveFilters(), getSortBy());
    }

    @Override
    public void writeToParcelBeforeFilter(ParcelWriter writer) {
        super.writeToParcelBeforeFilter(writer);

        writer.writeSerializable(_clazz);
        writer.writeSerializable(_placeHolder);
    }
}
