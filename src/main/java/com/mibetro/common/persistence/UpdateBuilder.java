package com.mibetro.common.persistence;

/**
 * Wraps ORMLite's UpdateBuilder. Without a WHERE clause update() changes every row.
 */
public interface UpdateBuilder<T, ID> extends StatementBuilder<T, ID, com.j256.ormlite.stmt.UpdateBuilder<T, ID>> {
    UpdateBuilder<T, ID> updateColumnValue(String columnName, Object value);

    /**
     * Returns the number of rows updated.
     */
    int update();
}
