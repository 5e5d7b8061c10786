package com.mibetro.common.jcservice;

import android.content.SharedPreferences;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.preferences.AutoLoginPrefsHelper;

/**
 * Represents credentials (login and password) to be used for login to the server
 */
public class Credentials implements MibetroParcelable {
    /**
     * The parcel constructor and writeToParcel depend on this order: username first, then
     * password.
     */
    private final String _username;
    private final String _password;

    public Credentials() {
        this(null, null);
    }

    public Credentials(SharedPreferences sharedPreferences) {
        _username = AutoLoginPrefsHelper.getUsername(sharedPreferences);
        _password = AutoLoginPrefsHelper.getPassword(sharedPreferences);
    }

    /**
     * Reads in the same order writeToParcel writes: username, then password.
     */
    private Credentials(ParcelReader p) {
        _username = p.readString();
        _password = p.readString();
    }

    public Credentials(String userName, String password) {
        _username = userName;
        _password = password;
    }

    /**
     * Returns copy of the given Credentials object with changed password
     * @param credentials Source credentials object
     * @param newPassword New password value
     * @return Copy of the given Credentials object with changed password
     */
    public static Credentials getCopyWithPassword(Credentials credentials, String newPassword) {
        // Copies only the username from the source. The source object keeps its password because
        // its fields are final.
        return new Credentials(credentials.getUsername(), newPassword);
    }

    public String getPassword() {
        return _password;
    }

    public String getUsername() {
        return _username;
    }

    /**
     * Counts as filled when either field is non-empty, so a username alone is enough.
     */
    public boolean isFilled() {
        return !Tools.isEmpty(_username) || !Tools.isEmpty(_password);
    }

    /**
     * The password is left out, so it never appears in string output or logs.
     */
    public String toString() {
        return "Credentials{_username='" + _username + '\'' + '}';
    }


    @Override
    public void writeToParcel(ParcelWriter p) {
        p.writeString(_username);
        p.writeString(_password);
    }
}
