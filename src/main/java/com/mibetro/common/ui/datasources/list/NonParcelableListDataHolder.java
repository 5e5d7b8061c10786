/*
 * A list holder whose records are never parcelled: reading records yields null and writing them
 * does nothing. NonParcelableListDataSource pairs it with the ReLoadAfterRestore mode.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.util.List;

public class NonParcelableListDataHolder<T> extends BaseListDataHolder<T> {

    public NonParcelableListDataHolder() {
    }

    public NonParcelableListDataHolder(ParcelReader parcelReader) {
        super(parcelReader);
    }

    public NonParcelableListDataHolder(BaseListDataHolder<T> original) {
        super(original);
    }

    @Override
    public List<T> readRecordsFromParcel(ParcelReader parcelReader) {
        return null;
    }

    @Override
    public void writeRecordsToParcel(ParcelWriter dest, List<T> records) {

    }
}
