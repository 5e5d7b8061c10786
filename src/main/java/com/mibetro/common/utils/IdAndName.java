/*
 * Pairs an integer server id with a localized name so it can be displayed, sent through the app's
 * parcel serialization, and used as a collection key. Equality and hash code depend only on the
 * id, so two instances with the same id but different names count as equal.
 */
package com.mibetro.common.utils;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.staticdata.StaticData;

public class IdAndName implements MibetroParcelable, Displayable, ObjectWithId {

    private int _id;
    private LS _name;

    public IdAndName(int id, LS name) {
        _id = id;
        _name = name;
    }

    public IdAndName(StaticData data) {
        this(data.getServerId(), data.getDisplayableName());
    }

    public IdAndName(BaseOnlineListDataObject asset) {
        this(asset.getServerId(), asset.getDisplayableName());
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof IdAndName)) {
            return false;
        }

        IdAndName other = (IdAndName) o;
        // The name is ignored, so `IdAndName(5, a)` equals `IdAndName(5, b)`.
        return this._id == other._id;
    }

    public LS getDisplayableName() {
        return _name;
    }

    public int getId() {
        return _id;
    }

    public LS getName() {
        return _name;
    }

    @Override
    public int hashCode() {
        // The id itself serves as the hash, which keeps it consistent with equals.
        return _id;
    }

    public IdAndName(ParcelReader parcelReader) {
        _id = parcelReader.readInt();
        // Reads fields in the same order writeToParcel writes them (id, then name); the cast fails
        // if the stored object is not an LS.
        _name = (LS) parcelReader.readSerializable();
    }

    public String toString() {
        // _name must be non-null here, because toDebugString is called on it.
        return "IdAndName{" +
                "_id=" + _id +
                ", _name='" + _name.toDebugString() + '\'' +
                '}';
    }

    public void writeToParcel(ParcelWriter parcelWriter) {
        parcelWriter.writeInt(_id);
        parcelWriter.writeSerializable(_name);
    }
}
