/*
 * Lets a Bundle cross a Parcel as just a key and a byte count, with the Bundle's bytes kept in a
 * BigStateStorage. writeToParcel serializes the Bundle, saves it under the key, and writes the key
 * then the length; the Parcel constructor reads them back in that order. A restored instance holds
 * no Bundle or storage, so getBundle must be given a storage and loads the bytes on its first
 * call.
 */
package com.mibetro.common.serialization.bigstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.mibetro.common.serialization.SerializationUtils;

public class BigStorageLazyBundleParcelable implements Parcelable
{
    private static final String TAG = BigStorageLazyBundleParcelable.class.getSimpleName();

    public static final Parcelable.Creator<BigStorageLazyBundleParcelable> CREATOR
            = new Parcelable.Creator<BigStorageLazyBundleParcelable>()
    {
        @Override
        public BigStorageLazyBundleParcelable createFromParcel(Parcel source)
        {
            return new BigStorageLazyBundleParcelable(source);
        }

        @Override
        public BigStorageLazyBundleParcelable[] newArray(int size)
        {
            return new BigStorageLazyBundleParcelable[size];
        }
    };

    private final String _stateKey;
    private Bundle _bundle;
    private BigStateStorage _bigStateStorage;
    /**
     * Serialized Bundle length, set when writing and compared with the loaded bytes to catch
     * mismatched data stored under the same key.
     */
    private int _expectedSize;

    public BigStorageLazyBundleParcelable(Bundle bundle, String stateKey, BigStateStorage bigStateStorage)
    {
        if (stateKey == null)
        {
            throw new IllegalArgumentException("stateKey is null");
        }
        if (bigStateStorage == null)
        {
            throw new IllegalArgumentException("bigStateStorage is null");
        }

        _stateKey = stateKey;
        _bigStateStorage = bigStateStorage;
        _bundle = bundle;
    }

    private BigStorageLazyBundleParcelable(Parcel in)
    {
        _stateKey = in.readString();
        _expectedSize = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * After the first successful load the Bundle is cached, so later calls ignore the storage
     * argument apart from its null check.
     */
    public Bundle getBundle(BigStateStorage bigStateStorage)
    {
        if (bigStateStorage == null)
        {
            throw new IllegalArgumentException("bigStateStorage is null");
        }

        if (_bundle == null)
        {
            byte[] stateData = bigStateStorage.loadState(_stateKey);
            if (stateData == null)
            {
                throw new IllegalStateException("Failed to find key '" + _stateKey + "' in the big storage " + bigStateStorage);
            }
            if (stateData.length != _expectedSize)
            {
                throw new IllegalStateException("Wrong data is loaded for the key '" + _stateKey + "'." +
                        " Expected size is " + _expectedSize + " actual size = " + stateData.length +
                        ".");
            }
            _bundle = SerializationUtils.readBundleFromBytes(stateData);
        }
        return _bundle;
    }

    public String getStateKey()
    {
        return _stateKey;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(_stateKey);

        if (_bigStateStorage == null)
        {
            // Restored from a parcel: the data is still in storage under this key.
            dest.writeInt(_expectedSize);
            return;
        }

        // Each write serializes the Bundle again and saves it under the same key, so the stored
        // bytes match the length written next to them.
        byte[] bytes = SerializationUtils.getBundleBytes(_bundle);
        dest.writeInt(_expectedSize = bytes.length);

        _bigStateStorage.saveState(_stateKey, bytes);
    }
}
