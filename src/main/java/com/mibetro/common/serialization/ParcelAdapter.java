/*
 * Adapts an Android Parcel to the ParcelReader and ParcelWriter interfaces, so MibetroParcelable
 * objects and common value types can be written and then read back in the same order. Primitives
 * and strings go straight to the Parcel. Bundles, nested parcels, Parcelables, Serializables and
 * MibetroParcelable bodies are framed by a start and an end sentinel int, which the reader checks.
 * A read that drifts out of step therefore fails with the data position in its message. A
 * MibetroParcelable is written as its runtime class name followed by its framed body; on read, the
 * name is resolved through a shared constructor cache, and the constructor is handed this adapter
 * to read its own fields.
 */
package com.mibetro.common.serialization;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParcelAdapter implements ParcelReader, ParcelWriter {
    /**
     * Sentinel written before each framed value and compared on read; the writer and the reader
     * must use the same value, or every framed read fails.
     */
    private final static int OBJECT_START_MAGIC = 0x12345678;
    private final static int OBJECT_END_MAGIC = 0xFEDCBA09;

    /**
     * Static, so all adapters share one name-to-constructor map, and each class is looked up by
     * reflection only once until the cache is reset.
     */
    private final static ParcelableClassConstructorsCache CONSTRUCTORS_CACHE = new ParcelableClassConstructorsCache();
    private final String TAG = getClass().getSimpleName();
    /**
     * The adapter reads and writes at this parcel's single cursor and never recycles it; the
     * caller that obtained the parcel stays its owner.
     */
    private final Parcel _parcel;

    public ParcelAdapter(Parcel parcel) {
        _parcel = parcel;
    }

    /**
     * Reads and asserts correctness of object end marker
     * @see #writeObjectEndMagic
     */
    private void readAndAssertObjectEnd() {
        readAndAssertObjectEnd(null);
    }

    /**
     * Reads and asserts correctness of object end marker
     * @see #writeObjectEndMagic
     * @param nullableErroMsg the type name to be appended to the error message in case of assertion failed
     */
    private void readAndAssertObjectEnd(String nullableErroMsg) {
        int actual;
        actual = _parcel.readInt();

        if (OBJECT_END_MAGIC != actual) {
            // Long.toHexString gets the int sign-extended, so a negative value such as -1 prints
            // as sixteen f digits rather than eight.
            String errorMsg = "Parcel read error: object end header is missing. Actual = 0x" + Long.toHexString(actual) + ". dataPosition = " + _parcel.dataPosition();
            // The overloads without a name pass null, so their message ends after the data
            // position.
            if (!Tools.isEmpty(nullableErroMsg)) {
                errorMsg += " typeName = '"+ nullableErroMsg + "'";
            }
            throw new IllegalStateException(errorMsg);
        }
    }

    /**
     * Reads and asserts correctness of object start marker
     * @see #writeObjectStartMagic
     */
    private void readAndAssertObjectStart() {
        readAndAssertObjectStart(null);
    }

    /**
     * Reads and asserts correctness of object start marker
     * @see #writeObjectStartMagic
     * @param nullableErroMsg the type name to be appended to the error message in case of assertion failed
     */
    private void readAndAssertObjectStart(String nullableErroMsg) {
        int actual;
        actual = _parcel.readInt();

        if (OBJECT_START_MAGIC != actual) {
            String errorMsg = "Parcel read error: object start header is missing. Actual = 0x" + Long.toHexString(actual) + ". dataPosition = " + _parcel.dataPosition();
            if (!Tools.isEmpty(nullableErroMsg)) {
                errorMsg += " typeName = '"+ nullableErroMsg+ "'";
            }
            throw new IllegalStateException(errorMsg);
        }
    }

    /**
     * Writes an "object end marker" to be checked by reader
     * @see #readAndAssertObjectEnd
     */
    private void writeObjectEndMagic() {
        _parcel.writeInt(OBJECT_END_MAGIC);
    }

    /**
     * Writes an "object start marker" to be checked by reader
     * @see #readAndAssertObjectStart
     */
    private void writeObjectStartMagic() {
        _parcel.writeInt(OBJECT_START_MAGIC);
    }

    @Override
    public boolean readBool() {
        // Any int other than 1 reads as false; writeBool only ever writes 1 or 0.
        return (1 ==_parcel.readInt());
    }

    @Override
    public Bundle readBundle() {
        readAndAssertObjectStart("bundle");
        // The app class loader lets custom classes stored inside the bundle be unmarshalled.
        Bundle bundle = _parcel.readBundle(SerializationUtils.DEFAULT_CLASS_LOADER);
        if (bundle == null) {
            Log.i(TAG, "Surprisingly reading null bundle");
        }
        readAndAssertObjectEnd("bundle");
        return bundle;
    }

    @Override
    public byte readByte() {
        return _parcel.readByte();
    }

    @Override
    public char readChar() {
        String str = _parcel.readString();
        // writeChar stores a char as a one-character string, so any other length means reads are
        // out of step with writes.
        if (str.length() != 1) {
            throw new IllegalStateException("Char was serialized as a string '" + str + "'");
        }
        return str.charAt(0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends MibetroParcelable> T readMibetroParcelable() {
        String type = null;
        // writeMibetroParcelable writes a null string for a null object and adds no frame after
        // it, so an empty name returns null without reading further.
        type = this.readString();
        Tools.isEmpty(type);
        if (Tools.isEmpty(type)) {
            return null;
        }

        try {
            readAndAssertObjectStart(type);
            // The constructor reads its fields from this adapter; the end check right after
            // confirms that it consumed exactly what writeToParcel produced.
            T parcelable = CONSTRUCTORS_CACHE.newInstance(type, this);
            readAndAssertObjectEnd(type);
            return parcelable;
        } catch (ReflectiveOperationException e) {
            Log.d(TAG, "Failed to find class or constructor for name '" + type + "'");
            throw new RuntimeException(e);
        }
    }

    @Override
    public <KeyT extends Serializable, T extends MibetroParcelable> HashMap<KeyT, T> readMibetroParcelableHashMap() {
        // Mirrors writeMibetroParcelableHashMap: a count, then for each entry a raw Serializable
        // key without sentinels and a MibetroParcelable value, which may be null.
        int size = _parcel.readInt();
        HashMap<KeyT, T> map = new HashMap<KeyT, T>(size);
        for (int i = 0; i < size; i++) {
            //noinspection unchecked
            map.put((KeyT) _parcel.readSerializable(), (T) this.readMibetroParcelable());
        }
        return map;
    }

    @Override
    public double readDouble() {
        return _parcel.readDouble();
    }

    @Override
    public float readFloat() {
        return _parcel.readFloat();
    }

    @Override
    public int readInt() {
        return _parcel.readInt();
    }

    @Override
    public List<Integer> readIntegerList() {
        //noinspection unchecked
        return _parcel.readArrayList(SerializationUtils.DEFAULT_CLASS_LOADER);
    }

    @Override
    public long readLong() {
        return _parcel.readLong();
    }

    @Override
    public Parcel readParcel() {
        readAndAssertObjectStart("Parcel");
        // Layout from writeParcel: start sentinel, byte count, the raw nested bytes, then the end
        // sentinel.
        int nestedParcelDataSize = _parcel.readInt();
        //we must calc dataPosition BEFORE changing it
        int dataPosition = _parcel.dataPosition();
        //Skip reading the nested parcel data
        _parcel.setDataPosition(dataPosition + nestedParcelDataSize);
        Parcel nestedParcel = Parcel.obtain();
        nestedParcel.setDataPosition(0);
        // appendFrom uses explicit offsets, so it copies bytes the cursor has already skipped; for
        // example, a count of 40 read at position 8 copies bytes 8 to 47 and leaves the cursor at
        // 48 for the end check.
        nestedParcel.appendFrom(_parcel, dataPosition, nestedParcelDataSize);
        // Rewound so the caller reads the nested data from its first byte.
        nestedParcel.setDataPosition(0);
        readAndAssertObjectEnd("Parcel");
        // The nested parcel comes from Parcel.obtain, so the caller is responsible for recycling
        // it.
        return nestedParcel;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Parcelable> T readParcelable() {
        readAndAssertObjectStart("Parcelable");
        Parcelable parcelable = _parcel.readParcelable(SerializationUtils.DEFAULT_CLASS_LOADER);
        // Bundles and Intents unmarshal their contents lazily, so their class loader is set here
        // for the app's classes inside them to resolve on later access.
        if (parcelable instanceof Bundle)
            ((Bundle)parcelable).setClassLoader(SerializationUtils.DEFAULT_CLASS_LOADER);
        else if (parcelable instanceof Intent)
            ((Intent)parcelable).setExtrasClassLoader(SerializationUtils.DEFAULT_CLASS_LOADER);
        readAndAssertObjectEnd("Parcelable");
        return (T)parcelable;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Serializable> T readSerializable() {
        // Unnamed checks, so a failure message carries no type name.
        readAndAssertObjectStart();
        Serializable s = (Serializable) _parcel.readSerializable();
        readAndAssertObjectEnd();
        return (T)s;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Serializable> List<T> readSerializableList() {
        // writeSerializableList sends the list inside a SerializableListWrapper, so this reads
        // that wrapper and returns its inner list.
        return ((SerializableListWrapper<T>)this.readMibetroParcelable()).getInner();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> Class<T> readSerializedClassObject() {
        String className = this.readString();

        try {
            // Class.forName here resolves through this class's loader and initialises the class.
            return (Class<T>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Failed to find class for name '" + className + "'", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public SparseBooleanArray readSparseBooleanArray() {
        return _parcel.readSparseBooleanArray();
    }

    @Override
    public String readString() {
        return _parcel.readString();
    }

    @Override
    public String[] readStringArray() {
        return _parcel.createStringArray();
    }

    @Override
    public ArrayList<String> readStringArrayList() {
        // readStringList fills a list supplied by the caller, so an empty one is created first.
        ArrayList<String> list = new ArrayList<String>();
        _parcel.readStringList(list);
        return list;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends MibetroParcelable> List<T> readTypedList() {
        return ((MibetroParcelableListWrapper<T>)this.readMibetroParcelable()).getInner();
    }

    @Override
    public void writeBool(boolean value) {
        _parcel.writeInt(value ? 1 : 0);
    }

    @Override
    public void writeBundle(Bundle bundle) {
        if (bundle == null) {
            // The null is only logged; it is still framed and written like any other bundle.
            Log.i(TAG, "Surprisingly write null bundle");
        }
        writeObjectStartMagic();
        _parcel.writeBundle(bundle);
        writeObjectEndMagic();
    }

    @Override
    public void writeByte(byte value) {
        _parcel.writeByte(value);
    }

    @Override
    public void writeChar(char value) {
        _parcel.writeString(String.valueOf(value));
    }

    @Override
    public void writeMibetroParcelable(MibetroParcelable toWrite) {
        if (toWrite == null) {
            this.writeString(null);
            return;
        }

        // The runtime class name lets the reader build the exact subclass, which must have a
        // constructor taking a ParcelReader.
        this.writeString(toWrite.getClass().getName());
        writeObjectStartMagic();
        toWrite.writeToParcel(this);
        writeObjectEndMagic();
    }

    @Override
    public <KeyT extends Serializable, T extends MibetroParcelable> void writeMibetroParcelableHashMap(HashMap<KeyT, T> map) {
        _parcel.writeInt(map.size());
        for (KeyT key: map.keySet()) {
            // Keys use the Parcel's own serializable form, with no sentinels and no
            // assertGoodSerializable check.
            _parcel.writeSerializable(key);
            T value = map.get(key);
            this.writeMibetroParcelable(value);
        }
    }

    @Override
    public void writeDouble(double value) {
        _parcel.writeDouble(value);
    }

    @Override
    public void writeFloat(float value) {
        _parcel.writeFloat(value);
    }

    @Override
    public void writeInt(int value) {
        _parcel.writeInt(value);
    }

    @Override
    public void writeIntegerList(List<Integer> list) {
        _parcel.writeList(list);
    }

    @Override
    public void writeLong(long value) {
        _parcel.writeLong(value);
    }

    @Override
    public void writeParcel(Parcel parcel) {
        writeObjectStartMagic();
        // The byte count lets readParcel copy exactly these bytes and jump past them.
        _parcel.writeInt(parcel.dataSize());
        _parcel.appendFrom(parcel, 0, parcel.dataSize());
        writeObjectEndMagic();
    }

    @Override
    public void writeParcelable(Parcelable parcelable, int flags) {
        writeObjectStartMagic();
        _parcel.writeParcelable(parcelable, flags);
        writeObjectEndMagic();
    }

    @Override
    public void writeSerializable(Serializable value) {
        writeObjectStartMagic();
        // Rejects non-static inner classes before the object itself is serialized.
        SerializationUtils.assertGoodSerializable(value);
        _parcel.writeSerializable(value);
        writeObjectEndMagic();
    }

    @Override
    public <T extends Serializable> void writeSerializableList(List<T> list) {
        // Wrapping sends the list as one MibetroParcelable, so readSerializableList can read it
        // back with the wrapper's own reading logic.
        writeMibetroParcelable(new SerializableListWrapper<T>(list));
    }

    @Override
    public <T> void writeSerializedClassObject(Class<T> clazz) {
        // Only the name is written; readSerializedClassObject resolves it back with Class.forName.
        this.writeString(clazz.getName());
    }

    @Override
    public void writeSparseBooleanArray(SparseBooleanArray sparseBooleans) {
        _parcel.writeSparseBooleanArray(sparseBooleans);
    }

    @Override
    public void writeString(String value) {
        _parcel.writeString(value);
    }

    @Override
    public void writeStringArray(String[] value) {
        _parcel.writeStringArray(value);
    }

    @Override
    public void writeStringArrayList(ArrayList<String> list) {
        _parcel.writeStringList(list);
    }

    @Override
    public <T extends MibetroParcelable> void writeTypedList(List<T> mibetroParcelableList) {
        // readTypedList unwraps this MibetroParcelableListWrapper after reading it as an ordinary
        // MibetroParcelable.
        writeMibetroParcelable(new MibetroParcelableListWrapper<T>(mibetroParcelableList));
    }

    /**
     * Caches, by class name, the constructor that takes a ParcelReader; the map is static and the
     * private constructor restricts creation to code inside ParcelAdapter.
     */
    public static class ParcelableClassConstructorsCache {
        private static final int CACHE_SIZE = 200;
        /**
         * Not final, because the whole map is replaced when it outgrows CACHE_SIZE.
         */
        private static Map<String, Constructor<?>> classNameToCtor = new HashMap<String, Constructor<?>>();

        private ParcelableClassConstructorsCache() {
        }

        private Constructor<?> getCtorForName(String name) throws ClassNotFoundException, NoSuchMethodException {
            Constructor<?> ctor;
            ctor = classNameToCtor.get(name);

            if (ctor != null) {
                return ctor;
            }

            // Loads the class without running its static initialisers, so a name that is not a
            // MibetroParcelable is rejected before any constructor lookup or initialisation.
            Class<?> cls = Class.forName(name, false, SerializationUtils.DEFAULT_CLASS_LOADER);
            if (!MibetroParcelable.class.isAssignableFrom(cls)) {
                throw new ClassNotFoundException("Class '" + name + "' is not a MibetroParcelable");
            }
            ctor = Tools.getParcelReaderConstructor(cls);
            // Lets constructors that are not public be invoked.
            ctor.setAccessible(true);
            // Start over once the cache grows past its limit
            if (classNameToCtor.size() > CACHE_SIZE) {
                // The size check runs before the insert, so the map peaks at 201 entries: at 200
                // the put raises it to 201, and the next miss replaces it with a fresh map holding
                // just the new name.
                classNameToCtor = new HashMap<String, Constructor<?>>();
            }
            classNameToCtor.put(name, ctor);
            return ctor;
        }

        @SuppressWarnings("unchecked")
        public <T extends MibetroParcelable> T newInstance(String name, ParcelReader parcelReader) throws ClassNotFoundException, NoSuchMethodException {
            Constructor<?> constructor = getCtorForName(name);
            T parcelable = null;
            try {
                // Reflection wraps exceptions from the object's own reading code in
                // InvocationTargetException; this catch rewraps them, and any other failure, with
                // the class name.
                parcelable = (T) constructor.newInstance(parcelReader);
            } catch (Exception e) {
                throw new RuntimeException("Failed to create instance: '" + name + "'", e);
            }

            return parcelable;
        }
    }
}
