/*
 * Caches a locale id kept in SharedPreferences under a fixed key, with one shared instance for
 * formatting and one for translations. Each instance reads the pref lazily on the first request
 * and writes through on set, guarding both with its own lock. Zero means undefined, so a missing
 * or zero value is read from the prefs again on each call until a non-zero id is stored.
 */
package com.mibetro.corrigonet.preferences;

import android.content.SharedPreferences;

import com.mibetro.common.Log;

class CachedLocaleId
{
    private final static String TAG = CachedLocaleId.class.getSimpleName();

    private static final int UNDEFINED = 0;
    /**
     * View formatting locale id (date format, number format, etc.)
     */
    static final CachedLocaleId Format = new CachedLocaleId("applicationLocaleId");
    /**
     * Translations locale
     */
    static final CachedLocaleId Language = new CachedLocaleId("applicationLanguageId");

    private final String _prefKey;
    private final Object _lock = new Object();

    /**
     * Zero means both "not yet loaded" and "nothing stored", so the cache cannot tell these apart.
     */
    private int _localeId = UNDEFINED;

    private CachedLocaleId(String prefKey)
    {
        _prefKey = prefKey;
    }

    private int readLocaleId(SharedPreferences prefs)
    {
        final int localeId = prefs.getInt(_prefKey, UNDEFINED);
        Log.d(TAG, "Read " + _prefKey + " from file: " + localeId);
        return localeId;
    }

    private void writeLocaleId(SharedPreferences prefs, int localeId)
    {
        Log.d(TAG, "Writing " + _prefKey + " to file: " + localeId);
        prefs.edit().putInt(_prefKey, localeId).apply();
    }

    /**
     * Try to define locale id, if it wasn't defined.
     */
    public void ensureDefined(SharedPreferences prefs, int localeId)
    {
        // The check and the set share one lock, so two callers cannot both define the id. The
        // nested synchronized calls re-enter the same lock without blocking.
        synchronized (_lock)
        {
            if (getLocaleId(prefs) == UNDEFINED)
            {
                setLocaleId(prefs, localeId);
            }
        }
    }

    public int getLocaleId(SharedPreferences prefs)
    {
        synchronized (_lock)
        {
            if (_localeId == UNDEFINED)
            {
                _localeId = readLocaleId(prefs);
            }
            return _localeId;
        }
    }

    public void setLocaleId(SharedPreferences prefs, int localeId)
    {
        synchronized (_lock)
        {
            // The pref is staged with apply(), which updates the in-memory prefs at once; the
            // cached field is then set to the same value.
            writeLocaleId(prefs, localeId);
            _localeId = localeId;
        }
    }
}
