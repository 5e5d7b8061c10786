/*
 * Base for list data sources whose holders write no records; the default constructor uses the
 * ReLoadAfterRestore mode, and the parcel constructor passes the reader on.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;

public abstract class NonParcelableListDataSource<
        T,
        DataHolderT extends NonParcelableListDataHolder<T>>
        extends BaseListDataSource<T, DataHolderT> {


    public NonParcelableListDataSource() {
        super(PersistIsLoadedState.ReLoadAfterRestore);
    }

    public NonParcelableListDataSource(ParcelReader parcelReader) {
        super(parcelReader);
    }
}
