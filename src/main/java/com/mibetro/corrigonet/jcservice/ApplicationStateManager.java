/*
 * Reads and writes the single ApplicationState row through a DAO that it fetches from the
 * context's database helper on every call rather than caching.
 */
package com.mibetro.corrigonet.jcservice;

import com.mibetro.common.persistence.Dao;
import com.mibetro.corrigonet.MibetroContext;

/**
 * Stores/gets ApplicationState to/from application database.
 */
public class ApplicationStateManager {

    private final MibetroContext _context;

    public ApplicationStateManager(MibetroContext context) {
        _context = context;
    }

    private Dao<ApplicationState, Object> getDao() {
        return _context.getDBHelper().getDaoWrapper(ApplicationState.class);
    }

    /**
     * Clears all application state data
     */
    public void clearApplicationState() {
        getDao().clearTable();
    }

    public ApplicationState getState() {
        return getDao().queryBuilder().queryForFirst();
    }

    public void saveState(ApplicationState applicationState) {
        // Clearing first leaves the saved object as the only row, so getState, which takes the
        // first row of the query, returns this state.
        getDao().clearTable();
        getDao().createOrUpdate(applicationState);
    }
}
