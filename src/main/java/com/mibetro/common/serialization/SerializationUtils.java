/*
 * Converts MibetroParcelable objects, Android Parcelables, Bundles, MibetroBundleable state and
 * Java Serializables to byte arrays and back, with stream wrappers over the same byte forms. The
 * Parcel-based helpers obtain a pooled Parcel, write to it or unmarshall into it, marshall or
 * read, and then recycle it. MibetroParcelable bytes go through ParcelAdapter, so they carry the
 * class name and sentinels that the reading side checks. Bundleable state is stored in a Bundle
 * under one fixed key, and Serializable state uses standard Java object streams.
 */
package com.mibetro.common.serialization;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.List;

public class SerializationUtils {
    /**
     * The single key under which bundleable state and list wrappers are stored, so that saving and
     * restoring agree.
     */
    private static final String STATE_KEY = "__state__";
    private static final String TAG = "SerializationUtils";
    /**
     * Package-visible so that ParcelAdapter reads bundles and parcelables with this same loader,
     * which can resolve the app's classes.
     */
    static final ClassLoader DEFAULT_CLASS_LOADER = SerializationUtils.class.getClassLoader();

    /**
     * Null passes; a class with an enclosing class that is not static, such as an inner, local or
     * anonymous class, holds a hidden reference to an outer instance, so it is rejected, while
     * static nested classes pass.
     */
    public static void assertGoodSerializable(Serializable obj) {
        if (obj == null) {
            return;
        }
        Class cls = obj.getClass();
        if (cls.getEnclosingClass() != null) {
            if (!Modifier.isStatic(cls.getModifiers())) {
                throw new IllegalStateException("Can't serialize non-static inner class '" + cls.getName() + "': " + obj);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends MibetroParcelable> T cloneViaParcel(T toClone) {
        if (toClone == null) {
            return null;
        }

        byte[] state = getParcelableState(toClone);
        return getParcelableFromState(state);
    }

    public static MibetroBundleable createBundleableListWrapper(final List<? extends MibetroBundleable> list) {
        // Both directions use the captured list and STATE_KEY, so the wrapper stores and restores
        // that one list object's state.
        return new MibetroBundleable() {
            @Override
            public void readStateFromBundle(BundleReader bundle) {
                bundle.readListStateFromBundle(STATE_KEY, list);
            }

            @Override
            public void writeStateToBundle(BundleWriter bundle) {
                bundle.writeListStateToBundle(STATE_KEY, list);
            }
        };
    }

    public static void fillMibetroBundleFromBundle(MibetroBundleable bundleable, Bundle bundle, String key) {
        MibetroBundle mibetroBundle = new MibetroBundle(bundle);
        mibetroBundle.readMibetroBundleableState(key, bundleable);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T getAndroidParcelableFromState(byte[] parcelableState) {
        Parcel p = Parcel.obtain();
        p.unmarshall(parcelableState, 0, parcelableState.length);
        // Rewinds after unmarshall so that reading starts at the first byte.
        p.setDataPosition(0);
        Parcelable parcelable = p.readParcelable(SerializationUtils.class.getClassLoader());
        p.recycle();
        return (T) parcelable;
    }

    public static byte[] getAndroidParcelableState(Parcelable toNativeParcel) {
        Parcel parcel = Parcel.obtain();
        // Flags 0 write the object in its ordinary form, with no special write flags.
        parcel.writeParcelable(toNativeParcel, 0);
        byte result[] = parcel.marshall();
        parcel.recycle();
        return result;
    }

    public static byte[] getBundleBytes(Bundle bundle) {
        if (bundle == null) {
            throw new IllegalArgumentException("bundle is null");
        }
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    public static Bundle getBundleWithMibetroBundleable(MibetroBundleable bundleable, String key) {
        // The default loader lets readers of this bundle resolve app classes.
        Bundle result = new Bundle(SerializationUtils.DEFAULT_CLASS_LOADER);
        MibetroBundle mibetroBundle = new MibetroBundle(result);
        mibetroBundle.writeMibetroBundleableState(key, bundleable);
        return result;
    }

    public static byte[] getBundleableState(MibetroBundleable toSave) {
        // readBundleableState reverses this through readBundleFromBytes and the same key.
        Bundle bundle = getBundleWithMibetroBundleable(toSave, STATE_KEY);
        return getBundleBytes(bundle);
    }

    public static byte[] getMibetroParcelableBytes(MibetroParcelable mibetroParcelable) {
        // Unlike getParcelableState, this rejects null, and it recycles in a finally block so the
        // parcel goes back to the pool even if writing throws.
        if (mibetroParcelable == null) {
            throw new IllegalArgumentException("mibetroParcelable is null");
        }
        Parcel parcel = Parcel.obtain();
        try {
            ParcelAdapter parcelAdapter = new ParcelAdapter(parcel);
            parcelAdapter.writeMibetroParcelable(mibetroParcelable);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends MibetroParcelable> T getParcelableFromState(byte[] parcelableState) {
        Parcel p = Parcel.obtain();
        p.unmarshall(parcelableState, 0, parcelableState.length);
        p.setDataPosition(0);
        ParcelAdapter parcelAdapter = new ParcelAdapter(p);
        // Reads what getParcelableState wrote; a null object written there comes back as null.
        MibetroParcelable parcelable = parcelAdapter.readMibetroParcelable();
        p.recycle();
        return (T)parcelable;
    }

    public static byte[] getParcelableState(MibetroParcelable toParcel) {
        Parcel parcel = Parcel.obtain();
        ParcelAdapter parcelAdapter = new ParcelAdapter(parcel);
        parcelAdapter.writeMibetroParcelable(toParcel);
        byte result[] = parcel.marshall();
        parcel.recycle();
        return result;
    }

    public static <T extends Serializable> byte[] getSerializableState(T value) {
        // Null returns null, which readSerializableState maps back to null.
        if (value == null) {
            return null;
        }

        byte[] resultByteArray;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            // Closing flushes the object stream's buffered data into baos before its bytes are
            // taken; closeSafe in finally covers the error path.
            oos.close();
            resultByteArray = baos.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "Failed to serialize " + value, e);
            throw new RuntimeException(e);
        } finally {
            Tools.closeSafe(oos);
        }
        return resultByteArray;
    }

    public static Bundle readBundleFromBytes(byte[] serializedState) {
        if (serializedState == null) {
            throw new IllegalArgumentException("serializedState is null");
        }
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(serializedState, 0, serializedState.length);
        parcel.setDataPosition(0);
        Bundle bundle = parcel.readBundle(DEFAULT_CLASS_LOADER);
        parcel.recycle();
        return bundle;
    }

    public static void readBundleableState(byte[] state, MibetroBundleable destination) {
        String key = STATE_KEY;

        // Null state leaves the destination untouched.
        if (state == null) {
            return;
        }

        Bundle bundle = readBundleFromBytes(state);
        fillMibetroBundleFromBundle(destination, bundle, key);
    }

    public static <T extends MibetroParcelable> T readMibetroParcelableFromBytes(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        try {
            // Any failure, including a null array failing on bytes.length, is logged and turns
            // into a null result.
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            ParcelAdapter parcelAdapter = new ParcelAdapter(parcel);
            return parcelAdapter.readMibetroParcelable();
        } catch (Exception e) {
            Log.e(TAG, "Failed to restore MibetroParcelable from byte array", e);
        } finally {
            parcel.recycle();
        }
        return null;
    }

    public static <T extends MibetroParcelable> T readMibetroParcelableFromStream(InputStream is) throws IOException {
        // Reads the entire stream into memory, so the stream must hold exactly one object's bytes.
        byte[] bytes = Tools.readAllFromStream(is);
        return getParcelableFromState(bytes);
    }

    public static <T extends Parcelable> T readParcelableFromStream(InputStream is) throws IOException {
        byte[] bytes = Tools.readAllFromStream(is);
        return getAndroidParcelableFromState(bytes);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T readSerializableState(byte[] serializedState) throws IOException {
        T result;
        if (serializedState == null) {
            return null;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(serializedState);
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(bais);
            Object o = ois.readObject();
            ois.close();
            result = (T) o;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException to deserialize " + serializedState, e);
            throw new RuntimeException(e);
        } finally {
            Tools.closeSafe(ois);
        }
        return result;
    }

    /** Same, but return null if there is an error */
    public static <T extends Serializable> T readSerializableStateSafe(byte[] serializedState) {
        try {
            return readSerializableState(serializedState);
        } catch (Exception e) {
            Log.e(TAG, "Failed to deserialize " + serializedState, e);
        }
        return null;
    }

    public static void writeToStream(OutputStream os, Parcelable parcelable) throws IOException {
        // Writes the raw bytes with no length prefix, so readParcelableFromStream must consume the
        // whole stream.
        os.write(getAndroidParcelableState(parcelable));
    }

    public static void writeToStream(OutputStream os, MibetroParcelable parcelable) throws IOException {
        // No length prefix is written, so readMibetroParcelableFromStream reads the whole stream
        // as this one object.
        os.write(getParcelableState(parcelable));
    }
}
