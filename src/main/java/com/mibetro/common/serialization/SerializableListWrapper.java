/*
 * Adapts a list of Serializable elements to the list-parceling base by reading and writing each
 * element with the Serializable calls of ParcelReader and ParcelWriter.
 */
package com.mibetro.common.serialization;

import java.io.Serializable;
import java.util.List;

/**
 * Carries a list of Serializable as one MibetroParcelable (used by writeSerializableList).
 */
public class SerializableListWrapper<T extends Serializable> extends BaseParcelableListWrapper<T> {
    public SerializableListWrapper(List<T> list) {
        super(list);
    }

    public SerializableListWrapper(ParcelReader pr) {
        super(pr);
    }

    @Override
    public T readElem(ParcelReader pr) {
        // Must read exactly what writeElem writes for each element, or every later element is
        // restored wrongly.
        return pr.readSerializable();
    }

    @Override
    public void writeElem(ParcelWriter pw, T elem) {
        pw.writeSerializable(elem);
    }
}
