package com.mibetro.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibetro.common.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * The application's named SharedPreferences files.
 */
public final class SharedPreferencesHelper {
    private static final String TAG = "SharedPreferencesHelper";
    /** Last login data and the main database password. */
    private static final String AUTO_LOGIN_PREFS = "auto_login";
    /** The big-state database password. */
    private static final String BIG_STATE_DB_PREFS = "big_state_db";
    /** Encrypted keys of the KeyManager. */
    private static final String CRYPT_KEYS_PREFS = "crypt_keys";
    /** Application settings (PrefManager). */
    private static final String SETTINGS_PREFS = "settings";
    /** Settings of the user (UserPrefManager); cleared with the user's data. */
    private static final String USER_SETTINGS_PREFS = "user_settings";

    /**
     * Files whose values are secrets: dumpAllPreferences writes only their keys.
     */
    private static final String[] SECRET_PREFS = { AUTO_LOGIN_PREFS, BIG_STATE_DB_PREFS, CRYPT_KEYS_PREFS };
    private static final String[] OPEN_PREFS = { SETTINGS_PREFS, USER_SETTINGS_PREFS };

    private SharedPreferencesHelper() {
    }

    public static SharedPreferences getAutoLoginPrefs(Context context) {
        return getPrefs(context, AUTO_LOGIN_PREFS);
    }

    public static SharedPreferences getBigStateDbPrefs(Context context) {
        return getPrefs(context, BIG_STATE_DB_PREFS);
    }

    public static SharedPreferences getCryptKeysPrefs(Context context) {
        return getPrefs(context, CRYPT_KEYS_PREFS);
    }

    public static SharedPreferences getSettingsPrefs(Context context) {
        return getPrefs(context, SETTINGS_PREFS);
    }

    public static SharedPreferences getUserSettingsPrefs(Context context) {
        return getPrefs(context, USER_SETTINGS_PREFS);
    }

    public static void clearUserSpecificPrefs(Context context) {
        getUserSettingsPrefs(context).edit().clear().commit();
    }

    /**
     * Writes all preferences to the log (for "send log"); of secret files only the keys.
     */
    public static void dumpAllPreferences(Context context) {
        for (String name : OPEN_PREFS) {
            for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(getPrefs(context, name).getAll()).entrySet()) {
                Log.i(TAG, name + ": " + entry.getKey() + " = " + entry.getValue());
            }
        }
        for (String name : SECRET_PREFS) {
            for (String key : new TreeMap<String, Object>(getPrefs(context, name).getAll()).keySet()) {
                Log.i(TAG, name + ": " + key + " = ***");
            }
        }
    }

    private static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
