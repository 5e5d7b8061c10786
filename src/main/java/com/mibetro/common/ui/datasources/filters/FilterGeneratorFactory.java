package com.mibetro.common.ui.datasources.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.MibetroParcelable;

/**
 * Makes the generator (a db query condition or an online message filter) for a filter's current
 * data holder. Parceled together with the filter that owns it.
 */
public interface FilterGeneratorFactory<DataHolderT, FilterGeneratorT> extends MibetroParcelable {
    FilterGeneratorT getFilterGenerator(BaseContext context, DataHolderT dataHolder);
}
