/*
 * Adapts ORMLite's QueryBuilder to the app's QueryBuilder. Setter methods pass straight through
 * and return this for chaining, while execution methods run the query and turn SQLException into
 * DaoRuntimeException. WHERE conditions come from the inherited where()/andWhere(), so they must
 * be set up before query(), queryForFirst() or the other execution calls. Some methods change the
 * delegate's selected columns or count mode, and those changes stay on the builder for any later
 * call.
 */
package com.mibetro.common.persistence.impl;

import com.mibetro.common.persistence.Dao;
import com.mibetro.common.persistence.DaoRuntimeException;
import com.mibetro.common.persistence.QueryBuilder;
import com.j256.ormlite.dao.GenericRawResults;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads take no lock, as in Dao.
 */
public class QueryBuilderWrapperImpl<T, ID> extends StatementBuilderWrapperImpl<T, ID, com.j256.ormlite.stmt.QueryBuilder<T, ID>>
        implements QueryBuilder<T, ID> {

    public QueryBuilderWrapperImpl(Dao<T, ID> dao, com.j256.ormlite.stmt.QueryBuilder<T, ID> delegate) {
        super(dao, delegate);
    }

    @Override
    public QueryBuilder<T, ID> setCountOf(boolean countOf) {
        // With countOf set, the delegate builds a COUNT query, so queryRawFirst then returns the
        // count as the first string of the row.
        _delegate.setCountOf(countOf);
        return this;
    }

    @Override
    public QueryBuilder<T, ID> selectColumns(String... columnNames) {
        _delegate.selectColumns(columnNames);
        return this;
    }

    @Override
    public QueryBuilder<T, ID> limit(Long limit) {
        _delegate.limit(limit);
        return this;
    }

    @Override
    public QueryBuilder<T, ID> offset(Long offset) {
        // Unlike limit, ORMLite's offset declares SQLException, so only this setter needs the
        // translation.
        try {
            _delegate.offset(offset);
            return this;
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    @Override
    public QueryBuilder<T, ID> having(String having) {
        _delegate.having(having);
        return this;
    }

    @Override
    public QueryBuilder<T, ID> orderBy(String columnName, boolean ascending) {
        _delegate.orderBy(columnName, ascending);
        return this;
    }

    /**
     * Orders text ignoring case (SQLite's NOCASE collation); numbers still sort as numbers.
     */
    @Override
    public QueryBuilder<T, ID> orderByCaseInsensitive(String columnName, boolean ascending) {
        // The column name is escaped by the connection's own database type, then " COLLATE NOCASE
        // ASC" or " DESC" is appended and the result is handed to ORMLite as raw ORDER BY text.
        StringBuilder sb = new StringBuilder();
        _dao.getDelegate().getConnectionSource().getDatabaseType().appendEscapedEntityName(sb, columnName);
        sb.append(" COLLATE NOCASE ").append(ascending ? "ASC" : "DESC");
        _delegate.orderByRaw(sb.toString());
        return this;
    }

    @Override
    public QueryBuilder<T, ID> distinct() {
        _delegate.distinct();
        return this;
    }

    @Override
    public List<T> query() {
        try {
            return _delegate.query();
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    @Override
    public T queryForFirst() {
        try {
            // ORMLite returns null here when no row matches.
            return _delegate.queryForFirst();
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    @Override
    public String[] queryRawFirst() {
        try {
            return _delegate.queryRawFirst();
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    @Override
    public String prepareStatementString() {
        try {
            // Builds the SQL text without running it, which helps when logging what a query will
            // do.
            return _delegate.prepareStatementString();
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    /**
     * Selects only the given column; NULL values come back as null elements.
     */
    @Override
    public List<Integer> queryForSpecificIntColumn(String columnName) {
        // Changes the delegate's column selection, and that change persists for any later call on
        // this builder.
        _delegate.selectColumns(columnName);
        try {
            // queryRaw returns every value as a string, so each one is parsed with
            // Integer.valueOf. For example, "42" becomes 42, and a value that is not a number
            // throws NumberFormatException.
            GenericRawResults<String[]> rows = _delegate.queryRaw();
            List<Integer> values = new ArrayList<Integer>();
            for (String[] row : rows.getResults()) {
                values.add(row[0] == null ? null : Integer.valueOf(row[0]));
            }
            return values;
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    /**
     * Counts the rows matching the WHERE clause; this turns the builder into a count query.
     */
    @Override
    public long queryForCountAll() {
        try {
            // ORMLite's countOf runs the query and returns the single count, which is 0 when
            // nothing matches.
            return _delegate.countOf();
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }
}
