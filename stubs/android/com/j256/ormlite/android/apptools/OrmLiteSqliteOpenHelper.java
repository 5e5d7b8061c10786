/*
 * Stand-in for the SQLCipher flavour of ORMLite-Android's com.j256.ormlite.android.apptools.
 * OrmLiteSqliteOpenHelper, which no registry serves. It extends the
 * net.sqlcipher.database.SQLiteOpenHelper stand-in (platform SQLite underneath; the password is
 * accepted and NOT used for encryption) and gives ORMLite core 4.48 a ConnectionSource over it.
 * While the database is being created or upgraded, the database being opened is the current
 * thread's special connection, so table operations in onCreate/onUpgrade run on it.
 */
package com.j256.ormlite.android.apptools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class OrmLiteSqliteOpenHelper extends SQLiteOpenHelper {
    protected AndroidConnectionSource connectionSource;

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, CursorFactory factory, int databaseVersion,
            String password) {
        super(context, databaseName, factory, databaseVersion);
        connectionSource = new AndroidConnectionSource(this, password);
    }

    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
            int newVersion);

    public ConnectionSource getConnectionSource() {
        return connectionSource;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        DatabaseConnection conn = saveSpecialConnectionIfNone(db);
        try {
            onCreate(db, connectionSource);
        } finally {
            if (conn != null) {
                connectionSource.clearSpecialConnection(conn);
            }
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseConnection conn = saveSpecialConnectionIfNone(db);
        try {
            onUpgrade(db, connectionSource, oldVersion, newVersion);
        } finally {
            if (conn != null) {
                connectionSource.clearSpecialConnection(conn);
            }
        }
    }

    /**
     * Returns the connection saved here, or null when the thread already had one.
     */
    private DatabaseConnection saveSpecialConnectionIfNone(SQLiteDatabase db) {
        if (connectionSource.getSpecialConnection() != null) {
            return null;
        }
        DatabaseConnection conn = new AndroidDatabaseConnection(db, true);
        try {
            connectionSource.saveSpecialConnection(conn);
        } catch (SQLException e) {
            throw new IllegalStateException("Could not save special connection", e);
        }
        return conn;
    }

    @Override
    public void close() {
        super.close();
        connectionSource.close();
    }

    /**
     * ORMLite caches the DAO per connection source and class.
     */
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        @SuppressWarnings("unchecked")
        D dao = (D) DaoManager.createDao(getConnectionSource(), clazz);
        return dao;
    }
}
