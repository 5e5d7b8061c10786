/*
 * Narrows the online list source to SimpleOnlineListDataHolder, so subclasses only supply the
 * request message; empty holders are created directly, and the parcel constructor passes the
 * reader on to the base state.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.messages.BaseOnlineListMessage;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;

public abstract class BaseOnlineListDataSourceWithSimpleDataHolder<
        T extends OnlineListDataObject,
        MessageT extends BaseOnlineListMessage<? extends T>>
        extends BaseOnlineListDataSource<T, MessageT, SimpleOnlineListDataHolder<T>> {

    public BaseOnlineListDataSourceWithSimpleDataHolder() {
    }

    public BaseOnlineListDataSourceWithSimpleDataHolder(ParcelReader parcelReader) {
        super(parcelReader);
    }

    @Override
    public SimpleOnlineListDataHolder<T> createEmptyDataHolder() {
        return new SimpleOnlineListDataHolder<T>();
    }

}
