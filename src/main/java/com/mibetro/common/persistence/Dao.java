/*
 * Wraps an ORMLite Dao so that its checked SQLException, and in callBatchTasks any exception,
 * surfaces as the unchecked DaoRuntimeException. The create, update, delete, clear and batch
 * methods run inside a synchronized block on the shared DaoLock.GLOBAL_LOCK, while reads,
 * iterators and builder factories go straight to the delegate. update, create and create2 also
 * insist that exactly one row changed. For ConcurrencyObject rows, createOrUpdate and update first
 * read the stored row and merge its server ID and concurrency ID into the object being written.
 * The query, update and delete builders returned here are wrappers that hold both this Dao and the
 * matching ORMLite builder.
 */
package com.mibetro.common.persistence;

import com.mibetro.common.Log;
import com.mibetro.common.persistence.impl.DeleteBuilderWrapperImpl;
import com.mibetro.common.persistence.impl.QueryBuilderWrapperImpl;
import com.mibetro.common.persistence.impl.UpdateBuilderWrapperImpl;
import com.mibetro.common.storage.ConcurrencyObject;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class Dao<T, ID> {
    private static final String TAG = "Dao";
    /**
     * ORMLite DAO that does the real work; code that uses it through getDelegate skips both the
     * lock and the exception wrapping.
     */
    private final com.j256.ormlite.dao.Dao<T, ID> _delegate;

    public Dao(com.j256.ormlite.dao.Dao<T, ID> delegate) {
        _delegate = delegate;
    }

    /**
     * Reads such as this one are not synchronized on GLOBAL_LOCK, so they do not wait for a write
     * that another thread is running through this wrapper.
     */
    public boolean idExists(ID id){
        try {
            return _delegate.idExists(id);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public T queryForId(ID id){
        try {
            return _delegate.queryForId(id);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public T queryForSameId(T data){
        try {
            return _delegate.queryForSameId(data);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public T createIfNotExists(T data){
        synchronized (DaoLock.GLOBAL_LOCK) {
            try {
                return _delegate.createIfNotExists(data);
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    /**
     * Replaces ORMLite's own createOrUpdate so that a ConcurrencyObject gets its stored IDs merged
     * before the update; the lookup and the write run under one lock, so no other locked writer
     * can slip in between them.
     */
    public com.j256.ormlite.dao.Dao.CreateOrUpdateStatus createOrUpdate(T data){
        synchronized (DaoLock.GLOBAL_LOCK) {
            try {
                if (data == null) {
                    // Thrown inside the lock and not wrapped, because only SQLException is caught
                    // here.
                    throw new IllegalArgumentException("Data object is null");
                }
                T dataFromDb = _delegate.queryForSameId(data);
                if (dataFromDb != null) {
                    if (dataFromDb instanceof ConcurrencyObject) {
                        // Copy stored server ID and concurrency ID to data
                        copyDataFromStored((ConcurrencyObject)data, (ConcurrencyObject)dataFromDb);
                    }
                    int updated = _delegate.update(data);
                    // The status arguments are (created, updated, rows): an existing row gives
                    // created=false and updated=true, with the count returned by update.
                    return new com.j256.ormlite.dao.Dao.CreateOrUpdateStatus(false, true, updated);
                }
                else {
                    int added = _delegate.create(data);
                    return new com.j256.ormlite.dao.Dao.CreateOrUpdateStatus(true, false, added);
                }
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    /**
     * Succeeds only when exactly one row changed; 0 rows (no row with that id) or more than one is
     * logged and raised as DaoRuntimeException.
     */
    public int update(T data){
        synchronized (DaoLock.GLOBAL_LOCK) {
            try {
                // For objects with concurrency ID, the stored row must exist and its IDs are merged into data
                if (data instanceof ConcurrencyObject) {
                    T dataFromDb = _delegate.queryForSameId(data);
                    if (dataFromDb == null) {
                        // Not wrapped, since only SQLException is caught, so callers see an
                        // IllegalStateException for a missing ConcurrencyObject row.
                        throw new IllegalStateException("Update is called when no existing data present " + data);
                    }
                    // Copy stored server ID and concurrency ID to data
                    copyDataFromStored((ConcurrencyObject)data, (ConcurrencyObject)dataFromDb);
                }
                int updated = _delegate.update(data);
                if (updated != 1) {
                    Log.d(TAG, "Affected rows count = " + updated);
                    Log.d(TAG, data.toString());
                    // Reads the stored row only for the diagnostic log; this goes through the
                    // public queryForSameId, so a failure there also surfaces as
                    // DaoRuntimeException.
                    T stored = queryForSameId(data);
                    Log.d(TAG, String.valueOf(stored));
                    throw new DaoRuntimeException("Failed to update in DB " + data);
                }
                return updated;
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    /**
     * A server ID of 0 counts as not yet assigned and is taken from the stored row. The
     * concurrency ID keeps the larger of the two: data 3 with stored 5 becomes 5, while data 7
     * with stored 5 stays 7. All other fields keep the values in data.
     */
    private void copyDataFromStored(ConcurrencyObject data, ConcurrencyObject dataFromDb){
        // Check server ID
        if (data.getServerId() == 0) {
            // Copy stored server ID to data
            data.setServerId(dataFromDb.getServerId());
        }
        // Check concurrency Id
        if (dataFromDb.getConcurrencyId() > data.getConcurrencyId()) {
            data.setConcurrencyId(dataFromDb.getConcurrencyId());
        }
    }

    /**
     * Like update, accepts only a result of exactly one inserted row; anything else is logged and
     * thrown.
     */
    public int create(T data){
        synchronized (DaoLock.GLOBAL_LOCK) {
            try {
                int rows = _delegate.create(data);
                if (rows != 1) {
                    Log.d(TAG, data.toString());
                    T stored = queryForSameId(data);
                    Log.d(TAG, stored.toString());
                    throw new DaoRuntimeException("Failed to create in DB " + data);
                }
                return rows;
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    /**
     * The returned wrapper holds this Dao and ORMLite's delete builder; the built statement runs
     * through that wrapper implementation.
     */
    public DeleteBuilder<T, ID> deleteBuilder() {
        return new DeleteBuilderWrapperImpl<T, ID>(this, _delegate.deleteBuilder());
    }

    /**
     * Returns the delegate's deleted-row count without checking it, so an id with no row returns 0
     * rather than failing.
     */
    public int deleteById(ID id){
        synchronized (DaoLock.GLOBAL_LOCK) {
            Log.i(TAG, "Deleting '" + getDataClass().getSimpleName() +"' " + id + " from DB");
            try {
                return _delegate.deleteById(id);
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    public int delete(T data){
        synchronized (DaoLock.GLOBAL_LOCK) {
            Log.i(TAG, "Deleting '" + data + "' from DB");
            try {
                return _delegate.delete(data);
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    /**
     * IDs are deleted in chunks by deleteByChunks, and the returned value is the sum of the
     * per-chunk counts.
     */
    public int deleteIds(Collection<ID> ids){
        synchronized (DaoLock.GLOBAL_LOCK) {
            Log.i(TAG, "Deleting collection of IDs of '" + getDataClass().getSimpleName() + "' from DB");
            try {
                return deleteByChunks(ids, new ChunkHandler<ID>() {
                    @Override
                    public int handle(Collection<ID> chunk) throws SQLException {
                        return _delegate.deleteIds(chunk);
                    }
                });
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    public int delete(Collection<T> datas){
        synchronized (DaoLock.GLOBAL_LOCK) {
            Log.i(TAG, "Deleting collection of '" + getDataClass().getSimpleName() + "' from DB");
            try {
                return deleteByChunks(datas, new ChunkHandler<T>() {
                    @Override
                    public int handle(Collection<T> chunk) throws SQLException {
                        return _delegate.delete(chunk);
                    }
                });
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    /**
     * Feeds source to handler in slices of at most 100 and adds up the returned counts. For 250
     * items the handler gets [0,100), [100,200) and [200,250), three calls in all. An empty source
     * makes no call and returns 0.
     */
    private <ChunkT> int deleteByChunks(Collection<ChunkT> source, ChunkHandler<ChunkT> handler) throws SQLException {
        int rowCount = 0;
        // Copying into a list makes subList available for any Collection, sets included.
        List<ChunkT> dataList = new ArrayList<ChunkT>(source);
        int chunkSize = 100;
        for (int startIndex = 0; startIndex < dataList.size();) {
            int endIndex = Math.min(startIndex + chunkSize, dataList.size());
            rowCount += handler.handle(dataList.subList(startIndex, endIndex));
            // Steps by the full chunk size; the last slice is shorter only because endIndex is
            // clamped to the list size.
            startIndex += chunkSize;
        }
        return rowCount;
    }

    public interface ChunkHandler<ChunkT> {
        int handle(Collection<ChunkT> chunk) throws SQLException;
    }

    /**
     * TableUtils removes every row through the delegate's connection source and keeps the table
     * itself.
     */
    public void clearTable() {
        synchronized (DaoLock.GLOBAL_LOCK) {
            Log.i(TAG, "Deleting all '" + getDataClass().getSimpleName() +"' from DB");
            try {
                TableUtils.clearTable(_delegate.getConnectionSource(), getDataClass());
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    /**
     * The returned CloseableIterator holds a database cursor until it is closed or run to its end;
     * closeLastIterator closes the most recent one.
     */
    public CloseableIterator<T> iterator(){
        return _delegate.iterator();
    }

    public CloseableIterator<T> closeableIterator() {
        return _delegate.closeableIterator();
    }

    public boolean isTableExists(){
        try {
            return _delegate.isTableExists();
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    /**
     * The whole callable runs while holding GLOBAL_LOCK. Because Java monitors are reentrant,
     * calls from inside it to this class's locked methods on the same thread do not block. Every
     * exception is wrapped, including a DaoRuntimeException already thrown inside the callable.
     */
    public <CT> CT callBatchTasks(Callable<CT> callable){
        synchronized (DaoLock.GLOBAL_LOCK) {
            try {
                return _delegate.callBatchTasks(callable);
            } catch (Exception e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    public <FT> ForeignCollection<FT> getEmptyForeignCollection(String fieldName) {
        try {
            return _delegate.getEmptyForeignCollection(fieldName);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public UpdateBuilder<T, ID> updateBuilder() {
        return new UpdateBuilderWrapperImpl<T, ID>(this, _delegate.updateBuilder());
    }

    public int updateId(T data, ID newId) {
        synchronized (DaoLock.GLOBAL_LOCK) {
            try {
                return _delegate.updateId(data, newId);
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    public List<T> query(PreparedQuery<T> preparedQuery) {
        try {
            return _delegate.query(preparedQuery);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public Class<T> getDataClass() {
        return _delegate.getDataClass();
    }

    public List<T> queryForFieldValues(Map<String, Object> fieldValues) {
        try {
            return _delegate.queryForFieldValues(fieldValues);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public long countOf() {
        try {
            return _delegate.countOf();
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    /**
     * Prepares the wrapped ORMLite builder of qb and hands the prepared query to the delegate's
     * countOf.
     */
    public long countOf(QueryBuilder<T, ID> qb) {
        try {
            return _delegate.countOf(qb.getDelegate().prepare());
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    /**
     * Callers that use this object directly get no GLOBAL_LOCK and receive raw SQLException.
     */
    public com.j256.ormlite.dao.Dao<T, ID> getDelegate() {
        return _delegate;
    }

    public int refresh(T data) {
        try {
            return _delegate.refresh(data);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public boolean isUpdatable() {
        return _delegate.isUpdatable();
    }

    public QueryBuilder<T, ID> queryBuilder() {
        return new QueryBuilderWrapperImpl<T, ID>(this, _delegate.queryBuilder());
    }

    public FieldType findForeignFieldType(Class<?> clazz) {
        return _delegate.findForeignFieldType(clazz);
    }

    public List<T> queryForFieldValuesArgs(Map<String, Object> fieldValues) {
        try {
            return _delegate.queryForFieldValuesArgs(fieldValues);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public String objectToString(T data) {
        return _delegate.objectToString(data);
    }

    public boolean objectsEqual(T data1, T data2){
        try {
            return _delegate.objectsEqual(data1, data2);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public ID extractId(T data){
        try {
            return _delegate.extractId(data);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public List<T> queryForMatching(T data) {
        try {
            return _delegate.queryForMatching(data);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public List<T> queryForAll() {
        try {
            return _delegate.queryForAll();
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public List<T> queryForEq(String fieldName, Object value) {
        try {
            return _delegate.queryForEq(fieldName, value);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    /**
     * Behaves like create: the insert must report exactly one row or it is logged and thrown as
     * DaoRuntimeException.
     */
    public int create2(T data) {
        synchronized (DaoLock.GLOBAL_LOCK) {
            try {
                int rows = _delegate.create(data);
                if (rows != 1) {
                    Log.d(TAG, data.toString());
                    T stored = queryForSameId(data);
                    Log.d(TAG, stored.toString());
                    throw new DaoRuntimeException("Failed to create in DB " + data);
                }
                return rows;
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    public void closeLastIterator() {
        try {
            _delegate.closeLastIterator();
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public CloseableIterator<T> iterator(int resultFlags) {
        return _delegate.iterator(resultFlags);
    }

    public CloseableWrappedIterable<T> getWrappedIterable() {
        return _delegate.getWrappedIterable();
    }
}
