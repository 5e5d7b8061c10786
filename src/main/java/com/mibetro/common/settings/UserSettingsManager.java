package com.mibetro.common.settings;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.persistence.Dao;
import com.mibetro.corrigonet.MibetroApplication;

import java.nio.ByteBuffer;

/**
 * Settings of the logged-in user, kept as Setting rows in the main database, so they go away
 * with it when that database is reset.
 */
public class UserSettingsManager {
    private static final String LAST_ACTION_TIME_KEY_PREFIX = "lastActionTime_";

    private final MibetroApplication _application;

    public UserSettingsManager(MibetroApplication application) {
        _application = application;
    }

    private Dao<Setting, String> getDao() {
        return _application.getDBHelper().getDaoWrapper(Setting.class);
    }

    /**
     * @return the stored bytes, or null if nothing is stored under the key
     */
    public byte[] getBytes(String key) {
        Setting setting = getDao().queryForId(key);
        return (setting == null) ? null : setting.getValue();
    }

    public void setBytes(String key, byte[] value) {
        getDao().createOrUpdate(new Setting(key, value));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        byte[] value = getBytes(key);
        return (value == null || value.length == 0) ? defaultValue : value[0] != 0;
    }

    public void set(String key, boolean value) {
        setBytes(key, new byte[] { (byte) (value ? 1 : 0) });
    }

    /**
     * Records now as the time the named action was last done.
     */
    public void updateLastActionTime(String actionName) {
        byte[] value = ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(CurrentTimeProvider.currentLocalTime()).array();
        setBytes(LAST_ACTION_TIME_KEY_PREFIX + actionName, value);
    }

    /**
     * True if the named action was never recorded, or at least minInterval ms have passed since.
     */
    public boolean isEnoughTimeSinceLastAction(String actionName, long minInterval) {
        byte[] value = getBytes(LAST_ACTION_TIME_KEY_PREFIX + actionName);
        if (value == null || value.length != Long.SIZE / Byte.SIZE) {
            return true;
        }
        long lastActionTime = ByteBuffer.wrap(value).getLong();
        return CurrentTimeProvider.currentLocalTime() - lastActionTime >= minInterval;
    }
}
