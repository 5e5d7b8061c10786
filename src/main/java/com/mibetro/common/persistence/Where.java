/*
 * Wraps one ORMLite WHERE clause so callers can chain conditions fluently. Every checked
 * SQLException from the delegate is rethrown as the unchecked DaoRuntimeException. The wrapper
 * holds no state besides the delegate, so conditions reach the ORMLite clause in exactly the order
 * they are called.
 */
package com.mibetro.common.persistence;

import java.sql.SQLException;

/**
 * Wraps ORMLite's Where so the conditions can be chained without handling SQLException. Each
 * method adds to the wrapped clause and returns this.
 */
public class Where<T, ID> {
    private final com.j256.ormlite.stmt.Where<T, ID> _delegate;

    public Where(com.j256.ormlite.stmt.Where<T, ID> delegate) {
        _delegate = delegate;
    }

    /**
     * Joins the previous condition and the next one with AND.
     */
    public Where<T, ID> and() {
        // ORMLite's and() declares no SQLException, so unlike the other methods it needs no
        // translation.
        _delegate.and();
        return this;
    }

    public Where<T, ID> eq(String columnName, Object value) {
        try {
            _delegate.eq(columnName, value);
            return this;
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public Where<T, ID> like(String columnName, Object value) {
        try {
            _delegate.like(columnName, value);
            return this;
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public Where<T, ID> in(String columnName, Object... objects) {
        try {
            _delegate.in(columnName, objects);
            return this;
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    /**
     * A List argument binds to this overload rather than the varargs one, because Java tries
     * non-varargs methods before varargs ones.
     */
    public Where<T, ID> notIn(String columnName, Iterable<?> objects) {
        try {
            _delegate.notIn(columnName, objects);
            return this;
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    /**
     * Used when the values are already separate arguments or an array; each element becomes one
     * value of the NOT IN list.
     */
    public Where<T, ID> notIn(String columnName, Object... objects) {
        try {
            _delegate.notIn(columnName, objects);
            return this;
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }
}
