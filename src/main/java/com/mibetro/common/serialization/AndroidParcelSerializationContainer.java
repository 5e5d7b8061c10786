package com.mibetro.common.serialization;

import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Container that may be used to serialize instances of
 * {@link android.os.Parcelable} to standard Java serialization.
 */
public class AndroidParcelSerializationContainer<T extends Parcelable>
        implements Serializable {
    /**
     * Default serialization never writes this field; readObject and writeObject carry it through
     * SerializationUtils, so their formats must keep matching.
     */
    private T _data;

    public AndroidParcelSerializationContainer(T data) {
        _data = data;
    }

    /**
     * @serialData Parcelable data...
     */
    private void readObject(ObjectInputStream ois) throws IOException {
        _data = SerializationUtils.readParcelableFromStream(ois);
    }

    /**
     * @serialData Parcelable data...
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        SerializationUtils.writeToStream(out, _data);
    }

    public T getData() {
        return _data;
    }
}
