package com.mibetro.common.ui.datasources.filters;

import com.mibetro.common.serialization.MibetroParcelable;

/**
 * isEmpty decides whether the filter contributes any condition at all.
 */
public interface FilterDataHolder extends MibetroParcelable {
    void clear();

    boolean isEmpty();

    /**   Make initialization of the filter's data by information
     *    from another data holder. This method can be useful after
     *    restoring filters after activity recreation
     */
    void mergeBaseDataHolder(FilterDataHolder baseDataHolder);
}
