/*
 * Executes a delete built through the inherited where()/andWhere(). It logs the entity's simple
 * class name before deleting and turns SQLException into DaoRuntimeException.
 */
package com.mibetro.common.persistence.impl;

import com.mibetro.common.Log;
import com.mibetro.common.persistence.Dao;
import com.mibetro.common.persistence.DaoLock;
import com.mibetro.common.persistence.DaoRuntimeException;
import com.mibetro.common.persistence.DeleteBuilder;

import java.sql.SQLException;

/**
 * Like the Dao's own writes, delete() runs under DaoLock.GLOBAL_LOCK.
 */
public class DeleteBuilderWrapperImpl<T, ID> extends StatementBuilderWrapperImpl<T, ID, com.j256.ormlite.stmt.DeleteBuilder<T, ID>>
        implements DeleteBuilder<T, ID> {
    private static final String TAG = "DeleteBuilder";

    public DeleteBuilderWrapperImpl(Dao<T, ID> dao, com.j256.ormlite.stmt.DeleteBuilder<T, ID> delegate) {
        super(dao, delegate);
    }

    @Override
    public int delete() {
        // The log line is written inside the lock, so it appears right before the delete it
        // describes and not beside another thread's write.
        synchronized (DaoLock.GLOBAL_LOCK) {
            Log.i(TAG, "Deleting '" + _dao.getDataClass().getSimpleName() + "' by query from DB");
            try {
                // Returns ORMLite's count of deleted rows; a WHERE clause that matches nothing
                // gives 0.
                return _delegate.delete();
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }
}
