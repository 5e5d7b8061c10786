/*
 * Keeps per-user state in the separate user settings preferences. setLastSuccessfulUserData writes
 * the last user id, database id and enhanced-security flag together; isSameUser and
 * isEnhancedSecurityEnabled read them back. The asset-path flag is stored as a string so that an
 * unset value can be returned as null.
 */
package com.mibetro.corrigonet.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibetro.common.settings.SharedPreferencesHelper;
import com.mibetro.customerportal.network.UserData;

// Preferences which can differ for different users during one single app session
public class UserPrefManager {
    private static final String SHOW_FULL_ASSET_PATH_IN_CREATE_WO_KEY = "showFullAssetPathInCreateWo";
    private static final String TAG = UserPrefManager.class.getSimpleName();
    private static final String LAST_SUCCESSFUL_USER_ID_KEY = "lastSuccessfulUserId";
    /** Last successful db ID for {@link #isSameUser(int, int)} */
    private static final String LAST_SUCCESSFUL_DB_ID_KEY = "lastSuccessfulDbId";
    private static final String IS_SHOW_WELCOME_SCREEN = "isShowWelcomeScreen";


    /** Enhanced Security enabled for the last successful user data {@link #isSameUser(int, int)} */
    private static final String IS_ENHANCED_SECURITY_ENABLED_KEY = "isEnhancedSecurityEnabled";
    /**
     * The key name differs from the constant's name; the stored value is the boolean passed to
     * setLastResumedAcivity.
     */
    private static final String IS_PREV_ACIVITY_SAFE_FOR_NOTIFICATIONS = "lastResumedActivity";

    private final SharedPreferences _preferences;

    public UserPrefManager(Context context) {
        _preferences = SharedPreferencesHelper.getUserSettingsPrefs(context);
    }

    public boolean isEnhancedSecurityEnabled() {
        return _preferences.getBoolean(IS_ENHANCED_SECURITY_ENABLED_KEY, false);
    }

    public boolean isPrevActivitySafeForNotifications() {
        return
            _preferences.getBoolean(IS_PREV_ACIVITY_SAFE_FOR_NOTIFICATIONS, false);
    }

    /**
     * Both saved ids default to 0, so before any successful user is saved, a call with userId 0
     * and databaseId 0 returns true.
     */
    public boolean isSameUser(int userId, int databaseId) {
        int savedUserId = _preferences.getInt(LAST_SUCCESSFUL_USER_ID_KEY, 0);
        int savedDatabaseId = _preferences.getInt(LAST_SUCCESSFUL_DB_ID_KEY, 0);
        return userId == savedUserId && databaseId == savedDatabaseId;
    }

    /**
     * Tri-state result: null when never set, otherwise the parsed "true" or "false" written by
     * setShowFullAssetPathInCreateWo.
     */
    public Boolean isShowFullAssetPathInCreateWo() {
        final String result = _preferences.getString(SHOW_FULL_ASSET_PATH_IN_CREATE_WO_KEY, null);
        return result != null ? Boolean.valueOf(result) : null;
    }

    public void setLastResumedAcivity(boolean isAcitvitySafeForNotification) {
        _preferences.edit()
            .putBoolean(IS_PREV_ACIVITY_SAFE_FOR_NOTIFICATIONS,
                        isAcitvitySafeForNotification)
            .apply();
    }

    /**
     * All three values go through one editor, so the ids and the enhanced-security flag are
     * applied together.
     */
    public void setLastSuccessfulUserData(UserData userData) {
        _preferences.edit()
            .putInt(LAST_SUCCESSFUL_USER_ID_KEY, userData.getUserId())
            .putInt(LAST_SUCCESSFUL_DB_ID_KEY, userData.getDatabaseId())
            .putBoolean(IS_ENHANCED_SECURITY_ENABLED_KEY, userData.isEnhancedSecurityEnabled())
            .apply();
    }

    public void setShowFullAssetPathInCreateWo(boolean value) {
        _preferences.edit()
            .putString(SHOW_FULL_ASSET_PATH_IN_CREATE_WO_KEY, Boolean.toString(value))
            .apply();
    }

}
