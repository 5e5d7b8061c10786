/*
 * Fixes the generic filter-factory contract to produce database query conditions.
 */
package com.mibetro.common.ui.datasources.filters.db;

import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;

public interface DbFilterGeneratorFactory<DataHolderT>
        extends FilterGeneratorFactory<DataHolderT, DbFilterGenerator> {
}
