/*
 * Stores and reads auto-login state in SharedPreferences: company info, saved credentials, the
 * chosen login method, SSO tokens and a permanent token, each under its own key. Reads go through
 * getLoginContext, which first brings the stored keys up to the current scheme version and then
 * builds a LoginContext from the prefs. Writes go through setLoginContext, which stages every
 * field on a caller-supplied editor without applying it. Company info and credentials each have a
 * marker key, so a missing record can be told apart from one with empty values. Migration rewrites
 * the two older keys into their current names.
 */
package com.mibetro.corrigonet.preferences;

import android.content.SharedPreferences;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.Credentials;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.ui.login.CompanyInfo;
import com.mibetro.customerportal.ui.login.LoginContext;
import com.mibetro.customerportal.ui.login.LoginMethod;
import com.mibetro.customerportal.ui.login.SsoConfigIssue;

public final class AutoLoginPrefsHelper
{
    /**
     * The tag borrows LoginContext's simple name, so these log lines appear under that tag.
     */
    private final static String TAG = LoginContext.class.getSimpleName();

    /**
     * Holds the stored scheme number; an absent key reads as 0, which migration treats as the
     * oldest scheme.
     */
    private static final String PREF_SCHEME_VERSION_KEY = "prefSchemeVersion";
    /**
     * Current scheme of the stored auto-login credentials
     */
    private static final int PREF_SCHEME_VERSION = 1;


    private static final String COMPANY_NAME_KEY = "companyName";
    private static final String LOGIN_METHOD_KEY = "loginMethod";
    private static final String SSO_LOGIN_TOKEN_KEY = "ssoLoginToken";
    private static final String SSO_LOGIN_SECRET_VALUE_KEY = "ssoLoginSecretValue";
    private static final String SSO_REFRESH_TOKEN_KEY = "ssoRefreshToken";
    private static final String SSO_LOGOUT_TOKEN_KEY = "ssoLogoutToken";
    /**
     * Only the presence of this key is checked by getCredentials; its boolean value is never read.
     */
    private static final String CREDENTIALS_EXISTS_KEY = "credentials";
    private static final String CREDENTIALS_USERNAME_KEY = "username";
    private static final String CREDENTIALS_PASSWORD_KEY = "password";
    private static final String PERMANENT_TOKEN_KEY = "permanentToken";

    /**
     * Marker checked by getCompanyInfo through contains(); removeCompanyInfo deletes it along with
     * the other company info keys.
     */
    private static final String COMPANY_INFO_EXISTS_KEY = "companyInfoExists";
    private static final String COMPANY_INFO_ID_KEY = "companyId";
    private static final String COMPANY_INFO_COMPANY_NAME_KEY = "companyInfoName";
    private static final String COMPANY_INFO_SSO_CONFIG_ISSUE_KEY = "ssoConfigIssue";
    private static final String COMPANY_INFO_PREFERRED_LOGIN_METHOD_KEY = "preferredLoginMethod";

    private static final String COMPANY_INFO_SERVER_VERSION_KEY = "serverVersion";
    /**
     * CP enabled flag inside companyInfo
     */
    private static final String COMPANY_INFO_IS_CP_ENABLED_KEY = "isCpEnabled";
    private static final String COMPANY_INFO_IS_ANON_SUBMISSION_ALLOWED_KEY = "isAnonSubmissionAllowed";
    private static final String COMPANY_INFO_IS_CREDENTIALS_LOGIN_ALLOWED_KEY = "isCredentialsLoginAllowed";
    private static final String COMPANY_INFO_IS_SSO_LOGIN_ALLOWED_KEY = "isSsoLoginAllowed";
    private static final String COMPANY_INFO_IS_ASSISTED_LOGIN_ALLOWED_KEY = "isAssistedLoginAllowed";
    private static final String COMPANY_INFO_SSO_ROOT_URL_KEY = "ssoRootUrl";
    private static final String COMPANY_INFO_RESET_PASSWORD_EMAIL_DOMAINS_KEY = "resetPasswordEmailDomains";

    // ---- Special migration keys -----
    /** This property was used for company name pre 95su1 */
    private static final String PRE_9_5_SU1_COMPANY_NAME_KEY = "company";
    /** This property was used for login method pre 95su1 */
    private static final String PRE_9_5_SU1_METHOD_KEY = "method";

    private AutoLoginPrefsHelper()
    {
    }

    /**
     * Returns 0 when no company info has been stored.
     */
    public static int getCompanyId(SharedPreferences prefs)
    {
        return prefs.getInt(COMPANY_INFO_ID_KEY, 0);
    }

    /**
     * CompanyInfo reads its own fields from the same prefs, so this only decides between null and
     * a populated instance.
     */
    public static CompanyInfo getCompanyInfo(SharedPreferences prefs)
    {
        if (!prefs.contains(COMPANY_INFO_EXISTS_KEY))
        {
            return null;
        }
        return new CompanyInfo(prefs);
    }

    public static String getCompanyInfoName(SharedPreferences prefs)
    {
        return prefs.getString(COMPANY_INFO_COMPANY_NAME_KEY, null);
    }

    public static String getCompanyName(SharedPreferences prefs)
    {
        return prefs.getString(COMPANY_NAME_KEY, null);
    }

    /**
     * Returns null both when the marker is missing and when the stored credentials report
     * isFilled() as false.
     */
    public static Credentials getCredentials(SharedPreferences prefs)
    {
        if (!prefs.contains(CREDENTIALS_EXISTS_KEY))
        {
            return null;
        }
        final Credentials credentials = new Credentials(prefs);
        return credentials.isFilled() ? credentials : null;
    }

    /**
     * Migration runs first so that LoginContext only sees current-scheme keys. apply() updates the
     * in-memory prefs at once, so the read that follows already sees the migrated values.
     */
    public static LoginContext getLoginContext(MibetroContext context, SharedPreferences prefs)
    {
        migratePrefDataToCurrentScheme(context, prefs);
        return new LoginContext(prefs);
    }

    public static LoginMethod getLoginMethod(SharedPreferences prefs)
    {
        // Integer.MIN_VALUE is the absence sentinel, so any real id, including 0, is passed to
        // LoginMethod.fromInt, and a missing key yields null.
        final int loginMethodId = prefs.getInt(LOGIN_METHOD_KEY, Integer.MIN_VALUE);
        if (loginMethodId == Integer.MIN_VALUE)
        {
            return null;
        }
        return LoginMethod.fromInt(loginMethodId);
    }

    public static String getPassword(SharedPreferences prefs)
    {
        return prefs.getString(CREDENTIALS_PASSWORD_KEY, null);
    }

    public static String getPermanentToken(SharedPreferences prefs)
    {
        return prefs.getString(PERMANENT_TOKEN_KEY, null);
    }

    public static LoginMethod getPreferredLoginMethodId(SharedPreferences prefs)
    {
        // Unlike getLoginMethod, the MIN_VALUE sentinel is passed straight to LoginMethod.fromInt,
        // so the result for a missing key depends on fromInt.
        return LoginMethod.fromInt(prefs.getInt(COMPANY_INFO_PREFERRED_LOGIN_METHOD_KEY, Integer.MIN_VALUE));
    }

    public static String getResetPasswordEmailDomains(SharedPreferences prefs)
    {
        return prefs.getString(COMPANY_INFO_RESET_PASSWORD_EMAIL_DOMAINS_KEY, null);
    }

    public static String getServerVersion(SharedPreferences preferences)
    {
        return preferences.getString(COMPANY_INFO_SERVER_VERSION_KEY, null);
    }

    public static SsoConfigIssue getSsoConfigIssueId(SharedPreferences prefs)
    {
        // As with the preferred login method, a missing key hands MIN_VALUE to
        // SsoConfigIssue.fromInt.
        return SsoConfigIssue.fromInt(prefs.getInt(COMPANY_INFO_SSO_CONFIG_ISSUE_KEY, Integer.MIN_VALUE));
    }

    public static String getSsoLoginSecretValue(SharedPreferences prefs)
    {
        return prefs.getString(SSO_LOGIN_SECRET_VALUE_KEY, null);
    }

    public static String getSsoLoginToken(SharedPreferences prefs)
    {
        return prefs.getString(SSO_LOGIN_TOKEN_KEY, null);
    }

    public static String getSsoLogoutToken(SharedPreferences prefs)
    {
        return prefs.getString(SSO_LOGOUT_TOKEN_KEY, null);
    }

    public static String getSsoRefreshToken(SharedPreferences prefs)
    {
        return prefs.getString(SSO_REFRESH_TOKEN_KEY, null);
    }

    public static String getSsoRootUrl(SharedPreferences prefs)
    {
        return prefs.getString(COMPANY_INFO_SSO_ROOT_URL_KEY, null);
    }

    public static String getUsername(SharedPreferences prefs)
    {
        return prefs.getString(CREDENTIALS_USERNAME_KEY, null);
    }

    /**
     * All company flags default to false, so with no stored company info every option reads as not
     * allowed.
     */
    public static boolean isAnonymousSubmissionAllowed(SharedPreferences preferences)
    {
        return preferences.getBoolean(COMPANY_INFO_IS_ANON_SUBMISSION_ALLOWED_KEY, false);
    }

    public static boolean isAssistedLoginAllowed(SharedPreferences prefs)
    {
        return prefs.getBoolean(COMPANY_INFO_IS_ASSISTED_LOGIN_ALLOWED_KEY, false);
    }

    public static boolean isCredentialsLoginAllowed(SharedPreferences prefs)
    {
        return prefs.getBoolean(COMPANY_INFO_IS_CREDENTIALS_LOGIN_ALLOWED_KEY, false);
    }

    public static boolean isCustomerPortalModuleEnabled(SharedPreferences prefs)
    {
        return prefs.getBoolean(COMPANY_INFO_IS_CP_ENABLED_KEY, false);
    }

    public static boolean isSsoLoginAllowed(SharedPreferences prefs)
    {
        return prefs.getBoolean(COMPANY_INFO_IS_SSO_LOGIN_ALLOWED_KEY, false);
    }

    /** pre 95su1 name was stored in "company" property, using getters will refer to new generation names */
    private static void migratePre95su1CompanyName(SharedPreferences prefs, SharedPreferences.Editor editor)
    {
        // Only a non-empty old name is copied to the new key. The old key is removed either way,
        // and the change takes effect only when the caller applies the editor.
        final String companyName = prefs.getString(PRE_9_5_SU1_COMPANY_NAME_KEY, null);
        if (!Tools.isEmpty(companyName))
        {
            setCompanyName(editor, companyName);
        }
        editor.remove(PRE_9_5_SU1_COMPANY_NAME_KEY);
    }

    /** pre 95su1 login method was stored in "method" property, using getters will refer to new generation names */
    private static void migratePre95su1LoginMethod(SharedPreferences prefs, SharedPreferences.Editor editor)
    {
        // Only the strings CREDENTIALS and WEB_API_TOKEN are recognised, the latter mapping to
        // LoginMethod.TOKEN. Any other value, or none, leaves the current key untouched, while the
        // old key is still removed.
        LoginMethod loginMethod = null;
        final String methodName = prefs.getString(PRE_9_5_SU1_METHOD_KEY, null);
        if ("CREDENTIALS".equals(methodName))
        {
            loginMethod = LoginMethod.CREDENTIALS;
        }
        else if ("WEB_API_TOKEN".equals(methodName))
        {
            loginMethod = LoginMethod.TOKEN;
        }

        if (loginMethod != null)
        {
            setLoginMethod(editor, loginMethod);
        }
        editor.remove(PRE_9_5_SU1_METHOD_KEY);
    }

    public static void migratePrefDataToCurrentScheme(MibetroContext context, SharedPreferences prefs)
    {
        // A missing version key reads as 0, the same as the oldest scheme.
        final int prefsVersion = prefs.getInt(PREF_SCHEME_VERSION_KEY, 0);
        if (prefsVersion == PREF_SCHEME_VERSION)
        {
            return;
        }
        Log.d(TAG, "Migrating from preferences version " + prefsVersion + " to version" + PREF_SCHEME_VERSION);

        final SharedPreferences.Editor editor = prefs.edit();
        // A scheme of 0 with no keys at all means nothing to migrate, so the version is stamped
        // and the method returns.
        if (prefsVersion == 0 && prefs.getAll().size() == 0)
        {
            editor.putInt(PREF_SCHEME_VERSION_KEY, PREF_SCHEME_VERSION).apply();
            return;
        }

        // Example: stored version 0 with data runs the three migrations below. Any other version
        // that is not current, such as 2, falls to default and wipes every stored login value.
        switch (prefsVersion)
        {
        case 0: // pre 9.2 SU5A
            // The permanent token migration is done by the pref manager but is staged on this same
            // editor, so a single apply writes everything.
            context.getPrefManager().migratePre92su5aPermanentToken(editor);
            migratePre95su1CompanyName(prefs, editor);
            migratePre95su1LoginMethod(prefs, editor);
            break;
        default:
            // On an Editor, clear() takes effect before the puts staged in the same batch, so the
            // version stamp survives the wipe.
            editor.clear().putInt(PREF_SCHEME_VERSION_KEY, PREF_SCHEME_VERSION).apply();
            return;
        }
        // The version is stamped on the same editor as the migrations, so the data and its scheme
        // number are written together.
        editor.putInt(PREF_SCHEME_VERSION_KEY, PREF_SCHEME_VERSION);
        editor.apply();
    }

    /**
     * Removing the marker with the data makes getCompanyInfo return null afterwards.
     */
    private static void removeCompanyInfo(SharedPreferences.Editor editor)
    {
        editor.remove(COMPANY_INFO_EXISTS_KEY).remove(COMPANY_INFO_ID_KEY).remove(COMPANY_INFO_COMPANY_NAME_KEY)
                .remove(COMPANY_INFO_IS_CP_ENABLED_KEY).remove(COMPANY_INFO_IS_ANON_SUBMISSION_ALLOWED_KEY)
                .remove(COMPANY_INFO_IS_ASSISTED_LOGIN_ALLOWED_KEY).remove(COMPANY_INFO_IS_CREDENTIALS_LOGIN_ALLOWED_KEY)
                .remove(COMPANY_INFO_IS_SSO_LOGIN_ALLOWED_KEY).remove(COMPANY_INFO_SSO_CONFIG_ISSUE_KEY)
                .remove(COMPANY_INFO_SSO_ROOT_URL_KEY).remove(COMPANY_INFO_PREFERRED_LOGIN_METHOD_KEY)
                .remove(COMPANY_INFO_SERVER_VERSION_KEY).remove(COMPANY_INFO_RESET_PASSWORD_EMAIL_DOMAINS_KEY);
    }

    private static void removeCredentials(SharedPreferences.Editor editor)
    {
        editor.remove(CREDENTIALS_EXISTS_KEY).remove(CREDENTIALS_USERNAME_KEY).remove(CREDENTIALS_PASSWORD_KEY);
    }

    /**
     * A null CompanyInfo clears every company key. Otherwise getSsoConfigIssue(),
     * getPreferredLoginMethod() and getResetPasswordEmailDomains() must be non-null, because their
     * results are dereferenced here.
     */
    private static void setCompanyInfo(SharedPreferences.Editor editor, CompanyInfo companyInfo)
    {
        if (companyInfo == null)
        {
            removeCompanyInfo(editor);
        }
        else
        {
            editor.putBoolean(COMPANY_INFO_EXISTS_KEY, true).putInt(COMPANY_INFO_ID_KEY, companyInfo.getCompanyId())
                    .putString(COMPANY_INFO_COMPANY_NAME_KEY, companyInfo.getCompanyName())
                    .putBoolean(COMPANY_INFO_IS_CP_ENABLED_KEY, companyInfo.isCustomerPortalModuleEnabled())
                    .putBoolean(COMPANY_INFO_IS_ANON_SUBMISSION_ALLOWED_KEY, companyInfo.isAnonymousSubmissionAllowed())
                    .putBoolean(COMPANY_INFO_IS_ASSISTED_LOGIN_ALLOWED_KEY, companyInfo.isAssistedLoginAllowed())
                    .putBoolean(COMPANY_INFO_IS_CREDENTIALS_LOGIN_ALLOWED_KEY, companyInfo.isCredentialsLoginAllowed())
                    .putBoolean(COMPANY_INFO_IS_SSO_LOGIN_ALLOWED_KEY, companyInfo.isSsoLoginAllowed())
                    .putInt(COMPANY_INFO_SSO_CONFIG_ISSUE_KEY, companyInfo.getSsoConfigIssue().getId())
                    .putString(COMPANY_INFO_SSO_ROOT_URL_KEY, companyInfo.getSsoRootUrl())
                    .putInt(COMPANY_INFO_PREFERRED_LOGIN_METHOD_KEY, companyInfo.getPreferredLoginMethod().getId())
                    .putString(COMPANY_INFO_SERVER_VERSION_KEY, companyInfo.getServerVersion())
                    .putString(COMPANY_INFO_RESET_PASSWORD_EMAIL_DOMAINS_KEY, companyInfo.getResetPasswordEmailDomains().getString());
        }
    }

    private static void setCompanyName(SharedPreferences.Editor editor, String companyName)
    {
        editor.putString(COMPANY_NAME_KEY, companyName);
    }

    private static void setCredentials(SharedPreferences.Editor editor, Credentials credentials)
    {
        if (credentials == null)
        {
            removeCredentials(editor);
        }
        else
        {
            editor.putBoolean(CREDENTIALS_EXISTS_KEY, true).putString(CREDENTIALS_USERNAME_KEY, credentials.getUsername())
                    .putString(CREDENTIALS_PASSWORD_KEY, credentials.getPassword());
        }
    }

    /**
     * Stages every field on the editor, and the caller must call apply or commit. For the string
     * setters, putString with null removes the key, so null fields in the LoginContext clear what
     * was stored.
     */
    public static void setLoginContext(SharedPreferences.Editor editor, LoginContext loginContext)
    {
        setCompanyInfo(editor, loginContext.getCompanyInfo());
        setCompanyName(editor, loginContext.getCompanyName());
        setLoginMethod(editor, loginContext.getLoginMethod());
        setCredentials(editor, loginContext.getCredentials());
        setSsoLoginToken(editor, loginContext.getSsoLoginToken());
        setSsoLoginSecretValue(editor, loginContext.getSsoLoginSecretValue());
        setSsoRefreshToken(editor, loginContext.getSsoRefreshToken());
        setSsoLogoutToken(editor, loginContext.getSsoLogoutToken());
        setPermanentToken(editor, loginContext.getPermanentToken());
    }

    /**
     * A null method removes the key, so getLoginMethod later reads the sentinel and returns null.
     */
    private static void setLoginMethod(SharedPreferences.Editor editor, LoginMethod method)
    {
        if (method == null)
        {
            editor.remove(LOGIN_METHOD_KEY);
        }
        else
        {
            editor.putInt(LOGIN_METHOD_KEY, method.getId());
        }
    }

    /**
     * Public so that the permanent token can be staged on its own, without rewriting the whole
     * login context.
     */
    public static void setPermanentToken(SharedPreferences.Editor editor, String permanentToken)
    {
        editor.putString(PERMANENT_TOKEN_KEY, permanentToken);
    }

    private static void setSsoLoginSecretValue(SharedPreferences.Editor editor, String ssoLoginSecretValue)
    {
        editor.putString(SSO_LOGIN_SECRET_VALUE_KEY, ssoLoginSecretValue);
    }

    private static void setSsoLoginToken(SharedPreferences.Editor editor, String ssoLoginToken)
    {
        editor.putString(SSO_LOGIN_TOKEN_KEY, ssoLoginToken);
    }

    private static void setSsoLogoutToken(SharedPreferences.Editor editor, String ssoLogoutToken)
    {
        editor.putString(SSO_LOGOUT_TOKEN_KEY, ssoLogoutToken);
    }

    private static void setSsoRefreshToken(SharedPreferences.Editor editor, String ssoRefreshToken)
    {
        editor.putString(SSO_REFRESH_TOKEN_KEY, ssoRefreshToken);
    }
}
