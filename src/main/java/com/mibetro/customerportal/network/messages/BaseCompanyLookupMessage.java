/*
 * Holds the company settings returned by the GetCompanyInfo web method. Subclasses differ only in
 * how fillRequest identifies the company. handleResponse fills every field in one pass, and the
 * getters only expose the result, so they stay at Java defaults until a response arrives. Defaults
 * passed for absent fields lean permissive for assisted login, credentials login and module
 * enablement, and restrictive for anonymous submission and SSO.
 */
package com.mibetro.customerportal.network.messages;

import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.login.EmailDomains;
import com.mibetro.customerportal.ui.login.LoginMethod;
import com.mibetro.customerportal.ui.login.SsoConfigIssue;

abstract public class BaseCompanyLookupMessage extends BaseJsonMessage {
    private boolean _companyExists;
    private int _companyId;
    private String _companyName;
    private boolean _isAnonymousSubmissionAllowed;
    private boolean _isAssistedLoginAllowed;
    private boolean _isCredentialsLoginAllowed;
    private boolean _isCustomerPortalModuleEnabled;
    private boolean _isSsoLoginAllowed;
    private LoginMethod _preferredLoginMethod;
    private EmailDomains _resetPasswordEmailDomains;
    private String _serverVersion;
    private SsoConfigIssue _ssoConfigIssue;
    private String _ssoRootUrl;

    public boolean companyExists() {
        return _companyExists;
    }

    public int getCompanyId() {
        return _companyId;
    }

    public String getCompanyName() {
        return _companyName;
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

    @Override
    public String getWebMethodName() {
        return "GetCompanyInfo";
    }

    @Override
    public void handleResponse(JsonNodeParser source) {
        super.handleResponse(source);
        // Read without a default, unlike the other flags.
        _companyExists = source.getBoolean("companyExists");
        // Defaults to 0 when the server omits the id, for example for an unknown company.
        _companyId = source.getInteger("companyId", 0);
        _companyName = source.getString("companyName");
        _isAnonymousSubmissionAllowed = source.getBoolean("isAnonymousSubmissionAllowed", false);
        _isAssistedLoginAllowed = source.getBoolean("isAssistedLoginAllowed", true);
        _isCustomerPortalModuleEnabled = source.getBoolean("isCustomerPortalModuleEnabled", true);
        // The server key is isNormalLoginAllowed; it is stored as the credentials-login flag.
        _isCredentialsLoginAllowed = source.getBoolean("isNormalLoginAllowed", true);
        // The server key isSsoAllowed feeds the SSO-login flag, defaulting to false.
        _isSsoLoginAllowed = source.getBoolean("isSsoAllowed", false);
        // Integer.MIN_VALUE is the default passed to fromInt when the field is missing;
        // preferredLoginMethod below follows the same pattern.
        _ssoConfigIssue = SsoConfigIssue.fromInt(source.getInteger("ssoConfigIssue", Integer.MIN_VALUE));
        _ssoRootUrl = source.getString("ssoRootUrl");
        _preferredLoginMethod = LoginMethod.fromInt(source.getInteger("preferredLoginMethod", Integer.MIN_VALUE));
        _serverVersion = source.getString("serverVersion");
        // The raw allowedEmailDomainsList string is wrapped in EmailDomains.
        _resetPasswordEmailDomains = new EmailDomains(source.getString("allowedEmailDomainsList"));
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

    public boolean isSsoLoginAllowed() {
        return _isSsoLoginAllowed;
    }
}
