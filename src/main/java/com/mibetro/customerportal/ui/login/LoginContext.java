/*
 * Holds the login state for the portal: the selected company, the login method, the credentials,
 * the single sign-on tokens and a permanent token. It is filled either from shared preferences
 * through AutoLoginPrefsHelper or from a parcel. writeToParcel writes the fields in the same order
 * the ParcelReader constructor reads them. The three AndNormalize setters switch the context to
 * SSO and reset the data of the other methods, and the clear methods drop tokens in nested steps.
 * hasDataForReLogin decides from these fields whether a stored login can be repeated.
 */
package com.mibetro.customerportal.ui.login;

import android.content.SharedPreferences;

import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.Credentials;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.preferences.AutoLoginPrefsHelper;
import com.mibetro.customerportal.ui.tags.lookup.result.TagLookupResult;

public class LoginContext implements MibetroParcelable {

    private String _permanentToken;
    private LoginMethod _loginMethod;
    private String _ssoRefreshToken;
    private String _ssoLoginToken;
    private String _ssoLoginSecretValue;
    private String _ssoLogoutToken;
    private Credentials _credentials;
    private String _companyName;
    private CompanyInfo _companyInfo;
    private TagLookupResult _tagLookupResult;

    /**
     * Loads everything except the tag lookup result from preferences, so that result always starts
     * as null here.
     */
    public LoginContext(SharedPreferences prefs) {
        _companyInfo = AutoLoginPrefsHelper.getCompanyInfo(prefs);
        _companyName = AutoLoginPrefsHelper.getCompanyName(prefs);
        _tagLookupResult = null;

        _loginMethod = AutoLoginPrefsHelper.getLoginMethod(prefs);
        _credentials = AutoLoginPrefsHelper.getCredentials(prefs);
        _ssoLoginToken = AutoLoginPrefsHelper.getSsoLoginToken(prefs);
        _ssoLoginSecretValue = AutoLoginPrefsHelper.getSsoLoginSecretValue(prefs);
        _ssoRefreshToken = AutoLoginPrefsHelper.getSsoRefreshToken(prefs);
        _ssoLogoutToken = AutoLoginPrefsHelper.getSsoLogoutToken(prefs);
        _permanentToken = AutoLoginPrefsHelper.getPermanentToken(prefs);
    }

    /**
     * The read order must match writeToParcel field for field, so a new field has to be added at
     * the same position in both.
     */
    public LoginContext(ParcelReader parcelReader) {
        _companyInfo = parcelReader.readMibetroParcelable();
        _companyName = parcelReader.readString();
        _tagLookupResult = parcelReader.readMibetroParcelable();
        _loginMethod = (LoginMethod) parcelReader.readSerializable();
        _credentials = parcelReader.readMibetroParcelable();
        _ssoLoginToken = parcelReader.readString();
        _ssoLoginSecretValue = parcelReader.readString();
        _ssoRefreshToken = parcelReader.readString();
        _ssoLogoutToken = parcelReader.readString();
        _permanentToken = parcelReader.readString();
    }

    /**
     * Keeps _companyName and _credentials. Because _loginMethod becomes null, hasDataForReLogin
     * returns false until a method is set again.
     */
    public void clearOnError() {
        _companyInfo = null;
        _tagLookupResult = null;

        _loginMethod = null;

        clearSsoFields();
        _permanentToken = null;
    }

    /**
     * Unlike clearSsoLoginFields, this also drops the logout token.
     */
    public void clearSsoFields() {
        clearSsoLoginFields();
        _ssoLogoutToken = null;
    }

    public void clearSsoLoginFields() {
        _ssoLoginToken = null;
        _ssoLoginSecretValue = null;
        _ssoRefreshToken = null;
    }

    public CompanyInfo getCompanyInfo() {
        return _companyInfo;
    }

    public String getCompanyName() {
        return _companyName;
    }

    public Credentials getCredentials() {
        return _credentials;
    }

    public LoginMethod getLoginMethod() {
        return _loginMethod;
    }

    public String getPermanentToken() {
        return _permanentToken;
    }

    public String getSsoLoginSecretValue() {
        return _ssoLoginSecretValue;
    }

    public String getSsoLoginToken() {
        return _ssoLoginToken;
    }

    public String getSsoLogoutToken() {
        return _ssoLogoutToken;
    }

    public String getSsoRefreshToken() {
        return _ssoRefreshToken;
    }

    /**
     * Returns null while no company info is loaded, for example after clearOnError.
     */
    public String getSsoRootUrl() {
        return _companyInfo != null ? _companyInfo.getSsoRootUrl() : null;
    }

    public TagLookupResult getTagLookupResult() {
        return _tagLookupResult;
    }

    /**
     * Requires a company name and a method. For SSO, && binds tighter than ||, so either a login
     * token with a secret value or a refresh token is enough. For example, token "a" with an empty
     * secret and refresh token "r" gives true. UNKNOWN matches no case and returns false.
     */
    public boolean hasDataForReLogin() {
        if (Tools.isEmpty(_companyName) || _loginMethod == null) return false;

        switch (_loginMethod) {
            case SSO:
                return !Tools.isEmpty(_ssoLoginToken) && !Tools.isEmpty(_ssoLoginSecretValue) || !Tools.isEmpty(_ssoRefreshToken);
            case TOKEN:
                return !Tools.isEmpty(_permanentToken);
            case CREDENTIALS:
                // Checks the getter for null before dereferencing _credentials directly.
                return getCredentials() != null && !Tools.isEmpty(_credentials.getUsername()) && !Tools.isEmpty(_credentials.getPassword());
        }

        return false;
    }

    /**
     * companyInfo must not be null, and the company name is always taken from it so the two stay
     * consistent.
     */
    public void setCompanyInfo(CompanyInfo companyInfo) {
        _companyInfo = companyInfo;
        _companyName = companyInfo.getCompanyName();
    }

    public void setCredentials(Credentials newCredentials) {
        _credentials = newCredentials;
    }

    public void setLoginMethod(LoginMethod newLoginMethod) {
        _loginMethod = newLoginMethod;
    }

    /**
     * Fails the assertion when no credentials are set. Otherwise it replaces them with a copy that
     * carries the new password and keeps the rest.
     */
    public void setNewPassword(final String newPassword) {
        Tools.assertTrue("Credentials is null", _credentials != null);
        _credentials = Credentials.getCopyWithPassword(_credentials, newPassword);
    }

    public void setPermanentToken(String permanentToken) {
        _permanentToken = permanentToken;
    }

    /**
     * Keeps only the refresh and logout tokens from a finished SSO login. The login token and
     * secret are cleared, the permanent token is dropped, and credentials become an empty
     * Credentials object.
     */
    public void setSsoLoginResultAndNormalize(String refreshToken, String logoutToken) {
        _loginMethod = LoginMethod.SSO;
        _credentials = new Credentials();
        _ssoLoginToken = null;
        _ssoLoginSecretValue = null;
        _ssoRefreshToken = refreshToken;
        _ssoLogoutToken = logoutToken;
        _permanentToken = null;
    }

    /**
     * Clears the login token along with everything else, so this setter must run before
     * setSsoLoginTokenAndNormalize if both values are needed.
     */
    public void setSsoLoginSecretValueAndNormalize(String secretValue) {
        _loginMethod = LoginMethod.SSO;
        _credentials = new Credentials();
        _ssoLoginToken = null;
        _ssoLoginSecretValue = secretValue;
        _ssoRefreshToken = null;
        _ssoLogoutToken = null;
        _permanentToken = null;
    }

    /**
     * Leaves _ssoLoginSecretValue untouched, which lets a secret set earlier survive. Calling the
     * secret setter first and then this one yields the token and secret pair that
     * hasDataForReLogin accepts for SSO.
     */
    public void setSsoLoginTokenAndNormalize(String loginToken) {
        _loginMethod = LoginMethod.SSO;
        _credentials = new Credentials();
        _ssoLoginToken = loginToken;
        _ssoRefreshToken = null;
        _ssoLogoutToken = null;
        _permanentToken = null;
    }

    public void setTagLookupResult(TagLookupResult tagLookupResult) {
        _tagLookupResult = tagLookupResult;
    }

    /**
     * The field order here defines the parcel layout that the ParcelReader constructor expects.
     */
    @Override
    public void writeToParcel(ParcelWriter parcel) {
        parcel.writeMibetroParcelable(_companyInfo);
        parcel.writeString(_companyName);
        parcel.writeMibetroParcelable(_tagLookupResult);
        parcel.writeSerializable(_loginMethod);
        parcel.writeMibetroParcelable(_credentials);
        parcel.writeString(_ssoLoginToken);
        parcel.writeString(_ssoLoginSecretValue);
        parcel.writeString(_ssoRefreshToken);
        parcel.writeString(_ssoLogoutToken);
        parcel.writeString(_permanentToken);
    }
}
