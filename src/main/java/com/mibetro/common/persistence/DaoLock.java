package com.mibetro.common.persistence;

/**
 * The one lock every database write takes (Dao writes, builder deletes and updates, and callers
 * that must keep a lookup and the following write together), so writes run one at a time.
 */
public final class DaoLock {
    public static final Object GLOBAL_LOCK = new Object();

    private DaoLock() {
    }
}
