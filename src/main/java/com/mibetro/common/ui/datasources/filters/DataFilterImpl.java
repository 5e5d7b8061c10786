package com.mibetro.common.ui.datasources.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;

/**
 * FilterGeneratorT is the backend-specific generator, such as DbFilterGenerator or
 * OnlineFilterGenerator.
 */
public interface DataFilterImpl<DataHolderT extends FilterDataHolder, FilterGeneratorT> extends DataFilter<DataHolderT> {
    /**
     * Applied that filter actually changes result collection, like not empty substring do.
     * Or it just a sorting parameter
     */
    boolean countAsApplied();

    FilterGeneratorT getFilterGenerator(BaseContext ctx);

    /**
     * @param forceReload whether the data is to be reloaded
     * @param loadingContext DataSource's loading context for possible further method calls in it
     */
    void loadData(boolean forceReload, DataSourceLoadingContext loadingContext);

    /**
     * Must read exactly what writeAdditionalState wrote, in the same order. isPersistedInSettings
     * here has to match the flag used when writing, or later reads misalign.
     */
    void readAdditionalState(ParcelReader in, boolean isPersistedInSettings);

    void writeAdditionalState(ParcelWriter dest, boolean isPersistedInSettings);
}
