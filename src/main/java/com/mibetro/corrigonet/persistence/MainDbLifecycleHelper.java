/*
 * Adapts the common database lifecycle base class to the app's encrypted database. Creating a
 * database hands out the shared PersistenceHelper instance, and closing it releases that instance.
 * The base class drives when to open and close, while PersistenceHelper keeps the single cached
 * helper.
 */
package com.mibetro.corrigonet.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibetro.common.persistence.DbLifecycleHelper;

public class MainDbLifecycleHelper extends DbLifecycleHelper<PersistenceHelper>
{
    public MainDbLifecycleHelper(Context context, SharedPreferences preferences)
    {
        super(context, preferences, PersistenceHelper.ENCRYPTED_DATABASE_NAME);
    }

    @Override
    public void closeDbImpl(PersistenceHelper persistenceHelper)
    {
        PersistenceHelper.releaseHelper();
    }

    @Override
    public PersistenceHelper createDbImpl(Context context, String password)
    {
        // Returns the shared instance; password only matters on the first call.
        return PersistenceHelper.getHelper(context, password);
    }
}
