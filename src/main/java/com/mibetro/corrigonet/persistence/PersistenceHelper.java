/*
 * Configures the app's encrypted ORMLite database by giving the common helper the file name,
 * version and entity classes to manage. On construction it deletes any database left under the
 * older unencrypted name. A static field caches the helper obtained from OpenHelperManager. Calls
 * to getHelper and releaseHelper must be paired so that the manager's reference and the cached
 * field stay in step.
 */
package com.mibetro.corrigonet.persistence;

import android.content.Context;

import com.mibetro.common.Log;
import com.mibetro.common.persistence.CommonPersistenceHelper;
import com.mibetro.common.settings.Setting;
import com.mibetro.corrigonet.jcservice.ApplicationState;
import com.mibetro.corrigonet.staticdata.CompanySettings;
import com.mibetro.corrigonet.staticdata.ContactPreferences;
import com.mibetro.corrigonet.staticdata.Currency;
import com.mibetro.corrigonet.staticdata.DocumentExtension;
import com.mibetro.corrigonet.staticdata.EmergencyCategory;
import com.mibetro.corrigonet.staticdata.Priority;
import com.mibetro.corrigonet.staticdata.StaticDataHash;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.corrigonet.staticdata.UiLabel;
import com.mibetro.customerportal.ui.createwo.LastWorkZone;
import com.mibetro.customerportal.ui.notifications.WoNotification;
import com.mibetro.customerportal.workzone.BlackoutDateRange;
import com.mibetro.customerportal.workzone.BusinessHours;
import com.mibetro.customerportal.workzone.WorkZoneSettings;
import com.j256.ormlite.android.apptools.OpenHelperManager;

public class PersistenceHelper extends CommonPersistenceHelper
{
    /**
     * Database version
     */
    private static final int DATABASE_VERSION = 138;
    /**
     * Kept only so the constructor can delete a leftover file under this name.
     */
    private static final String NON_ENCRYPTED_DATABASE_NAME = "com.mibetro.customerportal.db";
    /**
     * Package-private so that MainDbLifecycleHelper can pass the same file name to its base class.
     */
    static final String ENCRYPTED_DATABASE_NAME = "com.mibetro.customerportal.encrypted.db";
    /**
     * Each class here is handed to the common helper as persisted; a new stored entity type has to
     * be added to this array.
     */
    private static final Class[] PERSISTENT_ENTITIES = new Class[] { WoNotification.class, WorkZoneSettings.class,
            BusinessHours.class, BlackoutDateRange.class, LastWorkZone.class, StaticDataHash.class,
            CompanySettings.class, ThemeSettings.class, ContactPreferences.class, Currency.class, DocumentExtension.class,
            UiLabel.class, Priority.class, EmergencyCategory.class, ApplicationState.class, Setting.class };
    private static PersistenceHelper _instance;

    public PersistenceHelper(Context context, String password)
    {
        super(context, ENCRYPTED_DATABASE_NAME, DATABASE_VERSION, password);
        // deleteDatabase returns false when no such file exists, so this runs on every
        // construction and logs only when a file was actually removed.
        deleteNonEncryptedDatabase(context);
    }

    private void deleteNonEncryptedDatabase(Context context)
    {
        if (context.deleteDatabase(NON_ENCRYPTED_DATABASE_NAME))
        {
            Log.d(TAG, "Deleted database " + NON_ENCRYPTED_DATABASE_NAME);
        }

    }


    public static PersistenceHelper getHelper(Context context, String password)
    {
        // Only the first call's context and password take effect; later calls return the cached
        // helper until releaseHelper runs.
        if (_instance == null)
        {
            _instance = OpenHelperManager.getHelper(context, PersistenceHelper.class, password);
        }
        return _instance;
    }

    public static void releaseHelper()
    {
        if (_instance != null)
        {
            OpenHelperManager.releaseHelper();
            // Clearing the field makes the next getHelper obtain a fresh helper from
            // OpenHelperManager.
            _instance = null;
        }
    }

    @Override
    public Class[] getPersistentEntities()
    {
        return PERSISTENT_ENTITIES;
    }
}
