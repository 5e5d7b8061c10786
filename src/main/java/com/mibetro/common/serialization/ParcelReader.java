/*
 * Reads typed values from a parcel in sequence, with no keys. The caller must therefore repeat,
 * call for call, the same method types in the same order the matching ParcelWriter used, or every
 * value after the first mismatch is misread.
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
 * Read side of {@link ParcelAdapter}; values come back in the order they were written.
 */
public interface ParcelReader {
    boolean readBool();

    Bundle readBundle();

    byte readByte();

    char readChar();

    <T extends MibetroParcelable> T readMibetroParcelable();

    <KeyT extends Serializable, T extends MibetroParcelable> HashMap<KeyT, T> readMibetroParcelableHashMap();

    double readDouble();

    float readFloat();

    int readInt();

    /**
     * Pairs with writeIntegerList, just as each read method here pairs with the write method of
     * the same type.
     */
    List<Integer> readIntegerList();

    long readLong();

    Parcel readParcel();

    <T extends Parcelable> T readParcelable();

    <T extends Serializable> T readSerializable();

    <T extends Serializable> List<T> readSerializableList();

    <T> Class<T> readSerializedClassObject();

    SparseBooleanArray readSparseBooleanArray();

    String readString();

    String[] readStringArray();

    ArrayList<String> readStringArrayList();

    <T extends MibetroParcelable> List<T> readTypedList();
}
