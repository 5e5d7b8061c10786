/*
 * An online list source for requests that need no custom setup. It stores the message class and
 * builds each request by instantiating that class, while the base class handles filters, paging
 * and the reply. When parcelled, the class is written after the base state and read back in the
 * same order.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.messages.BaseOnlineListMessage;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

/**
 * @param <T> type of row in online message
 */
public final class SimpleOnlineListDataSource<
        T extends OnlineListDataObject,
        MessageT extends BaseOnlineListMessage<T>>
        extends BaseOnlineListDataSourceWithSimpleDataHolder<T, MessageT> {

    private final Class<MessageT> _messageClass;

    public SimpleOnlineListDataSource(ParcelReader parcelReader) {
        super(parcelReader);
        // Read after the base fields, mirroring writeToParcelBeforeFilter, which writes it after
        // the superclass state.
        _messageClass = parcelReader.readSerializedClassObject();
    }

    public SimpleOnlineListDataSource(Class<MessageT> messageClass) {
        _messageClass = messageClass;
    }

    @Override
    public final MessageT createMessage(BaseContext context) {
        return (MessageT) Tools.newPrivateInstance(_messageClass);
    }

    @Override
    public void writeToParcelBeforeFilter(ParcelWriter dest) {
        super.writeToParcelBeforeFilter(dest);
        dest.writeSerializedClassObject(_messageClass);
    }
}
