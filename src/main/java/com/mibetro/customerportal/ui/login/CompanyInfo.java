/*
 * Snapshot of a company's login configuration, built from a company lookup message, from saved
 * auto-login preferences or from a parcel. All three constructors fill the same twelve final
 * fields. Derived answers, such as the default login method and whether a given method is
 * supported, combine the stored flags with whether the stored server version supports SSO. So the
 * SSO settings only take effect when _serverVersion is non-empty and parses to a version that
 * ServerVersionHelper accepts for SSO.
 */
package com.mibetro.customerportal.ui.login;

import android.content.SharedPreferences;

import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.ServerVersion;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.preferences.AutoLoginPrefsHelper;
import com.mibetro.customerportal.network.messages.BaseCompanyLookupMessage;

public class CompanyInfo implements MibetroParcelable {
    private final int _companyId;
    private final String _companyName;
    private final boolean _isCustomerPortalModuleEnabled;
    private final boolean _isAnonymousSubmissionAllowed;
    private final boolean _isAssistedLoginAllowed;
    private final boolean _isCredentialsLoginAllowed;
    private final boolean _isSsoLoginAllowed;
    private final SsoConfigIssue _ssoConfigIssue;
    private final String _ssoRootUrl;
    private final LoginMethod _preferredLoginMethod;
    private final String _serverVersion;
    private final EmailDomains _resetPasswordEmailDomains;

    public CompanyInfo(final BaseCompanyLookupMessage jcCompanyServerMessage) {
        _companyId = jcCompanyServerMessage.getCompanyId();
        _companyName = jcCompanyServerMessage.getCompanyName();
        _isCustomerPortalModuleEnabled = jcCompanyServerMessage.isCustomerPortalModuleEnabled();
        _isAnonymousSubmissionAllowed = jcCompanyServerMessage.isAnonymousSubmissionAllowed();
        _isAssistedLoginAllowed = jcCompanyServerMessage.isAssistedLoginAllowed();
        _isCredentialsLoginAllowed = jcCompanyServerMessage.isCredentialsLoginAllowed();
        _isSsoLoginAllowed = jcCompanyServerMessage.isSsoLoginAllowed();
        _ssoConfigIssue = jcCompanyServerMessage.getSsoConfigIssue();
        _ssoRootUrl = jcCompanyServerMessage.getSsoRootUrl();
        _preferredLoginMethod = jcCompanyServerMessage.getPreferredLoginMethod();
        _serverVersion = jcCompanyServerMessage.getServerVersion();
        _resetPasswordEmailDomains = jcCompanyServerMessage.getResetPasswordEmailDomains();
    }

    public CompanyInfo(final SharedPreferences preferencesHelper) {
        _companyId = AutoLoginPrefsHelper.getCompanyId(preferencesHelper);
        _companyName = AutoLoginPrefsHelper.getCompanyInfoName(preferencesHelper);
        _isCustomerPortalModuleEnabled = AutoLoginPrefsHelper.isCustomerPortalModuleEnabled(preferencesHelper);
        _isAnonymousSubmissionAllowed = AutoLoginPrefsHelper.isAnonymousSubmissionAllowed(preferencesHelper);
        _isAssistedLoginAllowed = AutoLoginPrefsHelper.isAssistedLoginAllowed(preferencesHelper);
        _isCredentialsLoginAllowed = AutoLoginPrefsHelper.isCredentialsLoginAllowed(preferencesHelper);
        _isSsoLoginAllowed = AutoLoginPrefsHelper.isSsoLoginAllowed(preferencesHelper);
        _ssoConfigIssue = AutoLoginPrefsHelper.getSsoConfigIssueId(preferencesHelper);
        _ssoRootUrl = AutoLoginPrefsHelper.getSsoRootUrl(preferencesHelper);
        _preferredLoginMethod = AutoLoginPrefsHelper.getPreferredLoginMethodId(preferencesHelper);
        _serverVersion = AutoLoginPrefsHelper.getServerVersion(preferencesHelper);
        // Preferences keep the domains as one string, so the list is rebuilt here by splitting it;
        // the message constructor receives a ready EmailDomains instead.
        _resetPasswordEmailDomains = new EmailDomains(AutoLoginPrefsHelper.getResetPasswordEmailDomains(preferencesHelper));
    }

    /**
     * Must read in exactly the order writeToParcel writes. The two enums travel as Serializable
     * and are cast back, and EmailDomains is read as a nested MibetroParcelable.
     */
    private CompanyInfo(final ParcelReader in) {
        _companyId = in.readInt();
        _companyName = in.readString();
        _isCustomerPortalModuleEnabled = in.readBool();
        _isAnonymousSubmissionAllowed = in.readBool();
        _isAssistedLoginAllowed = in.readBool();
        _isCredentialsLoginAllowed = in.readBool();
        _isSsoLoginAllowed = in.readBool();
        _ssoConfigIssue = (SsoConfigIssue) in.readSerializable();
        _ssoRootUrl = in.readString();
        _preferredLoginMethod = (LoginMethod) in.readSerializable();
        _serverVersion = in.readString();
        _resetPasswordEmailDomains = in.readMibetroParcelable();
    }

    @Override
    public void writeToParcel(final ParcelWriter out) {
        out.writeInt(_companyId);
        out.writeString(_companyName);
        out.writeBool(_isCustomerPortalModuleEnabled);
        out.writeBool(_isAnonymousSubmissionAllowed);
        out.writeBool(_isAssistedLoginAllowed);
        out.writeBool(_isCredentialsLoginAllowed);
        out.writeBool(_isSsoLoginAllowed);
        out.writeSerializable(_ssoConfigIssue);
        out.writeString(_ssoRootUrl);
        out.writeSerializable(_preferredLoginMethod);
        out.writeString(_serverVersion);
        out.writeMibetroParcelable(_resetPasswordEmailDomains);
    }

    public int getCompanyId() {
        return _companyId;
    }

    public String getCompanyName() {
        return _companyName;
    }

    /**
     * If the server version supports SSO, the company's preferred method is returned as is,
     * whichever method it names. Otherwise the result is TOKEN when assisted login is allowed,
     * else CREDENTIALS. Example: an empty server version with assisted login allowed gives TOKEN,
     * and with it not allowed gives CREDENTIALS.
     */
    public LoginMethod getDefaultLoginMethod() {
        if (isSsoLoginSupportedByServer()) {
            return _preferredLoginMethod;
        } else if (isAssistedLoginAllowed()) {
            return LoginMethod.TOKEN;
        }
        return LoginMethod.CREDENTIALS;
    }

    public LoginMethod getPreferredLoginMethod() {
        return _preferredLoginMethod;
    }

    public EmailDomains getResetPasswordEmailDomains() {
        return _resetPasswordEmailDomains;
    }

    public String getServerVersion() {
        return _serverVersion;
    }

    public SsoConfigIssue getSsoConfigIssue() {
        return _ssoConfigIssue;
    }

    public String getSsoRootUrl() {
        return _ssoRootUrl;
    }

    public boolean isAnonymousSubmissionAllowed() {
        return _isAnonymousSubmissionAllowed;
    }

    public boolean isAssistedLoginAllowed() {
        return _isAssistedLoginAllowed;
    }

    public boolean isCredentialsLoginAllowed() {
        return _isCredentialsLoginAllowed;
    }

    public boolean isCustomerPortalModuleEnabled() {
        return _isCustomerPortalModuleEnabled;
    }

    /**
     * Credentials count as supported on any server without SSO support, and on SSO-capable servers
     * only when the company allows them. For example, an empty server version with
     * _isCredentialsLoginAllowed false still returns true. A constant not listed here falls
     * through to false, and a null argument makes the switch throw NullPointerException.
     */
    public boolean isLoginMethodSupported(final LoginMethod loginMethod) {
        switch (loginMethod) {
            case TOKEN:
                return isAssistedLoginAllowed();
            case CREDENTIALS:
                return !isSsoLoginSupportedByServer() || _isCredentialsLoginAllowed;
            case SSO:
                return isSsoLoginEnabled();
        }
        return false;
    }

    public boolean isSsoLoginAllowed() {
        return _isSsoLoginAllowed;
    }

    /**
     * An empty version means no SSO support without any parsing; otherwise the safely parsed
     * version is checked by ServerVersionHelper.
     */
    private boolean isSsoLoginSupportedByServer() {
        return !Tools.isEmpty(_serverVersion) && ServerVersionHelper.isSsoLoginSupported(ServerVersion.parseServerVersionSafe(_serverVersion));
    }

    /**
     * SSO is usable only when the server version supports it and the company allows it; either
     * alone gives false.
     */
    public boolean isSsoLoginEnabled() {
        return isSsoLoginSupportedByServer() && _isSsoLoginAllowed;
    }
}
