/*
 * Stores at most one LastWorkZone row through the context's DAO: setting replaces the row, reading
 * takes the first row, and clearing deletes all rows.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.persistence.Dao;
import com.mibetro.corrigonet.MibetroContext;

public class LastWorkZoneManager {

    private final MibetroContext _context;

    public LastWorkZoneManager(MibetroContext context) {
        _context = context;
    }

    private Dao<LastWorkZone, Object> getDao() {
        return _context.getDBHelper().getDaoWrapper(LastWorkZone.class);
    }

    public void clearLastWorkZone() {
        getDao().deleteBuilder().delete();
    }

    public LastWorkZone getLastWorkZone() {
        return getDao().queryBuilder().queryForFirst();
    }

    public void setLastWorkZone(LastWorkZone lastWorkZone) {
        // Only one last work zone should be stored
        getDao().deleteBuilder().delete();
        // The delete above runs first, so createOrUpdate leaves a single row in the table.
        getDao().createOrUpdate(lastWorkZone);
    }
}
