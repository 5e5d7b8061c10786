/*
 * A concrete online list holder with no behaviour of its own; each constructor passes its argument
 * to the base online holder, whether it starts empty, from a parcel or from an existing holder.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;

public class SimpleOnlineListDataHolder<T extends OnlineListDataObject> extends BaseOnlineListDataHolder<T> {

    public SimpleOnlineListDataHolder() {
    }

    public SimpleOnlineListDataHolder(ParcelReader parcelReader) {
        super(parcelReader);
    }

    public SimpleOnlineListDataHolder(BaseOnlineListDataHolder<T> original) {
        super(original);
    }

}
