/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteException (present up to
 * sqlcipher 4.5.3). Thrown by the SQLiteOpenHelper stand-in when the database cannot be opened.
 */
package net.sqlcipher.database;

public class SQLiteException extends android.database.SQLException {
    public SQLiteException(String error) {
        super(error);
    }

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }
}
