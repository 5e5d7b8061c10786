/*
 * Appends typed values to a parcel one after another, with no keys or tags. A MibetroParcelable's
 * writeToParcel receives this writer and writes its fields through it, so the reading constructor
 * must call the matching ParcelReader methods in the same order.
 */
package com.mibetro.common.serialization;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Write side of {@link ParcelAdapter}.
 */
public interface ParcelWriter {
    void writeBool(boolean value);

    void writeBundle(Bundle bundle);

    void writeByte(byte value);

    void writeChar(char value);

    void writeMibetroParcelable(MibetroParcelable toWrite);

    <KeyT extends Serializable, T extends MibetroParcelable> void writeMibetroParcelableHashMap(HashMap<KeyT, T> map);

    void writeDouble(double value);

    void writeFloat(float value);

    void writeInt(int value);

    void writeIntegerList(List<Integer> list);

    void writeLong(long value);

    void writeParcel(Parcel parcel);

    /**
     * This is the only method that takes flags; its reader counterpart, readParcelable, takes
     * none.
     */
    void writeParcelable(Parcelable parcelable, int flags);

    void writeSerializable(Serializable value);

    <T extends Serializable> void writeSerializableList(List<T> list);

    <T> void writeSerializedClassObject(Class<T> clazz);

    void writeSparseBooleanArray(SparseBooleanArray sparseBooleans);

    void writeString(String value);

    void writeStringArray(String[] value);

    /**
     * Pairs with readStringArrayList; writeStringArray is the separate method for plain arrays.
     */
    void writeStringArrayList(ArrayList<String> list);

    <T extends MibetroParcelable> void writeTypedList(List<T> mibetroParcelableList);
}
