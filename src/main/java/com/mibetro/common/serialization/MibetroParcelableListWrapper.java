package com.mibetro.common.serialization;

import java.util.List;

/**
 * Carries a list of MibetroParcelable as one MibetroParcelable (used by writeTypedList and for
 * lists put into Intents and bundles).
 */
public class MibetroParcelableListWrapper<T extends MibetroParcelable> extends BaseParcelableListWrapper<T> {
    public MibetroParcelableListWrapper(List<T> list) {
        super(list);
    }

    public MibetroParcelableListWrapper(ParcelReader pr) {
        super(pr);
    }

    @Override
    public T readElem(ParcelReader pr) {
        return pr.readMibetroParcelable();
    }

    @Override
    public void writeElem(ParcelWriter pw, T elem) {
        pw.writeMibetroParcelable(elem);
    }
}
