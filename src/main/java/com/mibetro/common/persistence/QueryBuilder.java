/*
 * Declares the query-building operations that the wrapper returned by Dao.queryBuilder provides
 * over an ORMLite QueryBuilder. Shaping methods return a QueryBuilder so calls can be chained, and
 * query, queryForFirst, queryRawFirst, queryForSpecificIntColumn and queryForCountAll return
 * results.
 */
package com.mibetro.common.persistence;

import java.util.List;

public interface QueryBuilder<T, ID> extends StatementBuilder<T, ID, com.j256.ormlite.stmt.QueryBuilder<T, ID>> {
    QueryBuilder<T, ID> setCountOf(boolean countOf);

    QueryBuilder<T, ID> selectColumns(String... columnNames);

    QueryBuilder<T, ID> limit(Long limit);

    QueryBuilder<T, ID> offset(Long offset);

    QueryBuilder<T, ID> having(String having);

    QueryBuilder<T, ID> orderBy(String columnName, boolean ascending);

    QueryBuilder<T, ID> orderByCaseInsensitive(String columnName, boolean ascending);

    QueryBuilder<T, ID> distinct();

    List<T> query();

    T queryForFirst();

    // queryRaw without callback and returning the first array of strings
    String[] queryRawFirst();

    String prepareStatementString();

    List<Integer> queryForSpecificIntColumn(String columnName);

    long queryForCountAll();
}
