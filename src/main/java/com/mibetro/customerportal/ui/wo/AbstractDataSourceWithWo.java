/*
 * Gives data sources a work order timeline that is loaded before their own data. loadDataImpl asks
 * the loading context to load the inner WoTimelineDataSource and attaches its holder to a new data
 * holder. Only then does it hand off to the subclass's loadDataImplImpl, so subclasses can call
 * getWo on the holder they receive. The inner source is written to and read from the parcel right
 * after the base state.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;

/**
 * Base class for WO data sources
 */
public abstract class AbstractDataSourceWithWo<DataHolderT extends AbstractDataHolderWithWo>
        extends AbstractDataSource<DataHolderT> {

    private final WoTimelineDataSource _woDataSource;

    public AbstractDataSourceWithWo(ParcelReader reader) {
        super(reader);
        // Read after super so the order matches writeToParcel, which writes the base state first
        // and this source second.
        _woDataSource = reader.readMibetroParcelable();
    }

    public AbstractDataSourceWithWo(PersistIsLoadedState persistIsLoadedState, int woId, String woOwnerName) {
        super(persistIsLoadedState);
        _woDataSource = new WoTimelineDataSource(woId, woOwnerName);
    }

    @Override
    public final DataHolderT loadDataImpl(DataHolderT data, boolean forceRefresh, DataSourceLoadingContext dsLoadingContext) {
        dsLoadingContext.loadDataSource(_woDataSource, forceRefresh);
        AbstractDataHolderWithWo dataHolder = createDataHolder(data);
        dataHolder.setWoDataHolder(_woDataSource.getDataHolder());
        return loadDataImplImpl((DataHolderT) dataHolder, forceRefresh, dsLoadingContext);
    }

    public abstract DataHolderT loadDataImplImpl(DataHolderT data, boolean forceRefresh,
                                                       DataSourceLoadingContext dsLoadingContext);

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_woDataSource);
    }
}
