/*
 * Stand-in for the SQLCipher flavour of ORMLite-Android's com.j256.ormlite.android.
 * AndroidConnectionSource, which no registry serves. It implements ORMLite core 4.48's
 * ConnectionSource with a single read-write connection over the database that the
 * net.sqlcipher.database.SQLiteOpenHelper stand-in opens (the password is passed on and not used
 * for encryption). A connection saved as special on the current thread (e.g. while the helper
 * creates or upgrades the database) takes precedence.
 */
package com.j256.ormlite.android;

import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.db.SqliteAndroidDatabaseType;
import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.logger.LoggerFactory;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.BaseConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;

import net.sqlcipher.database.SQLiteOpenHelper;

public class AndroidConnectionSource extends BaseConnectionSource implements ConnectionSource {
    private static final Logger logger = LoggerFactory.getLogger(AndroidConnectionSource.class);
    private static final DatabaseType databaseType = new SqliteAndroidDatabaseType();

    private final SQLiteOpenHelper helper;
    private final String password;
    private DatabaseConnection connection;
    private volatile boolean isOpen = true;

    public AndroidConnectionSource(SQLiteOpenHelper helper, String password) {
        this.helper = helper;
        this.password = password;
    }

    @Override
    public DatabaseConnection getReadOnlyConnection() throws SQLException {
        return getReadWriteConnection();
    }

    @Override
    public DatabaseConnection getReadWriteConnection() throws SQLException {
        DatabaseConnection conn = getSavedConnection();
        if (conn != null) {
            return conn;
        }
        if (connection == null) {
            try {
                connection = new AndroidDatabaseConnection(helper.getWritableDatabase(password), true);
            } catch (android.database.SQLException e) {
                throw SqlExceptionUtil.create("Getting a writable database from helper " + helper + " failed", e);
            }
        }
        return connection;
    }

    /**
     * The single connection stays open until the helper closes the database.
     */
    @Override
    public void releaseConnection(DatabaseConnection connection) {
    }

    @Override
    public boolean saveSpecialConnection(DatabaseConnection connection) throws SQLException {
        return saveSpecial(connection);
    }

    @Override
    public void clearSpecialConnection(DatabaseConnection connection) {
        clearSpecial(connection, logger);
    }

    @Override
    public void close() {
        isOpen = false;
    }

    @Override
    public void closeQuietly() {
        close();
    }

    @Override
    public DatabaseType getDatabaseType() {
        return databaseType;
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }
}
