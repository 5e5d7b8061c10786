/*
 * Stand-in for the SQLCipher flavour of ORMLite-Android's com.j256.ormlite.android.
 * AndroidDatabaseConnection, which no registry serves. It implements ORMLite core 4.48's
 * DatabaseConnection over the net.sqlcipher.database.SQLiteDatabase stand-in (itself the platform
 * SQLite, unencrypted). Transactions map to the database's (nestable) transactions.
 */
package com.j256.ormlite.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.stmt.GenericRowMapper;
import com.j256.ormlite.stmt.StatementBuilder.StatementType;
import com.j256.ormlite.support.CompiledStatement;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.support.GeneratedKeyHolder;

import java.sql.SQLException;
import java.sql.Savepoint;

import net.sqlcipher.database.SQLiteDatabase;

public class AndroidDatabaseConnection implements DatabaseConnection {
    private final SQLiteDatabase db;

    /**
     * The platform database is always writable, so readWrite changes nothing here.
     */
    public AndroidDatabaseConnection(SQLiteDatabase db, boolean readWrite) {
        this.db = db;
    }

    @Override
    public boolean isAutoCommitSupported() {
        return true;
    }

    /**
     * Outside a transaction every statement commits on its own.
     */
    @Override
    public boolean isAutoCommit() throws SQLException {
        try {
            return !db.inTransaction();
        } catch (android.database.SQLException e) {
            throw SqlExceptionUtil.create("problems getting auto-commit from database", e);
        }
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        try {
            if (autoCommit) {
                if (db.inTransaction()) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            } else if (!db.inTransaction()) {
                db.beginTransaction();
            }
        } catch (android.database.SQLException e) {
            throw SqlExceptionUtil.create("problems setting auto-commit to " + autoCommit, e);
        }
    }

    /**
     * A save point is a nested transaction, ended by commit or rollback.
     */
    @Override
    public Savepoint setSavePoint(String name) throws SQLException {
        try {
            db.beginTransaction();
            return new NamedSavepoint(name);
        } catch (android.database.SQLException e) {
            throw SqlExceptionUtil.create("problems beginning transaction " + name, e);
        }
    }

    @Override
    public void commit(Savepoint savepoint) throws SQLException {
        try {
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (android.database.SQLException e) {
            throw SqlExceptionUtil.create("problems committing transaction", e);
        }
    }

    /**
     * Ending a transaction that was not marked successful rolls it back.
     */
    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        try {
            db.endTransaction();
        } catch (android.database.SQLException e) {
            throw SqlExceptionUtil.create("problems rolling back transaction", e);
        }
    }

    @Override
    public int executeStatement(String statement, int resultFlags) throws SQLException {
        return AndroidCompiledStatement.execSql(db, statement, new Object[0]);
    }

    @Override
    public CompiledStatement compileStatement(String statement, StatementType type, FieldType[] argFieldTypes,
            int resultFlags) {
        return new AndroidCompiledStatement(statement, db, type);
    }

    /**
     * Returns 1 and hands the new row id to the key holder.
     */
    @Override
    public int insert(String statement, Object[] args, FieldType[] argFieldTypes, GeneratedKeyHolder keyHolder)
            throws SQLException {
        SQLiteStatement stmt = null;
        try {
            stmt = db.compileStatement(statement);
            bindArgs(stmt, args, argFieldTypes);
            long rowId = stmt.executeInsert();
            if (keyHolder != null) {
                keyHolder.addKey(rowId);
            }
            return 1;
        } catch (android.database.SQLException e) {
            throw SqlExceptionUtil.create("inserting to database failed: " + statement, e);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    @Override
    public int update(String statement, Object[] args, FieldType[] argFieldTypes) throws SQLException {
        return updateOrDelete(statement, args, argFieldTypes);
    }

    @Override
    public int delete(String statement, Object[] args, FieldType[] argFieldTypes) throws SQLException {
        return updateOrDelete(statement, args, argFieldTypes);
    }

    /**
     * Returns the number of rows the statement changed.
     */
    private int updateOrDelete(String statement, Object[] args, FieldType[] argFieldTypes) throws SQLException {
        SQLiteStatement stmt = null;
        try {
            stmt = db.compileStatement(statement);
            bindArgs(stmt, args, argFieldTypes);
            return stmt.executeUpdateDelete();
        } catch (android.database.SQLException e) {
            throw SqlExceptionUtil.create("updating database failed: " + statement, e);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Returns null for no row, the mapped row for one, and MORE_THAN_ONE otherwise.
     */
    @Override
    public <T> Object queryForOne(String statement, Object[] args, FieldType[] argFieldTypes,
            GenericRowMapper<T> rowMapper, ObjectCache objectCache) throws SQLException {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(statement, AndroidCompiledStatement.toStrings(args));
            AndroidDatabaseResults results = new AndroidDatabaseResults(cursor, objectCache);
            if (!results.first()) {
                return null;
            }
            T first = rowMapper.mapRow(results);
            if (results.next()) {
                return MORE_THAN_ONE;
            }
            return first;
        } catch (android.database.SQLException e) {
            throw SqlExceptionUtil.create("queryForOne from database failed: " + statement, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public long queryForLong(String statement) throws SQLException {
        SQLiteStatement stmt = null;
        try {
            stmt = db.compileStatement(statement);
            return stmt.simpleQueryForLong();
        } catch (android.database.SQLException e) {
            throw SqlExceptionUtil.create("queryForLong from database failed: " + statement, e);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Returns the first column of the first row, or 0 when there is no row.
     */
    @Override
    public long queryForLong(String statement, Object[] args, FieldType[] argFieldTypes) throws SQLException {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(statement, AndroidCompiledStatement.toStrings(args));
            AndroidDatabaseResults results = new AndroidDatabaseResults(cursor, null);
            return results.first() ? results.getLong(0) : 0L;
        } catch (android.database.SQLException e) {
            throw SqlExceptionUtil.create("queryForLong from database failed: " + statement, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void close() throws SQLException {
        try {
            db.close();
        } catch (android.database.SQLException e) {
            throw SqlExceptionUtil.create("problems closing the database connection", e);
        }
    }

    @Override
    public void closeQuietly() {
        try {
            close();
        } catch (SQLException e) {
            // ignored
        }
    }

    @Override
    public boolean isClosed() throws SQLException {
        try {
            return !db.isOpen();
        } catch (android.database.SQLException e) {
            throw SqlExceptionUtil.create("problems detecting if the database is closed", e);
        }
    }

    @Override
    public boolean isTableExists(String tableName) throws SQLException {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?",
                    new String[] { tableName });
            return cursor.getCount() > 0;
        } catch (android.database.SQLException e) {
            throw SqlExceptionUtil.create("checking whether table " + tableName + " exists failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Binds each argument by the SQL type of its field; ORMLite has already converted the Java
     * values (booleans to numbers, dates and big decimals to strings, serializables to bytes).
     */
    private static void bindArgs(SQLiteStatement stmt, Object[] args, FieldType[] argFieldTypes) throws SQLException {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                stmt.bindNull(i + 1);
                continue;
            }
            SqlType sqlType = argFieldTypes[i].getSqlType();
            switch (sqlType) {
                case STRING:
                case LONG_STRING:
                case CHAR:
                    stmt.bindString(i + 1, arg.toString());
                    break;
                case BOOLEAN:
                case BYTE:
                case SHORT:
                case INTEGER:
                case LONG:
                    stmt.bindLong(i + 1, ((Number) arg).longValue());
                    break;
                case FLOAT:
                case DOUBLE:
                    stmt.bindDouble(i + 1, ((Number) arg).doubleValue());
                    break;
                case BYTE_ARRAY:
                case SERIALIZABLE:
                    stmt.bindBlob(i + 1, (byte[]) arg);
                    break;
                default:
                    throw new SQLException("Invalid Android type: " + sqlType);
            }
        }
    }

    private static class NamedSavepoint implements Savepoint {
        private final String name;

        NamedSavepoint(String name) {
            this.name = name;
        }

        @Override
        public int getSavepointId() {
            return 0;
        }

        @Override
        public String getSavepointName() {
            return name;
        }
    }
}
