package com.mibetro.common.persistence;

/**
 * Common part of the wrapped ORMLite statement builders.
 *
 * @param <B> the wrapped ORMLite builder
 */
public interface StatementBuilder<T, ID, B extends com.j256.ormlite.stmt.StatementBuilder<T, ID>> {
    /**
     * Starts a new WHERE clause, replacing any clause built so far.
     */
    Where<T, ID> where();

    /**
     * Continues the WHERE clause built so far with AND, or starts one if there is none yet, so
     * that independent parts (e.g. filters) can each add their condition.
     */
    Where<T, ID> andWhere();

    B getDelegate();
}
