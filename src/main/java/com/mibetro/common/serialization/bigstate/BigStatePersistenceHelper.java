/*
 * Opens the encrypted big-state database through the shared persistence base class, passing its
 * name, schema version and password, and reports BigStateDbRecord as the only entity class it
 * manages.
 */
package com.mibetro.common.serialization.bigstate;

import android.content.Context;

import com.mibetro.common.persistence.CommonPersistenceHelper;

public class BigStatePersistenceHelper extends CommonPersistenceHelper
{
    static final String ENCRYPTED_DATABASE_NAME = "com.mibetro.bigstate.encrypted" + ".db";

    private static final int DATABASE_VERSION = 2;

    private static final Class[] PERSISTENT_ENTITIES = new Class[]{BigStateDbRecord.class};


    public BigStatePersistenceHelper(Context context, String password)
    {
        super(context, ENCRYPTED_DATABASE_NAME, DATABASE_VERSION, password);
    }

    @Override
    public Class[] getPersistentEntities()
    {
        return PERSISTENT_ENTITIES;
    }
}
