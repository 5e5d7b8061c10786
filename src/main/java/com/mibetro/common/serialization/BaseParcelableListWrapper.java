/*
 * Serializes a list element by element through ParcelReader and ParcelWriter: writeToParcel writes
 * the size and then each element through the subclass's writeElem, and the reading constructor
 * reverses it with readElem. A size of -1 stands for a null list, so null survives a round trip
 * and an empty list comes back empty.
 */
package com.mibetro.common.serialization;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseParcelableListWrapper<T> implements MibetroParcelable {
    private List<T> _inner;

    public BaseParcelableListWrapper(List<T> list) {
        _inner = list;
    }

    public BaseParcelableListWrapper(ParcelReader pr) {
        _inner = readList(pr);
    }

    private List<T> readList(ParcelReader pr) {
        int size = pr.readInt();
        if (size == -1) return null;
        List<T> ret = new ArrayList<T>(size);
        for (int i = 0; i < size; i++) {
            T val = readElem(pr);
            ret.add(val);
        }
        return ret;
    }

    public List<T> getInner() {
        return _inner;
    }

    public abstract T readElem(ParcelReader pr);

    public abstract void writeElem(ParcelWriter pr, T elem);

    public final void writeToParcel(ParcelWriter pw) {
        if (_inner == null) {
            pw.writeInt(-1);
            return;
        }
        pw.writeInt(_inner.size());
        for (T elem : _inner)
            writeElem(pw, elem);
    }
}
