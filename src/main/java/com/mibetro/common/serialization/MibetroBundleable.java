package com.mibetro.common.serialization;

/**
 * An object that saves its state to a bundle and restores it from one.
 */
public interface MibetroBundleable {
    void readStateFromBundle(BundleReader bundle);

    void writeStateToBundle(BundleWriter bundle);
}
