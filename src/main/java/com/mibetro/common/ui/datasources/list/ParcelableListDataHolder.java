/*
 * A list holder that writes and reads its records as one typed list, so the records go through a
 * parcel round trip with the rest of its state. The constructors pass through to the base holder,
 * which either reads from a parcel or starts from another holder.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.util.List;

/**
 * Records must be MibetroParcelable so the whole list can be written as a typed list.
 */
public class ParcelableListDataHolder<T extends MibetroParcelable> extends BaseListDataHolder<T> {


    public ParcelableListDataHolder() {
    }

    public ParcelableListDataHolder(ParcelReader parcelReader) {
        super(parcelReader);
    }

    public ParcelableListDataHolder(BaseListDataHolder<T> dataHolderToClone) {
        super(dataHolderToClone);
    }

    @Override
    public List<T> readRecordsFromParcel(ParcelReader parcelReader) {
        // Must read the records in the same form writeRecordsToParcel writes them.
        return parcelReader.readTypedList();
    }

    @Override
    public void writeRecordsToParcel(ParcelWriter dest, List<T> records) {
        dest.writeTypedList(records);
    }

}
