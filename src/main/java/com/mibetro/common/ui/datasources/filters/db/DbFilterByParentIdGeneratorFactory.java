/*
 * Builds a database filter that restricts rows to one parent id: the id of the item selected in an
 * ObjectWithIdDataHolder.
 */
package com.mibetro.common.ui.datasources.filters.db;

import com.mibetro.common.persistence.QueryBuilder;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.filters.data.ObjectWithIdDataHolder;

public class DbFilterByParentIdGeneratorFactory<DataHolderT extends ObjectWithIdDataHolder<?>> extends SingleFieldDbFilterGeneratorFactory<DataHolderT> {

    public DbFilterByParentIdGeneratorFactory(String dbFieldName) {
        super(dbFieldName);
    }

    public DbFilterByParentIdGeneratorFactory(ParcelReader parcel) {
        super(parcel);
    }

    @Override
    public DbFilterGenerator getFilterGenerator(final String dbFieldName, final DataHolderT dataHolder) {
        return new DbFilterGenerator() {
            @Override
            public void addToWhere(QueryBuilder<?, ?> builder) {
                // The selection is read each time addToWhere runs, not when the generator is
                // created, so later changes to the selection take effect. The selection must not
                // be null. This adds "AND field = id" to the query.
                builder.andWhere().eq(dbFieldName, dataHolder.getCurrentSelection().getId());
            }
        };
    }
}
