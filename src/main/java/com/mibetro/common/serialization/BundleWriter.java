/*
 * Typed setters that store values in a bundle under string keys, so that BundleReader can read
 * them back by the same keys. writeListStateToBundle saves a list of MibetroBundleable objects
 * under one common key prefix.
 */
package com.mibetro.common.serialization;

import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * Write side of {@link MibetroBundle}.
 */
public interface BundleWriter {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putMibetroParcelable(String key, MibetroParcelable value);

    void putParcelable(String key, Parcelable value);

    void putSerializable(String key, Serializable value);

    <T extends MibetroBundleable> void writeListStateToBundle(String keyPrefix, List<T> list);
}
