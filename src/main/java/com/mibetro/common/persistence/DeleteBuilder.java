package com.mibetro.common.persistence;

/**
 * Wraps ORMLite's DeleteBuilder. Without a WHERE clause delete() removes every row.
 */
public interface DeleteBuilder<T, ID> extends StatementBuilder<T, ID, com.j256.ormlite.stmt.DeleteBuilder<T, ID>> {
    /**
     * Returns the number of rows deleted.
     */
    int delete();
}
