/*
 * Checks that the main database opened through MainDbLifecycleHelper stores a generated password
 * in the given preferences, keeps DAO rows after the helper is released and reopened, gets an
 * empty database under a new password on reset, and recreates its tables when the stored schema
 * version differs. Each test opens the helper, works through the Setting DAO and releases the
 * shared helper; tearDown releases it again so no open helper carries into the next test.
 */
package com.mibetro.corrigonet.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.mibetro.common.persistence.Dao;
import com.mibetro.common.settings.Setting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Issue 6: the main database opens through the stand-in SQLCipher helper and keeps DAO rows across reopening. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainDatabaseRoundTripTest {
    private final Context _context = RuntimeEnvironment.getApplication();
    /**
     * The generated database password is read from these preferences under the key
     * databasePassword, to compare it across reopening and reset.
     */
    private final SharedPreferences _prefs = _context.getSharedPreferences("dbPassword", 0);

    @After
    public void tearDown() {
        PersistenceHelper.releaseHelper();
    }

    private Dao<Setting, String> settings(PersistenceHelper db) {
        return db.getDaoWrapper(Setting.class);
    }

    @Test
    public void rowsSurviveCloseAndReopenWithTheStoredPassword() {
        PersistenceHelper db = new MainDbLifecycleHelper(_context, _prefs).openOrCreateDb();
        String password = _prefs.getString("databasePassword", null);
        // The first open creates a 32-character password and the encrypted database file.
        assertEquals(32, password.length());
        assertTrue(_context.getDatabasePath(PersistenceHelper.ENCRYPTED_DATABASE_NAME).exists());

        // Writing the same id twice through createOrUpdate replaces the row instead of adding one,
        // so the count is one and the later value {2} is what must come back after reopening.
        settings(db).createOrUpdate(new Setting("lastTab", new byte[] {1}));
        settings(db).createOrUpdate(new Setting("lastTab", new byte[] {2}));
        assertEquals(1, settings(db).countOf());
        // Releasing the helper makes the next openOrCreateDb open the file again with the password
        // kept in preferences.
        PersistenceHelper.releaseHelper();

        PersistenceHelper reopened = new MainDbLifecycleHelper(_context, _prefs).openOrCreateDb();
        assertEquals(password, _prefs.getString("databasePassword", null));
        assertArrayEquals(new byte[] {2}, settings(reopened).queryForId("lastTab").getValue());
    }

    @Test
    public void resetGivesAnEmptyDatabaseUnderANewPassword() {
        MainDbLifecycleHelper lifecycle = new MainDbLifecycleHelper(_context, _prefs);
        settings(lifecycle.openOrCreateDb()).create(new Setting("k", new byte[] {7}));
        String oldPassword = _prefs.getString("databasePassword", null);

        lifecycle.resetDatabase();

        assertNotEquals(oldPassword, _prefs.getString("databasePassword", null));
        // The row k written before the reset is absent from the helper that follows it.
        assertNull(settings(lifecycle.getPersistenceHelperSafe()).queryForId("k"));
    }

    @Test
    public void openingAnOlderVersionRecreatesEveryTable() {
        PersistenceHelper db = new MainDbLifecycleHelper(_context, _prefs).openOrCreateDb();
        settings(db).create(new Setting("k", new byte[] {7}));
        // Setting user_version by hand makes the reopen find a schema version other than its own;
        // the assertions show this marks the helper as both upgraded and created, with every table
        // empty.
        db.getWritableDatabase(null).execSQL("PRAGMA user_version = 137", new Object[0]);
        PersistenceHelper.releaseHelper();

        PersistenceHelper upgraded = new MainDbLifecycleHelper(_context, _prefs).openOrCreateDb();

        assertTrue(upgraded.isUpgraded() && upgraded.isCreated());
        assertEquals(0, settings(upgraded).countOf());
    }
}
