/*
 * Stand-in for the SQLCipher flavour of ORMLite-Android's com.j256.ormlite.android.
 * AndroidDatabaseResults, which no registry serves. It implements ORMLite core 4.48's
 * DatabaseResults over a platform android.database.Cursor; columns are 0-based, as in the cursor.
 */
package com.j256.ormlite.android;

import android.database.Cursor;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.support.DatabaseResults;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;

/**
 * Serves ORMLite's result-set calls from an Android Cursor. Each movement, column lookup and typed
 * read goes straight to the cursor, with 0-based columns. Timestamp and BigDecimal reads always
 * throw, so those types have to be stored under other persisters.
 */
public class AndroidDatabaseResults implements DatabaseResults {
    private final Cursor cursor;
    private final ObjectCache objectCache;

    public AndroidDatabaseResults(Cursor cursor, ObjectCache objectCache) {
        this.cursor = cursor;
        this.objectCache = objectCache;
    }

    @Override
    public int getColumnCount() {
        return cursor.getColumnCount();
    }

    @Override
    public String[] getColumnNames() {
        return cursor.getColumnNames();
    }

    @Override
    public boolean first() {
        return cursor.moveToFirst();
    }

    @Override
    public boolean previous() {
        return cursor.moveToPrevious();
    }

    @Override
    public boolean next() {
        return cursor.moveToNext();
    }

    @Override
    public boolean last() {
        return cursor.moveToLast();
    }

    @Override
    public boolean moveRelative(int offset) {
        return cursor.move(offset);
    }

    @Override
    public boolean moveAbsolute(int position) {
        return cursor.moveToPosition(position);
    }

    /**
     * Also finds a column whose name came back with the backquotes ORMLite escapes it with.
     */
    @Override
    public int findColumn(String columnName) throws SQLException {
        int index = cursor.getColumnIndex(columnName);
        if (index >= 0) {
            return index;
        }
        index = cursor.getColumnIndex("`" + columnName + "`");
        if (index >= 0) {
            return index;
        }
        throw new SQLException("Unknown field '" + columnName + "' from the Android sqlite cursor, not in:"
                + Arrays.toString(cursor.getColumnNames()));
    }

    @Override
    public String getString(int columnIndex) {
        return cursor.getString(columnIndex);
    }

    /**
     * Booleans are stored as numbers; NULL and 0 read as false.
     */
    @Override
    public boolean getBoolean(int columnIndex) {
        return !cursor.isNull(columnIndex) && cursor.getShort(columnIndex) != 0;
    }

    @Override
    public char getChar(int columnIndex) throws SQLException {
        String string = cursor.getString(columnIndex);
        if (string == null || string.length() == 0) {
            return 0;
        } else if (string.length() == 1) {
            return string.charAt(0);
        } else {
            throw new SQLException("More than 1 character stored in database column: " + columnIndex);
        }
    }

    @Override
    public byte getByte(int columnIndex) {
        return (byte) cursor.getShort(columnIndex);
    }

    @Override
    public byte[] getBytes(int columnIndex) {
        return cursor.getBlob(columnIndex);
    }

    @Override
    public short getShort(int columnIndex) {
        return cursor.getShort(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        return cursor.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        return cursor.getLong(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) {
        return cursor.getFloat(columnIndex);
    }

    @Override
    public double getDouble(int columnIndex) {
        return cursor.getDouble(columnIndex);
    }

    /**
     * Dates are stored as strings (see SqliteAndroidDatabaseType), never as timestamps.
     */
    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        throw new SQLException("Android does not support timestamp.  Use JAVA_DATE_LONG or JAVA_DATE_STRING types");
    }

    @Override
    public InputStream getBlobStream(int columnIndex) {
        return new ByteArrayInputStream(cursor.getBlob(columnIndex));
    }

    /**
     * Big decimals are stored as strings (BaseSqliteDatabaseType), never read as numbers.
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        throw new SQLException("Android does not support BigDecimal type.  Use BIG_DECIMAL or BIG_DECIMAL_STRING types");
    }

    @Override
    public boolean wasNull(int columnIndex) {
        return cursor.isNull(columnIndex);
    }

    @Override
    public ObjectCache getObjectCache() {
        return objectCache;
    }

    @Override
    public void close() {
        cursor.close();
    }

    @Override
    public void closeQuietly() {
        close();
    }
}
