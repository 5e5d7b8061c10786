package com.mibetro.common.settings;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One user setting, stored by UserSettingsManager in the main database: a key and its value as
 * bytes. The key is the primary key, so each key has at most one row.
 */
@DatabaseTable
public class Setting {
    public static final String KEY_FIELD = "key";

    @DatabaseField(id = true, columnName = KEY_FIELD)
    private String _key;

    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] _value;

    /* Default constructor needed for ORMLite */
    public Setting() {
    }

    public Setting(String key, byte[] value) {
        _key = key;
        _value = value;
    }

    public String getKey() {
        return _key;
    }

    public byte[] getValue() {
        return _value;
    }
}
