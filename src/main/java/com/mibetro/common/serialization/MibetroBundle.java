/*
 * Forwards Bundle reads and writes to one wrapped Bundle and adds a few conversions.
 * MibetroParcelable values and lists are wrapped before storage, Serializable values pass
 * SerializationUtils' check first, and Class objects are stored as their names. MibetroBundleable
 * objects save their state into nested Bundles, either under their own key or under prefix_index
 * keys for lists. Every write goes straight into the Bundle passed to the constructor, so the
 * caller sees changes there.
 */
package com.mibetro.common.serialization;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import com.mibetro.common.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper around {@link Bundle} that handles serialization of specific types
 * in its own way.
 */
public class MibetroBundle implements BundleReader, BundleWriter {
    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    private final Bundle _bundle;

    public MibetroBundle(Bundle bundle) {
        // Rejecting null here lets every delegate below use _bundle without further checks.
        if (bundle == null) throw new IllegalArgumentException("bundle is null");
        _bundle = bundle;
    }


    /**
     * Single-key getters follow Bundle: a missing key gives false, 0 or null rather than an
     * exception.
     */
    public boolean getBoolean(String key) {
        return _bundle.getBoolean(key);
    }

    /**
     * Bundle returns the default when the key is missing or holds a value of another type.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return _bundle.getBoolean(key, defaultValue);
    }

    public boolean[] getBooleanArray(String key) {
        return _bundle.getBooleanArray(key);
    }

    public Bundle getBundle(String key) {
        return _bundle.getBundle(key);
    }

    public byte getByte(String key) {
        return _bundle.getByte(key);
    }

    /**
     * Unlike the other defaulted getters, this one returns a boxed Byte. The primitive from Bundle
     * is autoboxed, so the result is never null.
     */
    public Byte getByte(String key, byte defaultValue) {
        return _bundle.getByte(key, defaultValue);
    }

    public byte[] getByteArray(String key) {
        return _bundle.getByteArray(key);
    }

    public char getChar(String key) {
        return _bundle.getChar(key);
    }

    public char getChar(String key, char defaultValue) {
        return _bundle.getChar(key, defaultValue);
    }

    public char[] getCharArray(String key) {
        return _bundle.getCharArray(key);
    }

    public CharSequence getCharSequence(String key) {
        return _bundle.getCharSequence(key);
    }

    /**
     * Only reads values stored by putMibetroParcelable. Any other Parcelable under the key fails
     * the cast. A missing key gives a NullPointerException, not null.
     */
    public <T extends MibetroParcelable> T getMibetroParcelable(String key) {
        return (T) ((MibetroParcelableWrapper) getParcelable(key)).getInner();
    }

    /**
     * Undoes the two layers added by putMibetroParcelableList: the Parcelable wrapper, then the
     * list wrapper.
     */
    public <T extends MibetroParcelable> List<T> getMibetroParcelableList(String key) {
        return ((MibetroParcelableListWrapper<T>) getMibetroParcelable(key)).getInner();
    }

    public double getDouble(String key) {
        return _bundle.getDouble(key);
    }

    public double getDouble(String key, double defaultValue) {
        return _bundle.getDouble(key, defaultValue);
    }

    public double[] getDoubleArray(String key) {
        return _bundle.getDoubleArray(key);
    }

    public float getFloat(String key) {
        return _bundle.getFloat(key);
    }

    public float getFloat(String key, float defaultValue) {
        return _bundle.getFloat(key, defaultValue);
    }

    public float[] getFloatArray(String key) {
        return _bundle.getFloatArray(key);
    }

    public int getInt(String key) {
        return _bundle.getInt(key);
    }

    public int getInt(String key, int defaultValue) {
        return _bundle.getInt(key, defaultValue);
    }

    public int[] getIntArray(String key) {
        return _bundle.getIntArray(key);
    }

    public ArrayList<Integer> getIntegerArrayList(String key) {
        return _bundle.getIntegerArrayList(key);
    }

    public long getLong(String key) {
        return _bundle.getLong(key);
    }

    public long getLong(String key, long defaultValue) {
        return _bundle.getLong(key, defaultValue);
    }

    public long[] getLongArray(String key) {
        return _bundle.getLongArray(key);
    }

    /**
     * The cast is unchecked, so a wrong T is caught at the caller's assignment rather than here.
     */
    public <T extends Parcelable> T getParcelable(String key) {
        return (T) _bundle.getParcelable(key);
    }

    public Parcelable[] getParcelableArray(String key) {
        return _bundle.getParcelableArray(key);
    }

    public <T extends Parcelable> ArrayList<T> getParcelableArrayList(String key) {
        return _bundle.getParcelableArrayList(key);
    }

    /**
     * The cast is unchecked, so a wrong T fails at the caller's use, not inside this method.
     */
    public <T extends Serializable> T getSerializable(String key) {
        return (T) _bundle.getSerializable(key);
    }

    /**
     * Pairs with putSerializedClassObject: it reads the stored name and loads the class with
     * Class.forName, which uses this class's loader. An unknown name is logged at debug level and
     * rethrown wrapped in a RuntimeException.
     */
    public <T> Class<T> getSerializedClassObject(String key) {
        String className = getString(key);
        try {
            return (Class<T>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "Can't find class '" + className + "' for key '" + key + "'.", e);
            throw new RuntimeException(e);
        }
    }

    public short getShort(String key) {
        return _bundle.getShort(key);
    }

    public short getShort(String key, short defaultValue) {
        return _bundle.getShort(key, defaultValue);
    }

    public short[] getShortArray(String key) {
        return _bundle.getShortArray(key);
    }

    public <T extends Parcelable> SparseArray<T> getSparseParcelableArray(String key) {
        return _bundle.getSparseParcelableArray(key);
    }

    public String getString(String key) {
        return _bundle.getString(key);
    }

    public String[] getStringArray(String key) {
        return _bundle.getStringArray(key);
    }

    public ArrayList<String> getStringArrayList(String key) {
        return _bundle.getStringArrayList(key);
    }

    /**
     * Writers delegate directly to Bundle, so a put under an existing key replaces the earlier
     * value, whatever its type.
     */
    public void putBoolean(String key, boolean value) {
        _bundle.putBoolean(key, value);
    }

    public void putBooleanArray(String key, boolean[] value) {
        _bundle.putBooleanArray(key, value);
    }

    public void putBundle(String key, Bundle value) {
        _bundle.putBundle(key, value);
    }

    public void putByte(String key, byte value) {
        _bundle.putByte(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        _bundle.putByteArray(key, value);
    }

    public void putChar(String key, char value) {
        _bundle.putChar(key, value);
    }

    public void putCharArray(String key, char[] value) {
        _bundle.putCharArray(key, value);
    }

    public void putCharSequence(String key, CharSequence value) {
        _bundle.putCharSequence(key, value);
    }

    /**
     * A MibetroParcelable is not an Android Parcelable, so it is wrapped before the Bundle stores
     * it.
     */
    public void putMibetroParcelable(String key, MibetroParcelable value) {
        _bundle.putParcelable(key, new MibetroParcelableWrapper<MibetroParcelable>(value));
    }

    /**
     * The list is wrapped twice: first in a list wrapper, then in the Parcelable wrapper. Read it
     * back with getMibetroParcelableList.
     */
    public <T extends MibetroParcelable> void putMibetroParcelableList(String key, List<T> list) {
        putMibetroParcelable(key, new MibetroParcelableListWrapper<T>(list));
    }

    public void putDouble(String key, double value) {
        _bundle.putDouble(key, value);
    }

    public void putDoubleArray(String key, double[] value) {
        _bundle.putDoubleArray(key, value);
    }

    public void putFloat(String key, float value) {
        _bundle.putFloat(key, value);
    }

    public void putFloatArray(String key, float[] value) {
        _bundle.putFloatArray(key, value);
    }

    public void putInt(String key, int value) {
        _bundle.putInt(key, value);
    }

    public void putIntArray(String key, int[] value) {
        _bundle.putIntArray(key, value);
    }

    public void putIntegerArrayList(String key, ArrayList<Integer> value) {
        _bundle.putIntegerArrayList(key, value);
    }

    public void putLong(String key, long value) {
        _bundle.putLong(key, value);
    }

    public void putLongArray(String key, long[] value) {
        _bundle.putLongArray(key, value);
    }

    public void putParcelable(String key, Parcelable value) {
        _bundle.putParcelable(key, value);
    }

    public void putParcelableArray(String key, Parcelable[] value) {
        _bundle.putParcelableArray(key, value);
    }

    public void putParcelableArrayList(String key, ArrayList<? extends Parcelable> value) {
        _bundle.putParcelableArrayList(key, value);
    }

    public void putSerializable(String key, Serializable value) {
        // The check runs before storing, so if it throws, the Bundle is left unchanged.
        SerializationUtils.assertGoodSerializable(value);
        _bundle.putSerializable(key, value);
    }

    /**
     * Only the name is kept; for example, String.class becomes "java.lang.String". The class must
     * be loadable wherever getSerializedClassObject reads it back.
     */
    public <T> void putSerializedClassObject(String key, Class<T> clazz) {
        String className = clazz.getName();
        putString(key, className);
    }

    public void putShort(String key, short value) {
        _bundle.putShort(key, value);
    }

    public void putShortArray(String key, short[] value) {
        _bundle.putShortArray(key, value);
    }

    public void putSparseParcelableArray(String key, SparseArray<? extends Parcelable> value) {
        _bundle.putSparseParcelableArray(key, value);
    }

    public void putString(String key, String value) {
        _bundle.putString(key, value);
    }

    public void putStringArray(String key, String[] value) {
        _bundle.putStringArray(key, value);
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        _bundle.putStringArrayList(key, value);
    }

    /**
     * Reads the nested Bundle written by writeMibetroBundleableState. A missing key is only
     * logged, and the object keeps its current state. The nested Bundle is wrapped in a fresh
     * MibetroBundle, so the object reads through the same conversions it used when writing.
     */
    public void readMibetroBundleableState(String key, MibetroBundleable bundleable) {
        if (key == null) throw new IllegalArgumentException("key is null");
        if (bundleable == null) throw new IllegalArgumentException("bundleable is null");

        Bundle savedBundle = _bundle.getBundle(key);
        if (savedBundle == null)
            Log.d(TAG, "Bundle for key '" + key + "' was not found");
        else
            bundleable.readStateFromBundle(new MibetroBundle(savedBundle));
    }

    /**
     * Keys go by prefix and position (keyPrefix_0, keyPrefix_1, ...). The list must have the same order as when
     * written. Elements past the saved count only log a miss.
     */
    public <T extends MibetroBundleable> void readListStateFromBundle(String keyPrefix, List<T> list) {
        int counter = 0;
        // Only as many keys as the list has elements are read. Saved entries at higher indexes are
        // ignored.
        for (T o : list) {
            String key = keyPrefix + "_" + counter;
            readMibetroBundleableState(key, o);
            counter++;
        }
    }

    /**
     * State goes into a fresh Bundle that is stored only after writeStateToBundle returns. If that
     * call throws, nothing is stored and any earlier value under the key stays.
     */
    public void writeMibetroBundleableState(String key, MibetroBundleable bundleable) {
        if (key == null) throw new IllegalArgumentException("key is null");
        if (bundleable == null) throw new IllegalArgumentException("bundleable is null");

        Bundle bundle = new Bundle();
        // Writing through a MibetroBundle lets the object use the same wrapping helpers, including
        // nested bundleables.
        MibetroBundle mibetroBundle = new MibetroBundle(bundle);
        bundleable.writeStateToBundle(mibetroBundle);
        _bundle.putBundle(key, bundle);
    }

    /**
     * Keys go by prefix and position, as keyPrefix_0, keyPrefix_1 and so on. readListStateFromBundle must get the list
     * in the same order.
     */
    public <T extends MibetroBundleable> void writeListStateToBundle(String keyPrefix, List<T> list) {
        // Only keys 0 to size-1 are written. Higher-index keys already in the Bundle under this
        // prefix keep their earlier state.
        int counter = 0;
        for (T o : list) {
            String key = keyPrefix + "_" + counter;
            writeMibetroBundleableState(key, o);
            counter++;
        }
    }
}
