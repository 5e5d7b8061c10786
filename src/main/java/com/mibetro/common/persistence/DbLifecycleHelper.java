/*
 * Manages an encrypted SQLCipher database file whose password is kept in SharedPreferences.
 * openOrCreateDb reads that password; if none is stored, it deletes the file and stores a newly
 * generated one. It then has the subclass build a helper through createDbImpl and opens it for
 * writing. If opening throws SQLiteException, the file and password are deleted and one retry is
 * made with a fresh password; a second failure throws. The helper is kept in _persistenceHelper,
 * which deleteDatabase closes through closeDbImpl and clears.
 */
package com.mibetro.common.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;

import java.security.SecureRandom;
import java.util.Random;

import net.sqlcipher.database.SQLiteException;

/** Helper class for DB lifecycle: loading, creation, destruction */
public abstract class DbLifecycleHelper<PH extends CommonPersistenceHelper> {
    private final String TAG = Tools.getDebugLogTag(this);
    private final Context _appContext;
    private final SharedPreferences _passwordSharedPreferences;
    private final String _dbFileName;

    /**
     * Null until openOrCreateDb succeeds, and null again after deleteDatabase; both getters read
     * this field.
     */
    private PH _persistenceHelper;

    private static final String DATABASE_PASSWORD_KEY = "databasePassword";

    public DbLifecycleHelper(Context appContext, SharedPreferences passwordSharedPreferences, String dbFileName) {
        if (appContext == null) {
            throw new IllegalArgumentException("appContext is null");
        }
        if (passwordSharedPreferences == null) {
            throw new IllegalArgumentException("passwordSharedPreferences is null");
        }
        if (dbFileName == null) {
            throw new IllegalArgumentException("dbFileName is null");
        }

        // Keeping the application context means the helper does not hold on to a shorter-lived
        // context such as an Activity.
        _appContext = appContext.getApplicationContext();
        _passwordSharedPreferences = passwordSharedPreferences;
        _dbFileName = dbFileName;
    }

    /**
     * Closes the open helper before deleting the file. It also removes the stored password, so the
     * next open generates a new one instead of reusing the old one for a new file.
     */
    private void deleteDatabase() {
        if (_persistenceHelper != null) {
            // Close database
            closeDbImpl(_persistenceHelper);
            _persistenceHelper = null;
        }
        Log.i(TAG, "Deleting DB '" + _dbFileName + "'");
        _appContext.deleteDatabase(_dbFileName);
        _passwordSharedPreferences.edit().remove(DATABASE_PASSWORD_KEY).apply();
    }

    private PH openOrCreateDb(boolean recreateIfFail) {
        // Read password from shared preferences
        String password = _passwordSharedPreferences.getString(DATABASE_PASSWORD_KEY, null);
        // A missing key returns null and counts as empty here. In that case any existing file can
        // no longer be decrypted, so it is deleted before a new password is created.
        if (Tools.isEmpty(password)) {
            deleteDatabase();
            // Generate a new password
            password = createRandomDatabasePassword();
            // Save password to shared preferences
            _passwordSharedPreferences.edit().putString(DATABASE_PASSWORD_KEY, password).apply();
        }
        _persistenceHelper = createDbImpl(_appContext, password);
        // Instantiate DB by requesting writable database from it
        try {
            _persistenceHelper.getWritableDatabase(password);
            return _persistenceHelper;
        }
        catch (SQLiteException e) {
            Log.d(TAG, "Failed to open encrypted DB '" + _dbFileName + "' with password '" + Tools.hashForLog(password) +"'. Re-created encrypted database.");
            // The retry passes false, so it happens at most once; because deleteDatabase removed
            // the password, the retry generates and stores a fresh one.
            if (recreateIfFail) {
                deleteDatabase();
                //Initialize again
                return openOrCreateDb(false);
            }
            else {
                Log.e(TAG, "Re-creation of the DB '" + _dbFileName + "' has failed ", e);
                throw new RuntimeException(e);
            }
        }
    }

    private final static int DATABASE_PASSWORD_LENGTH = 32;
    private final static char DATABASE_PASSWORD_CHAR_SET [] = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~".toCharArray();

    /**
     * Builds each of the 32 characters by picking an index into DATABASE_PASSWORD_CHAR_SET with
     * SecureRandom.nextInt.
     */
    private static String createRandomDatabasePassword() {
        char result [] = new char[DATABASE_PASSWORD_LENGTH];
        Random random = new SecureRandom();
        for (int i = 0; i < DATABASE_PASSWORD_LENGTH; i++) {
            result[i] = DATABASE_PASSWORD_CHAR_SET[random.nextInt(DATABASE_PASSWORD_CHAR_SET.length)];
        }
        return new String(result);
    }

    public abstract PH createDbImpl(Context appContext, String password);

    public abstract void closeDbImpl(PH persistenceHelper);

    /**
     * Opens the database with the password kept in preferences, creating a new password and database if needed
     *
     * @return Persistence helper instance or throws an exception
     */
    public final PH openOrCreateDb() {
        return openOrCreateDb(true);
    }

    /**
     * Deletes the file and password, then opens again, so the database comes back empty with a new
     * password.
     */
    public final void resetDatabase() {
        Log.i(TAG, "Database '" + _dbFileName + "' reset is started...");
        deleteDatabase();
        openOrCreateDb();
        Log.i(TAG, "Database '" + _dbFileName + "' reset is finished...");
    }

    /**
     * Returns null before a successful open or after a delete; getPersistenceHelperSafe throws
     * IllegalStateException in those cases instead.
     */
    public final PH getPersistenceHelperUnsafe() {
        return _persistenceHelper;
    }

    public final PH getPersistenceHelperSafe() {
        if (_persistenceHelper == null) {
            throw new IllegalStateException("_persistenceHelper in getPersistenceHelperSafe");
        }
        return _persistenceHelper;
    }
}
