/*
 * Stand-in for the SQLCipher flavour of ORMLite-Android's com.j256.ormlite.android.
 * AndroidCompiledStatement, which no registry serves. It implements ORMLite core 4.48's
 * CompiledStatement over the net.sqlcipher.database.SQLiteDatabase stand-in: queries run as a
 * cursor (whose arguments SQLite's rawQuery takes as strings), other statements through execSQL
 * with the arguments bound by their Java type.
 */
package com.j256.ormlite.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.stmt.StatementBuilder.StatementType;
import com.j256.ormlite.support.CompiledStatement;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class AndroidCompiledStatement implements CompiledStatement {
    private final String sql;
    private final SQLiteDatabase db;
    private final StatementType type;
    private final List<Object> args = new ArrayList<Object>();
    private Integer max;
    private Cursor cursor;

    public AndroidCompiledStatement(String sql, SQLiteDatabase db, StatementType type) {
        this.sql = sql;
        this.db = db;
        this.type = type;
    }

    @Override
    public int getColumnCount() throws SQLException {
        return getCursor().getColumnCount();
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        return getCursor().getColumnName(column);
    }

    @Override
    public int runUpdate() throws SQLException {
        if (!type.isOkForUpdate()) {
            throw new IllegalArgumentException("Cannot call update on a " + type + " statement");
        }
        return execSql(db, sql, args.toArray());
    }

    @Override
    public DatabaseResults runQuery(ObjectCache objectCache) throws SQLException {
        if (!type.isOkForQuery()) {
            throw new IllegalArgumentException("Cannot call query on a " + type + " statement");
        }
        return new AndroidDatabaseResults(getCursor(), objectCache);
    }

    @Override
    public int runExecute() throws SQLException {
        if (!type.isOkForExecute()) {
            throw new IllegalArgumentException("Cannot call execute on a " + type + " statement");
        }
        return execSql(db, sql, args.toArray());
    }

    @Override
    public void close() throws SQLException {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (android.database.SQLException e) {
                throw SqlExceptionUtil.create("Problems closing Android cursor", e);
            }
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
    public void cancel() {
        // Not supported by the platform statement; the query runs to its end.
    }

    @Override
    public void setObject(int parameterIndex, Object obj, SqlType sqlType) throws SQLException {
        if (cursor != null) {
            throw new SQLException("Query already run. Cannot add argument values.");
        }
        while (args.size() <= parameterIndex) {
            args.add(null);
        }
        args.set(parameterIndex, obj);
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        if (cursor != null) {
            throw new SQLException("Query already run. Cannot set max rows.");
        }
        this.max = max;
    }

    @Override
    public void setQueryTimeout(long millis) {
        // Not supported by the platform statement.
    }

    private Cursor getCursor() throws SQLException {
        if (cursor == null) {
            String finalSql = (max == null ? sql : sql + " LIMIT " + max);
            try {
                cursor = db.rawQuery(finalSql, toStrings(args.toArray()));
            } catch (android.database.SQLException e) {
                throw SqlExceptionUtil.create("Problems executing Android query: " + finalSql, e);
            }
        }
        return cursor;
    }

    /**
     * Runs the statement and returns the number of rows it changed (what SQLite's changes()
     * reports; for statements that change no rows, that of the last one that did).
     */
    static int execSql(SQLiteDatabase db, String finalSql, Object[] argArray) throws SQLException {
        try {
            db.execSQL(finalSql, argArray);
        } catch (android.database.SQLException e) {
            throw SqlExceptionUtil.create("Problems executing Android statement: " + finalSql, e);
        }
        SQLiteStatement stmt = null;
        try {
            stmt = db.compileStatement("SELECT CHANGES()");
            return (int) stmt.simpleQueryForLong();
        } catch (android.database.SQLException e) {
            // The statement itself has run; only its count is unknown.
            return 1;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * The values are already converted by ORMLite (booleans to numbers, dates to strings), so
     * their string forms compare as SQLite's column affinity expects.
     */
    static String[] toStrings(Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = (args[i] == null ? null : args[i].toString());
        }
        return strings;
    }
}
