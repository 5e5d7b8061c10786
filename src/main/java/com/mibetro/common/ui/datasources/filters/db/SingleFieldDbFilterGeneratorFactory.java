/*
 * A base for filter factories that target one database column. It stores the column name, survives
 * parcelling, and sends the interface call on to an overload that receives the column name instead
 * of the context.
 */
package com.mibetro.common.ui.datasources.filters.db;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;

public abstract class SingleFieldDbFilterGeneratorFactory<DataHolder extends FilterDataHolder> implements DbFilterGeneratorFactory<DataHolder> {

    private String _dbFieldName;

    public SingleFieldDbFilterGeneratorFactory(String dbFieldName) {
        _dbFieldName = dbFieldName;
    }

    @Override
    public DbFilterGenerator getFilterGenerator(BaseContext context, DataHolder dataHolder) {
        // The context is not used. Subclasses see only the stored column name and the holder.
        return getFilterGenerator(_dbFieldName, dataHolder);
    }

    public abstract DbFilterGenerator getFilterGenerator(String dbFieldName, DataHolder dataHolder);

    public SingleFieldDbFilterGeneratorFactory(ParcelReader parcel) {
        // The single string read here is the one that writeToParcel writes.
        _dbFieldName = parcel.readString();
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        parcel.writeString(_dbFieldName);
    }
}
