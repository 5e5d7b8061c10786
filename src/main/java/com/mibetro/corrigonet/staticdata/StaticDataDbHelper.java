/*
 * Thin persistence layer over the context's database helper for static data tables keyed by
 * integer server id. It also handles the table of stored request hashes, which is keyed by request
 * name. StaticDataManager builds its queries and lookups on top of these methods.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.persistence.Dao;
import com.mibetro.common.persistence.QueryBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.Callable;

class StaticDataDbHelper {

    private final MibetroContext _context;

    public StaticDataDbHelper(MibetroContext context){
        _context = context;
    }

    /**
     * All create-or-update calls run inside one batch task, and a row whose server id already
     * exists is replaced. An empty collection writes nothing.
     */
    public <T extends StaticData> void bulkSaveToDB(final Collection<T> items, final Class<T> dataType) {
        final Dao<T, Integer> dao = getDao(dataType);
        dao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() {
                for (T item : items) {
                    dao.createOrUpdate(item);
                }

                return null;
            }
        });
    }

    /**
     * Removes every row of the type's table, and rethrows a SQLException unchecked.
     */
    public <T extends StaticData> void deleteAllFromDB(Class<T> dataType) {
        try{
            TableUtils.clearTable(_context.getDBHelper().getConnectionSource(), dataType);
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    public <T extends StaticData> void deleteFromDB(int id, Class<T> dataType) {
        Dao<T, Integer> dao = getDao(dataType);
        dao.deleteById(id);
    }

    public <T extends StaticData> T getByServerId(int id, Class<T> dataType) {
        Dao<T, Integer> dao = getDao(dataType);
        return dao.queryForId(id);
    }

    public <T extends StaticData> Dao<T, Integer> getDao(Class<T> dataType){
        return _context.getDBHelper().getDaoWrapper(dataType);
    }

    /**
     * Looks the hash up by request method name rather than by server id.
     */
    public <T extends StaticData> StaticDataHash getStaticDataHash(String requestMethodName) {
        return _context.getDBHelper().getDaoWrapper(StaticDataHash.class).queryForId(requestMethodName);
    }

    /**
     * True only when the table holds no rows.
     */
    public <T extends StaticData> boolean isTypeEmpty(Class<T> dataType) {
        return getDao(dataType).countOf() == 0;
    }

    public <T extends StaticData> QueryBuilder<T, Integer> queryBuilder(Class<T> dataType) {
        return getDao(dataType).queryBuilder();
    }

    /**
     * Each hash is saved on its own rather than in a batch, and a hash for an existing request
     * name replaces the old one.
     */
    public void saveServerHashes(Collection<StaticDataHash> serverHashes) {
        Dao<StaticDataHash, String> hashDao = _context.getDBHelper().getDaoWrapper(StaticDataHash.class);
        for (StaticDataHash serverHash : serverHashes) {
            hashDao.createOrUpdate(serverHash);
        }
    }

    public <T extends StaticData> void saveToDB(T item, Class<T> dataType) {
        Dao<T, Integer> dao = getDao(dataType);
        dao.createOrUpdate(item);
    }
}
