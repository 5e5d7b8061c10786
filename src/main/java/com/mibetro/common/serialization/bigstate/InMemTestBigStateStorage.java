/*
 * Keeps big state in a HashMap guarded by one lock, for use without a database; unlike the
 * database store it neither compresses nor checks arguments, and keeps the caller's array as
 * given.
 */
package com.mibetro.common.serialization.bigstate;

import com.mibetro.common.Log;

import java.util.HashMap;

public class InMemTestBigStateStorage implements BigStateStorage
{
    private static final String TAG = InMemTestBigStateStorage.class.getSimpleName();

    private final Object _lock = new Object();

    private HashMap<String, byte[]> cache = new HashMap<String, byte[]>();

    @Override
    public void cleanUp(String[] preserveKeys)
    {
        synchronized (_lock){
            // Builds a new map with just the listed keys that exist, then swaps it in; this runs
            // however few entries there are, and an empty list drops everything.
            HashMap<String, byte[]> newCache = new HashMap<String, byte[]>();
            for (String preserveKey : preserveKeys)
            {
                byte[] bytes = cache.get(preserveKey);
                if (bytes != null)
                {
                    newCache.put(preserveKey, bytes);
                }
            }
            cache = newCache;
        }
    }

    @Override
    public byte[] loadState(String key)
    {
        synchronized (_lock)
        {
            return cache.get(key);
        }
    }

    @Override
    public void removeState(String key)
    {
        Log.i(TAG, "removing state key '" + key + "'");
        synchronized (_lock)
        {
            cache.remove(key);
        }
    }

    @Override
    public void saveState(String key, byte[] data)
    {
        Log.i(TAG, "saving state key '" + key + "'");
        synchronized (_lock)
        {
            cache.put(key, data);
        }
    }
}
