/*
 * Parcelable pair of a work order id and its concurrency id, which DeferWoActivity carries through
 * its result handler and sends with the defer comment.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class DeferWoActionData implements MibetroParcelable {
    private final int _woId;
    private final int _woConcurrencyId;

    public DeferWoActionData(int woId, int woConcurrencyId) {
        _woId = woId;
        _woConcurrencyId = woConcurrencyId;
    }

    /**
     * Reads id then concurrency id, the order writeToParcel writes them; both sides must change
     * together.
     */
    public DeferWoActionData(ParcelReader reader) {
        _woId = reader.readInt();
        _woConcurrencyId = reader.readInt();
    }

    public int getWoConcurrencyId() {
        return _woConcurrencyId;
    }

    public int getWoId() {
        return _woId;
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        writer.writeInt(_woId);
        writer.writeInt(_woConcurrencyId);
    }
}
