package com.mibetro.common.ui.datasources.filters.db;

import com.mibetro.common.persistence.QueryBuilder;

/**
 * Adds one filter's condition to a database query.
 */
public interface DbFilterGenerator {
    void addToWhere(QueryBuilder<?, ?> queryBuilder);
}
