/*
 * Base for list data sources with parcelable holders; the default constructor uses PersistState
 * because the holder writes its records, and the parcel constructor only passes the reader on.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;

/**
 * List data source with parcelable data holder.
 */
public abstract class ParcelableListDataSource<
        T extends MibetroParcelable,
        DataHolderT extends ParcelableListDataHolder<T>>
        extends BaseListDataSource<T, DataHolderT> {


    public ParcelableListDataSource() {
        super(PersistIsLoadedState.PersistState);
    }

    public ParcelableListDataSource(ParcelReader parcelReader) {
        super(parcelReader);
    }

}
