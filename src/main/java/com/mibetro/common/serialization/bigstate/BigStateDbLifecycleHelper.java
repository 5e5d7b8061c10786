/*
 * Binds the generic database lifecycle helper to the big-state database: it passes the encrypted
 * database name to the base class, builds a BigStatePersistenceHelper from the given password, and
 * closes that helper when asked.
 */
package com.mibetro.common.serialization.bigstate;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibetro.common.persistence.DbLifecycleHelper;

public class BigStateDbLifecycleHelper extends DbLifecycleHelper<BigStatePersistenceHelper>
{
    public BigStateDbLifecycleHelper(Context context, SharedPreferences sharedPreferences)
    {
        super(context, sharedPreferences, BigStatePersistenceHelper.ENCRYPTED_DATABASE_NAME);
    }

    @Override
    public void closeDbImpl(BigStatePersistenceHelper persistenceHelper)
    {
        persistenceHelper.close();
    }

    @Override
    public BigStatePersistenceHelper createDbImpl(Context context, String password)
    {
        return new BigStatePersistenceHelper(context, password);
    }
}
