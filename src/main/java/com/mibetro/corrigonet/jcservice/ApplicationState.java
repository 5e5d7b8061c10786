/*
 * Holds the persisted application settings as one ORMLite table row: locale names and ids for the
 * app, en-US, the server instance and the user, plus the server base URL, API-support and login
 * flags and a UserData object. ApplicationStateManager saves it by clearing the table and then
 * writing one object, and reads back the first row, so after a save the table holds just that row.
 * Every field maps to a plain column except the user data, which is stored as a serialized value.
 */
package com.mibetro.corrigonet.jcservice;

import com.mibetro.customerportal.network.UserData;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class ApplicationState implements Serializable {

    /**
     * Column name of the generated key, kept in one constant so the annotation below and any code
     * that names the column use the same string.
     */
    public static final String LOCAL_ID_FIELD = "localId";

    /**
     * ORMLite assigns this id when the row is inserted, so a newly built object holds 0 until it
     * has been saved.
     */
    @DatabaseField(columnName = LOCAL_ID_FIELD, generatedId = true)
    private int _localId;

    @DatabaseField
    private String _appLanguageLocaleName;

    @DatabaseField
    private String _appFormatLocaleName;

    @DatabaseField
    private String _enUsLanguageLocaleName;

    @DatabaseField
    private boolean _isAppLanguageLocaleInUse;

    @DatabaseField
    private String _enUsFormatLocaleName;

    /**
     * Unset int columns read back as 0 and unset String columns as null, so an id of 0 with a null
     * name means the value was never stored.
     */
    @DatabaseField
    private int _instanceLanguageLocaleId;

    @DatabaseField
    private String _instanceLanguageLocaleName;

    @DatabaseField
    private String _serverBaseUrl;

    @DatabaseField
    private boolean _isNewApiSupported;

    /**
     * Stored through Java serialization into one column, so UserData and every object it holds
     * must be Serializable, and changes to those classes can leave stored rows unreadable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private UserData _userData; // can be null

    @DatabaseField
    private boolean _isLoggedIn;

    @DatabaseField
    private int _userLanguageLocaleId;

    @DatabaseField
    private String _userLanguageLocaleName;

    @DatabaseField
    private int _userFormatLocaleId;

    @DatabaseField
    private String _userFormatLocaleName;

    /**
     * All accessors below read or assign a field directly with no validation, so null names and
     * URLs pass through unchanged and nothing is written to the database until the object is
     * saved.
     */
    public String getAppFormatLocaleName() {
        return _appFormatLocaleName;
    }

    public String getAppLanguageLocaleName() {
        return _appLanguageLocaleName;
    }

    public String getEnUsFormatLocaleName() {
        return _enUsFormatLocaleName;
    }

    public String getEnUsLanguageLocaleName() {
        return _enUsLanguageLocaleName;
    }

    public int getInstanceLanguageLocaleId() {
        return _instanceLanguageLocaleId;
    }

    public String getInstanceLanguageLocaleName() {
        return _instanceLanguageLocaleName;
    }

    public String getServerBaseUrl() {
        return _serverBaseUrl;
    }

    public UserData getUserData() {
        return _userData;
    }

    public int getUserFormatLocaleId() {
        return _userFormatLocaleId;
    }

    public String getUserFormatLocaleName() {
        return _userFormatLocaleName;
    }

    public int getUserLanguageLocaleId() {
        return _userLanguageLocaleId;
    }

    public String getUserLanguageLocaleName() {
        return _userLanguageLocaleName;
    }

    public boolean isAppLanguageLocaleInUse() {
        return _isAppLanguageLocaleInUse;
    }

    public boolean isLoggedIn() {
        return _isLoggedIn;
    }

    public boolean isNewApiSupported() {
        return _isNewApiSupported;
    }

    public void setAppFormatLocaleName(String appFormatLocaleName) {
        _appFormatLocaleName = appFormatLocaleName;
    }

    public void setAppLanguageLocaleInUse(boolean isAppLanguageLocaleInUse) {
        _isAppLanguageLocaleInUse = isAppLanguageLocaleInUse;
    }

    public void setAppLanguageLocaleName(String appLanguageLocaleName) {
        _appLanguageLocaleName = appLanguageLocaleName;
    }

    public void setEnUsFormatLocaleName(String enUsFormatLocaleName) {
        _enUsFormatLocaleName = enUsFormatLocaleName;
    }

    public void setEnUsLanguageLocaleName(String enUsLanguageLocaleName) {
        _enUsLanguageLocaleName = enUsLanguageLocaleName;
    }

    public void setInstanceLanguageLocaleId(int instanceLanguageLocaleId) {
        _instanceLanguageLocaleId = instanceLanguageLocaleId;
    }

    public void setInstanceLanguageLocaleName(String instanceLanguageLocaleName) {
        _instanceLanguageLocaleName = instanceLanguageLocaleName;
    }

    public void setLoggedIn(boolean isLoggedIn) {
        _isLoggedIn = isLoggedIn;
    }

    public void setNewApiSupported(boolean isNewApiSupported) {
        _isNewApiSupported = isNewApiSupported;
    }

    public void setServerBaseUrl(String serverBaseUrl) {
        _serverBaseUrl = serverBaseUrl;
    }

    public void setUserData(UserData userData) {
        _userData = userData;
    }

    public void setUserFormatLocaleId(int userFormatLocaleId) {
        _userFormatLocaleId = userFormatLocaleId;
    }

    public void setUserFormatLocaleName(String userFormatLocaleName) {
        _userFormatLocaleName = userFormatLocaleName;
    }

    public void setUserLanguageLocaleId(int userLanguageLocaleId) {
        _userLanguageLocaleId = userLanguageLocaleId;
    }

    public void setUserLanguageLocaleName(String userLanguageLocaleName) {
        _userLanguageLocaleName = userLanguageLocaleName;
    }
}
