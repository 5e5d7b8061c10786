/*
 * Base for the delete, query and update wrappers. Subclasses use _dao and _delegate directly,
 * while this class owns the one remembered WHERE wrapper.
 */
package com.mibetro.common.persistence.impl;

import com.mibetro.common.persistence.Dao;
import com.mibetro.common.persistence.StatementBuilder;
import com.mibetro.common.persistence.Where;

/**
 * Shared part of the builder wrappers: keeps the WHERE clause started through where() so that
 * andWhere() can continue it.
 */
public abstract class StatementBuilderWrapperImpl<T, ID, B extends com.j256.ormlite.stmt.StatementBuilder<T, ID>>
        implements StatementBuilder<T, ID, B> {
    protected final Dao<T, ID> _dao;
    protected final B _delegate;
    /**
     * Null until where() is first called, and replaced by each later where() call.
     */
    private Where<T, ID> _where;

    protected StatementBuilderWrapperImpl(Dao<T, ID> dao, B delegate) {
        _dao = dao;
        _delegate = delegate;
    }

    @Override
    public Where<T, ID> where() {
        _where = new Where<T, ID>(_delegate.where());
        return _where;
    }

    @Override
    public Where<T, ID> andWhere() {
        // The first caller gets a fresh clause; for example, two filters each calling andWhere()
        // produce cond1 AND cond2.
        if (_where == null) {
            return where();
        }
        // and() returns this same wrapper, so the caller's next condition is joined to the ones
        // already there.
        return _where.and();
    }

    @Override
    public B getDelegate() {
        return _delegate;
    }
}
