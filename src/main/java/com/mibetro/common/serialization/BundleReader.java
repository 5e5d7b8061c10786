/*
 * Typed getters over a saved bundle, looked up by the keys BundleWriter stored them under. Only
 * getInt takes a default, and list state is read back under the same key prefix it was written
 * with.
 */
package com.mibetro.common.serialization;

import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * Read side of {@link MibetroBundle}.
 */
public interface BundleReader {
    boolean getBoolean(String key);

    int getInt(String key, int defaultValue);

    long getLong(String key);

    <T extends MibetroParcelable> T getMibetroParcelable(String key);

    <T extends Parcelable> T getParcelable(String key);

    <T extends Serializable> T getSerializable(String key);

    <T extends MibetroBundleable> void readListStateFromBundle(String keyPrefix, List<T> list);
}
