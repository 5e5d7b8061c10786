/*
 * Collects SET column = value pairs on the ORMLite builder and applies them to the rows chosen by
 * the inherited WHERE handling. SQLException is translated into DaoRuntimeException.
 */
package com.mibetro.common.persistence.impl;

import com.mibetro.common.persistence.Dao;
import com.mibetro.common.persistence.DaoLock;
import com.mibetro.common.persistence.DaoRuntimeException;
import com.mibetro.common.persistence.UpdateBuilder;

import java.sql.SQLException;

/**
 * Like the Dao's own writes, update() runs under DaoLock.GLOBAL_LOCK.
 */
public class UpdateBuilderWrapperImpl<T, ID> extends StatementBuilderWrapperImpl<T, ID, com.j256.ormlite.stmt.UpdateBuilder<T, ID>>
        implements UpdateBuilder<T, ID> {

    public UpdateBuilderWrapperImpl(Dao<T, ID> dao, com.j256.ormlite.stmt.UpdateBuilder<T, ID> delegate) {
        super(dao, delegate);
    }

    @Override
    public UpdateBuilder<T, ID> updateColumnValue(String columnName, Object value) {
        try {
            // Each call adds one assignment, and the value is handed to ORMLite as given.
            _delegate.updateColumnValue(columnName, value);
            return this;
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    @Override
    public int update() {
        // Only the execution takes the lock; building the assignments and WHERE conditions happens
        // outside it, so other writes are held up only while the UPDATE runs.
        synchronized (DaoLock.GLOBAL_LOCK) {
            try {
                return _delegate.update();
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }
}
