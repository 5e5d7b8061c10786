/*
 * Starts and ends single sign-on sessions by opening the company's SSO web page in a Custom Tab
 * through openSsoPage. startSsoLogin checks the company's SSO configuration, then generates a
 * secret value and its hash. It saves the value in the login context and persists that context
 * before sending only the hash. startSsoLogoutIfRequired acts only when no user is logged in, no
 * refresh token is kept and a logout token exists.
 */
package com.mibetro.customerportal.ui.login;

import android.content.ActivityNotFoundException;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.utils.tools.SsoLoginSecretValueAndHash;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;

import java.util.List;

final class SsoHelper {

  private static final String TAG = "SsoHelper";

  private SsoHelper() {
  }

  /**
   * True only for a list of exactly one method that is SSO; an empty list fails the size check
   * before get(0) is reached.
   */
  public static boolean isSsoTheOnlySupportedLoginMethod(CompanyInfo companyInfo) {
    List<LoginMethod> supportedMethods = LoginMethod.getSupportedMethods(companyInfo);
    return supportedMethods.size() == 1 && LoginMethod.SSO == supportedMethods.get(0);
  }

  private static void openSsoPage(BaseActivity activity, String url, String ssoEndpoint,
                                  String paramName, String paramValue) {
    // Appends two path segments and one query pair, so for login a root R becomes
    // R/CP30/mobile-sso-login?ssoLoginSecretValueHash=h.
    Uri fullUrl = Uri.parse(url).buildUpon()
            .appendPath("CP30").appendPath(ssoEndpoint)
            .appendQueryParameter(paramName, paramValue).build();

    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
    // When no app can show the page, the ActivityNotFoundException becomes a generic error message
    // instead of a crash.
    try {
      customTabsIntent.launchUrl(activity, fullUrl);
    } catch (ActivityNotFoundException activityNotFoundException) {
      activity.error(LS.fromResId(R.string.Cmn_Error_Generic));
    }
  }

  public static void startSsoLogin(BaseActivity activity, LoginContext loginContext) {
    CompanyInfo companyInfo = loginContext.getCompanyInfo();
    SsoConfigIssue ssoConfigurationIssue = companyInfo.getSsoConfigIssue();

    // An expired certificate gets the no-longer-supported message only when SSO is the sole
    // method; if other methods remain, it falls through to the configuration error below.
    if (ssoConfigurationIssue == SsoConfigIssue.CERTIFICATE_EXPIRED
            && isSsoTheOnlySupportedLoginMethod(companyInfo)) {
      activity.alert(LS.fromResId(R.string.Login_DlgTitle_LoginFailed),
              LS.fromResId(R.string.Cmn_DlgMsg_CompanyDoesNotSupportFeatureAnyLonger));
    } else if (ssoConfigurationIssue != SsoConfigIssue.NO_ISSUES) {
      activity.alert(R.string.Login_Error_SsoConfiguration);
    } else {
      String rootUrl = companyInfo.getSsoRootUrl();
      if (Tools.isEmpty(rootUrl)) {
        activity.alert(R.string.Login_Error_SsoConfiguration);
      } else {
        SsoLoginSecretValueAndHash ssoLoginSecretValueAndHash = SsoLoginSecretValueAndHash.generate();
        // The secret value is stored and persisted before the page opens; only its hash goes into
        // the URL.
        loginContext.setSsoLoginSecretValueAndNormalize(ssoLoginSecretValueAndHash.getValue());
        activity.getContext().updateLastLoginContext(loginContext);

        openSsoPage(activity, rootUrl, "mobile-sso-login",
                "ssoLoginSecretValueHash", ssoLoginSecretValueAndHash.getHash());
      }
    }
  }

  public static void startSsoLogoutIfRequired(BaseActivity activity) {
    MibetroContext mibetroContext = activity.getContext();
    if (mibetroContext.isLoggedIn()) {
      return;
    }

    LoginContext lastLoginContext = mibetroContext.getLastLoginContext();
    if (!Tools.isEmpty(lastLoginContext.getSsoRefreshToken())) {
      return;
    }

    String ssoLogoutToken = lastLoginContext.getSsoLogoutToken();
    if (Tools.isEmpty(ssoLogoutToken)) {
      return;
    }

    String rootUrl = lastLoginContext.getSsoRootUrl();
    // The SSO fields are cleared and saved before the root URL check, so the logout token is
    // dropped even when the URL is empty and no page opens; a later call then returns at the empty
    // logout token check.
    lastLoginContext.clearSsoFields();
    mibetroContext.updateLastLoginContext(lastLoginContext);

    if (Tools.isEmpty(rootUrl)) {
      Log.e(TAG, "startSsoLogoutIfRequired: ssoRootUrl must not be empty.");
      return;
    }

    openSsoPage(activity, rootUrl, "mobile-sso-logout",
            "ssoLogoutToken", ssoLogoutToken);
  }
}
