/*
 * Implements BigStateStorage on the encrypted big-state database, one BigStateDbRecord per key.
 * Each call fetches the DAO from the lifecycle helper, and each query or update runs under one
 * lock so reads, writes, deletes and clean-up in this instance do not interleave. saveState
 * compresses larger payloads and loadState returns the decompressed bytes, so callers see only the
 * original data.
 */
package com.mibetro.common.serialization.bigstate;

import com.mibetro.common.Log;
import com.mibetro.common.persistence.Dao;
import com.mibetro.common.persistence.DeleteBuilder;

import java.util.Arrays;

public final class DbBigStateStorage implements BigStateStorage
{
    private static final String TAG = DbBigStateStorage.class.getSimpleName();
    /**
     * Payloads strictly larger than this are gzipped: 200 bytes are stored raw, 201 bytes
     * compressed.
     */
    private static final int COMPRESS_THRESHOLD = 200; // bytes

    /**
     * Clean-up does nothing until the table holds at least this many rows; with two rows, even
     * keys outside preserveKeys remain.
     */
    private static final int CLEAN_UP_RECORDS_THRESHOLD = 3;

    private final BigStateDbLifecycleHelper _dbLifecycleHelper;
    private final Object _lock = new Object();

    public DbBigStateStorage(BigStateDbLifecycleHelper dbLifecycleHelper)
    {
        if (dbLifecycleHelper == null)
        {
            throw new IllegalArgumentException("dbLifecycleHelper is null");
        }

        _dbLifecycleHelper = dbLifecycleHelper;
    }

    private Dao<BigStateDbRecord, String> getDao()
    {
        return ((BigStatePersistenceHelper) _dbLifecycleHelper.getPersistenceHelperSafe())
                .getDaoWrapper(BigStateDbRecord.class);
    }


    /**
     * An empty preserveKeys clears the whole table; otherwise one delete removes every row whose
     * key is not listed, so rows a, b, c with preserveKeys {b} lose a and c.
     */
    @Override
    public void cleanUp(String[] preserveKeys)
    {
        if (preserveKeys == null)
        {
            throw new IllegalArgumentException("preserveKeys is null");
        }
        // The DAO is fetched before taking the lock; only the count and the deletes are guarded.
        Dao<BigStateDbRecord, String> dao = getDao();
        synchronized (_lock)
        {
            long totalCount = dao.countOf();
            if (totalCount >= CLEAN_UP_RECORDS_THRESHOLD)
            {
                Log.d(TAG, "cleaning big state (count = " + totalCount + ") preserving keys (len = " + preserveKeys.length +
                        "): " + Arrays.toString(preserveKeys));
                String resultCleaning;
                if (preserveKeys.length == 0)
                {
                    dao.clearTable();
                    resultCleaning = "deleted all during big state clean up";
                }
                else
                {
                    DeleteBuilder<BigStateDbRecord, String> deleteBuilder = dao.deleteBuilder();
                    deleteBuilder.where().notIn(BigStateDbRecord.KEY_FIELD, (Object[]) preserveKeys);
                    int delCount = deleteBuilder.delete();
                    resultCleaning = "deleted during big state clean up " + delCount;
                }
                Log.d(TAG, resultCleaning);
            }
            else
            {
                Log.d(TAG, "Skip cleaning big state (count = " + totalCount + ")");
            }
        }
    }

    @Override
    public byte[] loadState(String key)
    {
        if (key == null)
        {
            throw new IllegalArgumentException("key is null");
        }

        BigStateDbRecord rec;
        synchronized (_lock)
        {
            rec = getDao().queryForId(key);
        }
        if (rec == null)
        {
            Log.w(TAG, "Failed to find a stored big state for the key '" + key + "'");
            // A missing key yields null rather than an exception; BigStorageLazyBundleParcelable
            // turns that null into an IllegalStateException.
            return null;
        }
        Log.d(TAG, "loading big state of size " + rec.getFullSize() + " for key '" +
                key + "' zip = " + rec.isZipped());
        // Decompression runs after the lock is released; a corrupt zipped row throws
        // IllegalStateException here.
        return rec.getRealValue();
    }

    @Override
    public void removeState(String key)
    {
        if (key == null)
        {
            throw new IllegalArgumentException("key is null");
        }
        Log.d(TAG, "removing big state for key '" + key + "'");

        synchronized (_lock)
        {
            getDao().deleteById(key);
        }
    }

    @Override
    public void saveState(String key, byte[] data)
    {
        if (key == null)
        {
            throw new IllegalArgumentException("key is null");
        }

        if (data == null)
        {
            throw new IllegalArgumentException("data is null");
        }

        boolean isZip = data.length > COMPRESS_THRESHOLD;
        Log.d(TAG, "saving big state of size " + data.length + " for key '" + key
                + "' zip = " + isZip);
        synchronized (_lock)
        {
            // createOrUpdate replaces any existing row with this key, so saving twice keeps only
            // the latest data.
            BigStateDbRecord bigStateDbRecord = BigStateDbRecord.create(key, data, isZip);
            if (isZip)
            {
                Log.d(TAG, "Full size = " + data.length + " zipped = " + bigStateDbRecord.getStoredValue().length);
            }
            getDao().createOrUpdate(bigStateDbRecord);
        }
    }
}
