/*
 * Base database helper on ORMLite's open helper over a password-protected SQLCipher database.
 * Subclasses list the entity classes, and the helper creates, clears or drops one table per class.
 * Any version upgrade or downgrade drops every table and recreates it, discarding stored rows. A
 * created flag is cleared while tables are dropped and set after creation. DAO access through
 * getDaoWrapper and the builder methods throws while the flag is cleared.
 */
package com.mibetro.common.persistence;

import android.content.Context;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class CommonPersistenceHelper extends OrmLiteSqliteOpenHelper
{
    protected final String TAG = Tools.getDebugLogTag(this);

    /**
     * Starts true, so DAOs may be obtained before any createTables call. Only dropTables sets it
     * false.
     */
    private boolean _isCreated = true;

    private boolean _isUpgraded;

    public CommonPersistenceHelper(Context context, String databaseName, int databaseVersion, String password)
    {
        super(context, databaseName, null, databaseVersion, password);
    }

    private void recreateDb()
    {
        dropTables();
        createTables();
        // Lets callers see through isUpgraded that data was wiped on a version change.
        _isUpgraded = true;
    }

    public void cleanTables()
    {
        ConnectionSource connectionSource = getConnectionSource();
        try
        {
            Log.d(TAG, "cleanTables is started...");
            for (Class<?> clazz : getPersistentEntities())
            {
                // Deletes all rows but keeps the tables. The first SQLException stops the loop,
                // leaving later tables untouched, and is rethrown unchecked.
                TableUtils.clearTable(connectionSource, clazz);
            }
        }
        catch (SQLException e)
        {
            Log.e(TAG, "Failed to clean tables", e);
            throw new RuntimeException(e);
        }
    }

    public void createTables()
    {
        ConnectionSource connectionSource = getConnectionSource();
        try
        {
            Log.d(TAG, "createTables is started...");
            for (Class<?> clazz : getPersistentEntities())
            {
                TableUtils.createTable(connectionSource, clazz);
            }
        }
        catch (SQLException e)
        {
            Log.e(TAG, "Unable to create databases", e);
            throw new RuntimeException(e);
        }
        finally
        {
            // Runs in finally, so DAO access is allowed again even if creating a table threw.
            _isCreated = true;
        }
    }

    public <T, ID> DeleteBuilder<T, ID> deleteBuilder(Class<T> persistentClass)
    {
        return this.<T, ID>getDaoWrapper(persistentClass).deleteBuilder();
    }

    public void dropTables()
    {
        _isCreated = false;
        ConnectionSource connectionSource = getConnectionSource();
        try
        {
            Log.d(TAG, "dropTables is started...");
            for (Class<?> clazz : getPersistentEntities())
            {
                // Passing true ignores errors, so a table that does not exist yet does not stop
                // the drop of the others.
                TableUtils.dropTable(connectionSource, clazz, true);
            }
        }
        catch (SQLException e)
        {
            Log.e(TAG, "Unable to upgrade database", e);
            throw new RuntimeException(e);
        }
    }

    public <T, ID> Dao<T, ID> getDaoWrapper(Class<T> persistentClass)
    {
        if (!_isCreated)
        {
            throw new RuntimeException("Trying to access DB during reset DB operation");
        }
        try
        {
            // The ORMLite DAO is wrapped in this package's Dao type, whose builders the methods
            // below return.
            com.j256.ormlite.dao.Dao<T, ID> dao = getDao(persistentClass);
            return new Dao<>(dao);
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    public abstract Class[] getPersistentEntities();

    public boolean isCreated()
    {
        return _isCreated;
    }

    public boolean isUpgraded()
    {
        return _isUpgraded;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        createTables();
    }

    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        Log.i(TAG, "DB downgrade from " + oldVersion + " to " + newVersion);

        ConnectionSource connectionSource = getConnectionSource();
        // ORMLite's table utilities take their connection from the connection source. Saving a
        // special connection wrapping this callback's database makes the drop and create work on
        // that database. A special connection that already exists is reused and left in place.
        DatabaseConnection savedConnection = connectionSource.getSpecialConnection();
        // Only a connection saved here is cleared afterwards
        boolean clearSavedConnection = savedConnection == null;
        try
        {
            if (clearSavedConnection)
            {
                savedConnection = new AndroidDatabaseConnection(database, true);
                connectionSource.saveSpecialConnection(savedConnection);
            }
            recreateDb();
        }
        catch (Exception e)
        {
            Log.e(TAG, "Unexpected exception during DB downgrade", e);
            throw new RuntimeException(e);
        }
        finally
        {
            if (clearSavedConnection)
            {
                connectionSource.clearSpecialConnection(savedConnection);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        Log.i(TAG, "DB upgrade from " + oldVersion + " to " + newVersion);
        recreateDb();
    }

    public <T, ID> QueryBuilder<T, ID> queryBuilder(Class<T> persistentClass)
    {
        if (!_isCreated)
        {
            // Only logs here; getDaoWrapper then throws for the same state.
            Log.e(TAG, "Trying to access DB while it is not created yet");
        }
        return this.<T, ID>getDaoWrapper(persistentClass).queryBuilder();
    }

    public <T, ID> UpdateBuilder<T, ID> updateBuilder(Class<T> persistentClass)
    {
        return this.<T, ID>getDaoWrapper(persistentClass).updateBuilder();
    }
}
