/*
 * Fixes the generic filter-factory contract to produce online message filters.
 */
package com.mibetro.common.ui.datasources.filters.online;

import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;

public interface OnlineFilterGeneratorFactory<DataHolderT>
        extends FilterGeneratorFactory<DataHolderT, OnlineFilterGenerator> {
}
