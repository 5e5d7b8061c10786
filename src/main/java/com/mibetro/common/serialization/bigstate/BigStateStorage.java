/*
 * Key-to-bytes store for large saved state, with selective bulk removal.
 */
package com.mibetro.common.serialization.bigstate;

public interface BigStateStorage
{
    void cleanUp(String[] preserveKeys);

    byte[] loadState(String key);

    void removeState(String key);

    void saveState(String key, byte[] data);
}
