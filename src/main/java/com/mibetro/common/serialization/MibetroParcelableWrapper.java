/*
 * Carries a MibetroParcelable through an Android Parcel, with ParcelAdapter on both sides.
 * writeToParcel hands the inner value to an adapter over the destination, and CREATOR builds a
 * wrapper whose private constructor reads the value back through an adapter over the source. The
 * inner value is fixed once constructed.
 */
package com.mibetro.common.serialization;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Adapts a MibetroParcelable to Android's Parcelable. ParcelAdapter both writes it and reads it
 * back.
 */
public class MibetroParcelableWrapper<T extends MibetroParcelable> implements Parcelable {
    private final T _inner;

    public MibetroParcelableWrapper(T inner) {
        _inner = inner;
    }

    public int describeContents() {
        // Zero declares no special objects, such as file descriptors, in the written data.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        new ParcelAdapter(dest).writeMibetroParcelable(_inner);
    }

    public static final Creator<MibetroParcelableWrapper> CREATOR = new Creator<MibetroParcelableWrapper>() {

        public MibetroParcelableWrapper createFromParcel(Parcel source) {
            return new MibetroParcelableWrapper(source);
        }

        public MibetroParcelableWrapper[] newArray(int size) {
            return new MibetroParcelableWrapper[size];
        }
    };

    public T getInner() {
        return _inner;
    }

    private MibetroParcelableWrapper(Parcel in) {
        // The cast is unchecked, so the element type is not verified here.
        _inner = (T) new ParcelAdapter(in).readMibetroParcelable();
    }
}
