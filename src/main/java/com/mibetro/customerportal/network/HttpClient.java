/*
 * Connects the mobile client to the customer portal server through a certificate-pinned OkHttp
 * client, for login by credentials, SSO, permanent or temporary token, for sending JSON messages,
 * for looking up a company across entry points, and for logout. Each request is built by one of
 * the post overloads and run by sendRequest. post resolves the URL against the current server base
 * URL, or against the stored entry point when there is none, and wraps JSON bodies under a "data"
 * key. sendRequest adds the bearer token and recovers from session expiry, redirects, a 404 on the
 * new API and "new API required" errors by rewriting the request and sending it again. The login
 * flag, base URL, user data and new-API flag are shared by all these paths. A successful login
 * sets them, markNotLoggedIn resets them, and ApplicationState saves and restores them.
 */
package com.mibetro.customerportal.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.InvalidURLException;
import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.jcservice.ServerVersion;
import com.mibetro.common.localization.LS;
import com.mibetro.common.utils.tools.Validation;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.jcservice.ApplicationState;
import com.mibetro.corrigonet.jcservice.LoginErrorType;
import com.mibetro.corrigonet.jcservice.NocServer;
import com.mibetro.corrigonet.jcservice.Server;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.corrigonet.push.FcmInstanceIdManager;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.legalagreement.ServerLegalAgreementLinksParser;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseCompanyLookupMessage;
import com.mibetro.customerportal.network.messages.CompanyNameLookupMessage;
import com.mibetro.customerportal.network.messages.JsonMessage;
import com.mibetro.customerportal.ui.login.CompanyInfo;
import com.mibetro.customerportal.ui.login.LoginContext;
import com.mibetro.customerportal.ui.login.LoginMethod;
import com.mibetro.customerportal.ui.webview.WebviewCookieHandler;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import mibetro.corrigonet.library.analytics.platform.event.SessionInfoEvent;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import lombok.SneakyThrows;
import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
  public static final String AUTHORIZATION_HEADER_NAME = "Authorization";
  private static final String TAG = HttpClient.class.getSimpleName();
  private static final String USER_AGENT_HEADER_NAME = "User-Agent";
  private static final String SECURE_PROTOCOL_PREFIX = "https://";
  private static final String NON_SECURE_PROTOCOL_PREFIX = "http://";
  private static final String LEGACY_SERVICE_SLUG = "/Customer";
  /**
   * The two legacy controllers are "/Customer/Login" and "/Customer/Mobile". Every method not
   * listed in isKnownLegacyLoginControllerUrl is mapped to the Mobile one.
   */
  private static final String LEGACY_SERVICE_SLUG_LOGIN = LEGACY_SERVICE_SLUG + "/Login";
  private static final String LEGACY_SERVICE_SLUG_MOBILE = LEGACY_SERVICE_SLUG + "/Mobile";
  private static final String NEW_SERVICE_SLUG = "/Mibetro.WebApi/CustomerPortalMobile";
  public static final LS BAD_URL_ERROR_MESSAGE = LS.fromResId(R.string.Error_Msg_InvalidServerURL);
  public static final LS EMPTY_URL_ERROR_MESSAGE = LS.fromResId(R.string.Error_Msg_ServerURLRequired);
  public static final LS SUPPOSEDLY_BAD_WIFI_MESSAGE = LS.fromResId(R.string.Error_Msg_WifiProxyError);
  public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
  private static final int CONNECT_TIMEOUT = 60000;
  /**
   * This works out to 30000 ms for reads and writes, against 60000 ms for connecting.
   */
  private static final int READ_WRITE_TIMEOUT = CONNECT_TIMEOUT / 2;

  /**
   * Each set pairs one wildcard domain with two SHA-256 pins, and the two sets share their first
   * pin. OkHttp accepts a connection to a matching host only when its certificate chain contains
   * at least one pinned key. Hosts that match neither pattern are not pinned.
   */
  private static final DomainCertificatePinSet[] DOMAIN_CERTIFICATE_PIN_SETS = new DomainCertificatePinSet[]{
      new DomainCertificatePinSet(new String[]{"*.mibetro.com"}, new String[]{
          "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=",
          "sha256/mNULcjvqKLE/PUBSETXKDb78Agyd8GrUAAWghy5Yn04="}),
      new DomainCertificatePinSet(new String[]{"*.mibetro-qa.com"}, new String[]{
          "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=",
          "sha256/NJ1z4q0Z0KKmugDX6Q8XqIChw6Wnzjjz3vWGKQuA3S0="})};

  private final MibetroContext _context;
  private final OkHttpClient _transport;

  /**
   * Held by the post overloads for the whole send, including nested retries and re-login. Java
   * monitors are reentrant, so a re-login started inside sendRequest can call post again on the
   * same thread without deadlocking.
   */
  private final Object _requestLock = new Object();

  private boolean _isLoggedIn = false;
  /**
   * Null means no server is chosen yet, and getCurrentServerUrl then resolves against the entry
   * point saved in preferences.
   */
  private String _currentServerBaseUrl;
  private UserData _userData;
  private final boolean _enforceSecure;
  /**
   * Starts as true and is set back to true by markNotLoggedIn and reLogin, so each fresh login
   * tries the new service slug first. The 404 fallback in sendRequest downgrades single requests
   * without changing this flag.
   */
  private boolean _isNewApiSupported = true;

  public HttpClient(MibetroContext context, boolean enforceSecure) {
    _context = context;
    _enforceSecure = enforceSecure;

    // The redirect interceptor runs at network level. Cookies are kept in WebviewCookieHandler,
    // which logout clears, and the pinner is built from DOMAIN_CERTIFICATE_PIN_SETS.
    OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
        .addNetworkInterceptor(new HttpRedirectInterceptor())
        .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
        .readTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
        .writeTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
        .cookieJar(new WebviewCookieHandler())
        .certificatePinner(createCertificatePinner());

    _transport = okHttpClientBuilder.build();
  }

  private static String convertUrlFromOldService(String url) {
    HttpUrl httpUrl = HttpUrl.parse(url);
    String slug;
    // Mobile is tested before Login. Both slugs start with "/Customer", so the check must use the
    // full controller slug.
    if (httpUrl.encodedPath().startsWith(LEGACY_SERVICE_SLUG_MOBILE))
      slug = LEGACY_SERVICE_SLUG_MOBILE;
    else if (httpUrl.encodedPath().startsWith(LEGACY_SERVICE_SLUG_LOGIN))
      slug = LEGACY_SERVICE_SLUG_LOGIN;
    else
      throw new IllegalStateException("Unsupported old API url: " + url);

    // String.replace changes every occurrence of the slug text anywhere in the URL, not only in
    // the path prefix.
    return url.replace(slug, NEW_SERVICE_SLUG);
  }

  /**
   * Reverse mapping. The controller is chosen from the last path segment, so
   * ".../CustomerPortalMobile/LogoutMobile" becomes ".../Customer/Login/LogoutMobile" and
   * ".../CustomerPortalMobile/GetSessionStatus" becomes ".../Customer/Mobile/GetSessionStatus".
   */
  private static String convertUrlToOldService(String url) {
    String replacement = isKnownLegacyLoginControllerUrl(url)
        ? LEGACY_SERVICE_SLUG_LOGIN : LEGACY_SERVICE_SLUG_MOBILE;
    return url.replace(NEW_SERVICE_SLUG, replacement);
  }

  private static CertificatePinner createCertificatePinner() {
    CertificatePinner.Builder builder = new CertificatePinner.Builder();
    for (DomainCertificatePinSet pinSet : DOMAIN_CERTIFICATE_PIN_SETS) {
      pinSet.applyTo(builder);
    }
    return builder.build();
  }

  /**
   * Returns null in legacy mode even when user data holds a token, so legacy requests never get an
   * Authorization header.
   */
  @Nullable
  private String getApiToken() {
    if (_isNewApiSupported && _userData != null)
      return _userData.getApiToken();
    return null;
  }

  private String getCurrentApiSlug(boolean isLoginController) {
    return _isNewApiSupported
        ? NEW_SERVICE_SLUG
        : getLegacyApiSlug(isLoginController);
  }

  public static String getCustomerPortalSlug(String methodName) {
    return LEGACY_SERVICE_SLUG + methodName;
  }

  private String getLegacyApiSlug(boolean isLoginController) {
    return isLoginController
        ? LEGACY_SERVICE_SLUG_LOGIN
        : LEGACY_SERVICE_SLUG_MOBILE;
  }

  /**
   * The User-Agent value is escaped by Tools before it is set, and the URL is resolved from the
   * slug against the current server.
   */
  private Request.Builder getRequestBuilder(String requestSlug) {
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.header(USER_AGENT_HEADER_NAME, Tools.addMibetroHttpHeaderValueEscaping(getUserAgentHeaderValue()));
    requestBuilder.url(getCurrentServerUrl(requestSlug));
    return requestBuilder;
  }

  /**
   * Probes one entry point for the company. _currentServerBaseUrl is pointed at the entry point
   * for the call, because getRequestBuilder resolves URLs from it, and the finally block restores
   * the previous value on every exit path.
   */
  private Server getServerByCompany(NocServer server, String companyName) {
    BaseCompanyLookupMessage message = new CompanyNameLookupMessage(companyName);
    String currentServerBaseUrl = _currentServerBaseUrl;
    _currentServerBaseUrl = server.getUrl();
    try {
      sendLookupMessage(message);
    } catch (ServerException e) {
      Log.e(TAG, "ServerException. Server: " + server.getUrl(), e);
      // A ServerException raised after the company was found still counts as found. Login errors
      // and other server errors count as unknown, and offline entry points are reported as
      // offline.
      return e.isAfterCompanyFound()
          ? Server.createCompanyFound(server)
          : Server.createCompanyUnknown(server);
    } catch (LoginException e) {
      Log.e(TAG, "LoginException. Server: " + server.getUrl(), e);
      return Server.createCompanyUnknown(server);
    } catch (OfflineException e) {
      Log.e(TAG, "Entry point is offline: " + server.getUrl(), e);
      return Server.createOffline(server);
    } finally {
      _currentServerBaseUrl = currentServerBaseUrl;
    }
    // Reached only when the send completed without one of the three caught exceptions, so the
    // answer comes from the message's own parsed response.
    return message.companyExists()
        ? Server.createCompanyFound(server)
        : Server.createCompanyUnknown(server);
  }

  // sendMessage throws these undeclared (SneakyThrows); declaring them here lets getServerByCompany catch them.
  private void sendLookupMessage(JsonMessage message) throws ServerException, LoginException, OfflineException {
    sendMessage(message);
  }

  private String getServerUrl(String baseEntryPointUrl, String relativeUrl) {
    if (Tools.isEmpty(baseEntryPointUrl))
      throw new InvalidURLException(_context.getString(EMPTY_URL_ERROR_MESSAGE), baseEntryPointUrl);
    if (_enforceSecure) {
      baseEntryPointUrl = baseEntryPointUrl.replace(NON_SECURE_PROTOCOL_PREFIX, SECURE_PROTOCOL_PREFIX);
    }
    HttpUrl baseEntryPointHttpUrl = HttpUrl.parse(baseEntryPointUrl);
    HttpUrl httpUrl = baseEntryPointHttpUrl.resolve(relativeUrl);
    URI uri = URI.create(httpUrl.toString());
    String host = uri.getHost();
    if (Tools.isEmpty(host)) {
      throw new InvalidURLException(_context.getString(EMPTY_URL_ERROR_MESSAGE), uri.toString());
    }
    if (!Validation.isValidHost(host))
      throw new InvalidURLException(_context.getString(BAD_URL_ERROR_MESSAGE), uri.toString());
    return uri.toString();
  }

  private String getUserAgentHeaderValue() {
    return "Android Mobile Client; " + Tools.getDeviceInfoForServerLog(_context.getAndroidContext());
  }

  /**
   * Resends the same request, with method, headers and body kept, to the legacy controller URL.
   * _isNewApiSupported stays as it is, so the next request tries the new API again.
   */
  @NonNull
  private HttpResponseWrapper handleFallbackToLegacy(Request request, boolean isRedirectEnabled) {
    String oldServiceUrl = convertUrlToOldService(request.url().toString());
    return sendRequest(request.newBuilder().url(oldServiceUrl).build(),
        isRedirectEnabled);
  }

  /**
   * Shared by all four login result handlers. The order matters: failures and outdated servers
   * throw before any field is touched, so a rejected login leaves the previous session state as it
   * was.
   */
  private void handleLoginResult(LoginContext loginContext, HttpResponseWrapper wrapper)
      throws LoginException {
    JsonNodeParser jsonNodeParser = wrapper.getJsonDataNodeParser();
    int loginCode = jsonNodeParser.getInteger("loginCode");

    // A positive loginCode is a refusal. Password policy, reset email and change mode are read
    // only for codes that require a password change, and are null otherwise.
    if (loginCode > 0) {
      String loginMessage = jsonNodeParser.getString("loginMsg");
      boolean isPasswordChangeRequiredCode = LoginException.LoginCode.isPasswordChangeRequiredCode(loginCode);
      String resetPasswordEmail = isPasswordChangeRequiredCode ? jsonNodeParser.getString("resetPasswordEmail") : null;
      PasswordPolicy passwordPolicy = isPasswordChangeRequiredCode ? new PasswordPolicy(jsonNodeParser) : null;
      ChangePasswordMode changePasswordMode = isPasswordChangeRequiredCode
          ? ChangePasswordMode.fromInt(jsonNodeParser.getInteger("changePasswordMode", Integer.MIN_VALUE))
          : null;
      throw new LoginException(loginCode, loginMessage, passwordPolicy, resetPasswordEmail, changePasswordMode);
    }
    final ServerVersion serverVersion = ServerVersion.parseServerVersionSafe(jsonNodeParser.getString("serverVersion"));
    boolean isServer9x = ServerVersionHelper.isServer9x(serverVersion);
    // Servers that ServerVersionHelper.isServer9x rejects end the login with
    // SERVER_VERSION_IS_OUTDATED.
    if (!isServer9x) {
      throw new LoginException(LoginErrorType.SERVER_VERSION_IS_OUTDATED);
    }

    _userData = new UserData(jsonNodeParser);
    _isLoggedIn = true;
    // get base url of the server right after successful login
    HttpUrl httpUrl = wrapper.getRequestUrl();
    _currentServerBaseUrl = new HttpUrl.Builder()
        .scheme(httpUrl.scheme())
        .host(httpUrl.host())
        .port(httpUrl.port())
        .encodedUsername(httpUrl.encodedUsername())
        .encodedPassword(httpUrl.encodedPassword())
        .build().toString().replaceAll("/+$", "");

    // Recomputed after the new user data is stored. Every later slug and the Authorization header
    // depend on this flag.
    _isNewApiSupported = ServerVersionHelper.isNewApiSupported(_context.getUserData());
    Log.d(TAG, "Server base URL: " + _currentServerBaseUrl);

    PrefManager prefManager = _context.getPrefManager();
    // When the server does not support legal agreements, only the links are cleared. The
    // acceptance-required preference keeps its old value.
    if (ServerVersionHelper.isServerSideLegalAgreementSupported(serverVersion)) {
      prefManager.setLegalAgreementAcceptanceRequired(jsonNodeParser.getBoolean("isLegalAgreementAcceptanceRequired"));
      prefManager.setShortNameLegalAgreementLinks(
          ServerLegalAgreementLinksParser.parseServerLegalAgreementLinks(jsonNodeParser, "legalAgreementLinks"));
    } else {
      prefManager.setShortNameLegalAgreementLinks(null);
    }

    _context.getAnalytics().trackEvent(new SessionInfoEvent(
        _context.getUserData().getUserId(),
        _context.getUserData().getUserName(),
        loginContext.getCompanyInfo().getCompanyId(),
        loginContext.getCompanyName()));
  }

  /**
   * Credentials stay in the context. SSO fields and any permanent token are dropped, so the next
   * re-login uses credentials again.
   */
  private void handleLoginWithCredentialsResult(LoginContext context, HttpResponseWrapper wrapper)
      throws LoginException {
    handleLoginResult(context, wrapper);
    context.clearSsoFields();
    context.setPermanentToken(null);
  }

  /**
   * The permanent token is replaced only when the response yields one. In legacy mode
   * parsePermanentTokenFromResponse returns null here, so the existing token is kept.
   */
  private void handleLoginWithPermTokenResult(LoginContext context, HttpResponseWrapper wrapper)
      throws LoginException {
    handleLoginResult(context, wrapper);
    String permToken = parsePermanentTokenFromResponse(wrapper, true);
    if (permToken != null) {
      context.setPermanentToken(permToken);
    }
    context.setCredentials(null);
    context.clearSsoFields();
  }

  /**
   * Unlike the other handlers, this one clears nothing. The SSO refresh and logout tokens from the
   * response are stored back into the context.
   */
  private void handleLoginWithSsoResult(LoginContext context, HttpResponseWrapper wrapper)
      throws LoginException {
    handleLoginResult(context, wrapper);

    JsonNodeParser jsonNodeParser = wrapper.getJsonDataNodeParser();
    context.setSsoLoginResultAndNormalize(
        jsonNodeParser.getString("ssoRefreshToken"),
        jsonNodeParser.getString("ssoLogoutToken"));
  }

  /**
   * Swaps the one-time temporary token for a permanent one when the response carries it.
   * Credentials and SSO fields are cleared.
   */
  private void handleLoginWithTempTokenResult(LoginContext context, HttpResponseWrapper wrapper)
      throws LoginException {
    handleLoginResult(context, wrapper);
    String permToken = parsePermanentTokenFromResponse(wrapper, false);
    if (permToken != null) {
      context.setPermanentToken(permToken);
    }
    context.setCredentials(null);
    context.clearSsoFields();
  }

  /**
   * Used when the server rejects a legacy URL. Converting a URL that is already on the new slug
   * throws IllegalStateException from convertUrlFromOldService.
   */
  @NonNull
  private HttpResponseWrapper handleNewApiRequired(Request request, boolean isRedirectEnabled) {
    String newServiceUrl = convertUrlFromOldService(request.url().toString());
    return sendRequest(request.newBuilder().url(newServiceUrl).build(),
        isRedirectEnabled);
  }

  /**
   * The server names the target in "redirectUrl" and its version in "farmVersion". The request
   * keeps its path and body, but it gets the target's scheme and host and is converted to the new
   * or legacy slug according to that version.
   */
  @NonNull
  private HttpResponseWrapper handleRedirect(Request request, HttpResponseWrapper wrapper,
                                             boolean isRedirectEnabled) {
    JsonNodeParser jsonNodeParser = wrapper.getJsonDataNodeParser();
    String redirectUrl = jsonNodeParser.getString("redirectUrl");
    ServerVersion farmVersion = ServerVersion.parseServerVersionSafe(jsonNodeParser.getString("farmVersion"));
    boolean isNewApiSupported = ServerVersionHelper.isNewApiSupported(farmVersion);
    String updatedServerBaseUrl = redirectUrl;

    Request newRequest = updateRequestBaseUrl(request, updatedServerBaseUrl, isNewApiSupported);

    // isRedirectDisabled is set, so if the redirected request asks to redirect again, sendRequest
    // throws the ServerException instead of following a second time.
    return sendRequest(newRequest, isRedirectEnabled, true);
  }

  @NonNull
  private HttpResponseWrapper handleRedirectLegacy(Request request, HttpResponseWrapper wrapper,
                                                   boolean isRedirectEnabled) {
    // Follows the Location of a 307/308 response, keeping the method and body. The result passes
    // through sendRequest again, so chained redirects are followed too.
    String redirectLocation = wrapper.getRedirectLocation();
    return sendRequest(request.newBuilder().url(redirectLocation).build(), isRedirectEnabled);
  }

  /**
   * Clears the API token first, so the retried request does not carry the stale bearer value.
   */
  @NonNull
  private HttpResponseWrapper handleSessionOrAuthTokenExpired(Request request, boolean isRedirectEnabled)
      throws LoginException {
    if (_userData != null)
      _userData.clearApiToken();
    // Login requests pass false here, so an expiry during login fails with LOGIN_FAILED and clears
    // the session instead of starting a nested re-login.
    if (!isRedirectEnabled) {
      markNotLoggedIn();
      throw new LoginException(LoginErrorType.LOGIN_FAILED);
    }
    reLogin();
    // Re-login can move the session to another server or API mode, so the original request is
    // rewritten to the new base URL and slug.
    Request newRequest = updateRequestBaseUrl(request, _currentServerBaseUrl, _isNewApiSupported);
    // Resent with re-login disabled. A second expiry on the retry throws LoginException instead of
    // looping.
    HttpResponseWrapper wrapper = sendRequest(newRequest, false);
    wrapper.setHasReLoginOccurred(true);
    return wrapper;
  }

  /**
   * Compares the last path segment exactly and case-sensitively. For example, ".../LogoutMobile"
   * matches, while ".../logoutmobile" and ".../GetSessionStatus" do not.
   */
  private static boolean isKnownLegacyLoginControllerUrl(String url) {
    HttpUrl httpUrl = HttpUrl.parse(url);
    List<String> pathSegments = httpUrl.pathSegments();
    String methodName = pathSegments.get(pathSegments.size() - 1);

    // Only the legacy LoginController methods are listed; any other method
    // is treated as a method of the legacy Mobile controller.
    String[] legacyLoginControllerMethodNames = {
        "SendAssistedLoginLink",
        "AssistedLoginByTempToken",
        "AssistedLoginByPermanentToken",
        "LoginByUserIdPassword",
        "LoginByCustomerPortalToken",
        "LogoutMobile"
    };
    return Arrays.asList(legacyLoginControllerMethodNames).contains(methodName);
  }

  /**
   * Plain substring test on the whole URL string.
   */
  private static boolean isNewServiceUrl(String url) {
    return url.contains(NEW_SERVICE_SLUG);
  }

  /**
   * Always posts to the legacy Login controller, even in new-API mode, with re-login disabled. The
   * response is ignored apart from the errors sendRequest throws.
   */
  private void loginWithCustomerPortalToken(boolean isHumanLogin) {
    String legacyLoginControllerSlug = getLegacyApiSlug(true);
    String loginByCustomerPortalTokenUrl = legacyLoginControllerSlug + "/LoginByCustomerPortalToken";
    String cpToken = _context.getUserData().getCustomerPortalToken();
    JsonNodeWriter json = new JsonNodeWriter();
    json.put("token", cpToken);
    json.put("isHumanLogin", isHumanLogin);
    int clientLanguageId = _context.getPrefManager().getLanguageLocaleId();
    if (clientLanguageId > 0)
      json.put("appLanguageId", clientLanguageId);
    post(loginByCustomerPortalTokenUrl, json, false);
  }

  /**
   * In new-API mode the token comes from the JSON field "permanentToken". In legacy mode a
   * permanent-token login yields null, and a temporary-token login reads the assisted-login
   * cookie.
   */
  private String parsePermanentTokenFromResponse(HttpResponseWrapper wrapper, boolean isPermanentTokenLogin) {
    if (ServerVersionHelper.isNewApiSupported(_userData))
      return wrapper.getJsonDataNodeParser().getString("permanentToken");
    else
      return isPermanentTokenLogin
          ? null
          : wrapper.getCpAssistedLoginCookieValue();
  }

  /**
   * Send POST-request to the server.
   *
   * @param slug request slug
   * @param rawJson is request parameters as json object
   * @param allowReLogin true, if need to re-login, otherwise false
   * @return server response
   */
  private HttpResponseWrapper post(String slug, JsonNodeWriter rawJson, boolean allowReLogin) {
    synchronized (_requestLock) {
      Request.Builder requestBuilder = getRequestBuilder(slug);
      // The request body looks like {"data":{...caller
      // fields...,"clientPlatform":"Android","clientVersion":...}}. A null writer sends {}.
      RequestBody body = RequestBody.create(JSON, wrapDataObject(rawJson).toJson().toString());
      requestBuilder.post(body);
      return sendRequest(requestBuilder.build(), allowReLogin);
    }
  }

  /**
   * A null message sends an empty JSON object. A message with binary content is sent as raw bytes
   * with its own media type, and any other message as wrapped JSON. All three allow re-login.
   */
  private HttpResponseWrapper post(String slug, JsonMessage message) {
    if (message == null)
      return post(slug, (JsonNodeWriter) null, true);
    else if (message.getBinary() == null)
      return post(slug, message.getRequest(), true);
    else
      return post(slug, message.getMediaType(), message.getBinary(), true);
  }

  private HttpResponseWrapper post(String slug, MediaType mediaType, byte[] body, boolean allowReLogin) {
    synchronized (_requestLock) {
      Request.Builder requestBuilder = getRequestBuilder(slug);
      RequestBody requestBody = RequestBody.create(mediaType, body);
      requestBuilder.post(requestBody);
      return sendRequest(requestBuilder.build(), allowReLogin);
    }
  }

  /**
   * Resetting the base URL and API flag makes the login resolve against the stored entry point and
   * try the new API first, exactly as a first login does.
   */
  private void reLogin(LoginContext loginContext, long lastLoginDateTime, boolean isHumanLogin)
      throws LoginException {
    _currentServerBaseUrl = null;
    _isNewApiSupported = true;
    try {
      LoginMethod loginMethod = loginContext.getLoginMethod();
      if (loginMethod == null)
        throw new AssertionError("loginMethod has an incorrect value.");
      switch (loginMethod) {
      case CREDENTIALS:
        loginWithCredentials(loginContext, lastLoginDateTime, isHumanLogin);
        break;
      case SSO:
        loginWithSso(loginContext, isHumanLogin);
        break;
      case TOKEN:
        loginWithPermToken(loginContext, isHumanLogin);
        break;
      default:
        throw new AssertionError("loginMethod has an incorrect value.");
      }
      // The push token is refreshed only after one of the login calls returns without an
      // exception.
      FcmInstanceIdManager.sendUpdatePushTokenMessage(_context);
    } catch (LoginException e) {
      // Any login failure clears the session, including the last login context's SSO fields and
      // permanent token, before the exception is passed up.
      markNotLoggedIn();
      throw e;
    }
  }

  private HttpResponseWrapper sendRequest(Request okRequest, boolean isRedirectEnabled) {
    return sendRequest(okRequest, isRedirectEnabled, false);
  }

  /**
   * Order of checks: session-expired status, legacy 307/308, a 404 on the new API, and only then
   * JSON parsing and the server status check. SneakyThrows lets checked exceptions such as
   * LoginException pass out without being declared. isRedirectEnabled permits re-login, while
   * isRedirectDisabled blocks following a server-requested redirect.
   */
  @SneakyThrows
  private HttpResponseWrapper sendRequest(Request okRequest, boolean isRedirectEnabled, boolean isRedirectDisabled) {
    try {
      // The header is read again on each call, so retries after re-login or token clearing pick up
      // the current token or send none.
      String authorizationHeaderValue = getAuthorizationHeaderValue();
      if (!Tools.isEmpty(authorizationHeaderValue)) {
        okRequest = okRequest.newBuilder()
            .header(AUTHORIZATION_HEADER_NAME, authorizationHeaderValue)
            .build();
      }
      // FirebasePerfOkHttpClient runs the call synchronously on the caller's thread and records it
      // for performance monitoring.
      Response response = FirebasePerfOkHttpClient.execute(_transport.newCall(okRequest));
      HttpResponseWrapper responseWrapper = new HttpResponseWrapper(response, okRequest.url());

      int statusCode = responseWrapper.getHttpStatusCode();
      // Checked before parsing the body, because an expired-session response is handled by status
      // code alone.
      if (HttpRedirectInterceptor.SESSION_EXPIRED_CODE == statusCode) {
        return handleSessionOrAuthTokenExpired(okRequest, isRedirectEnabled);
      }

      if (307 == statusCode || 308 == statusCode) {
        // handle redirects in legacy flow
        return handleRedirectLegacy(okRequest, responseWrapper, isRedirectEnabled);
      }

      // Applies only while the client assumes the new API and the URL uses the new slug. A 404 on
      // a legacy URL falls through to the normal status check.
      if (404 == statusCode && _isNewApiSupported && isNewServiceUrl(okRequest.url().toString())) {
        // fallback to old API if no new API found
        return handleFallbackToLegacy(okRequest, isRedirectEnabled);
      }

      responseWrapper.parseJsonNode();
      try {
        responseWrapper.checkStatusCodeAndThrow();
      } catch (ServerException serverException) {
        if (serverException.isRedirectRequired()) {
          if (isRedirectDisabled)
            throw serverException;
          // A server-requested redirect while a bearer token exists is treated as a lost session,
          // so a full re-login runs instead of a redirect.
          if (!Tools.isEmpty(getApiToken())) {
            // handle redirects in new flow
            // if redirect requested for existing session then we literally logged out and new login required
            return handleSessionOrAuthTokenExpired(okRequest, isRedirectEnabled);
          }
          return handleRedirect(okRequest, responseWrapper, isRedirectEnabled);
        }
        if (serverException.isAuthTokenExpired()) {
          return handleSessionOrAuthTokenExpired(okRequest, isRedirectEnabled);
        } else if (serverException.isNewApiRequired()) {
          return handleNewApiRequired(okRequest, isRedirectEnabled);
        }
        throw serverException;
      }
      return responseWrapper;
    } catch (SSLHandshakeException | SSLPeerUnverifiedException e) {
      throw new SslHandshakeOrPeerUnverifiedException(e);
    } catch (IOException e) {
      // Any other I/O failure, such as a timeout or unreachable host, is reported as
      // OfflineException.
      throw new OfflineException(e);
    }
  }

  private Request updateRequestBaseUrl(Request request, String serverBaseUrl, boolean isNewApiUsed) {
    String updatedScheme = HttpUrl.parse(serverBaseUrl).scheme();
    String updatedServerHost = HttpUrl.parse(serverBaseUrl).host();
    String replacedUrl = request.url().newBuilder()
        .host(updatedServerHost)
        .scheme(updatedScheme)
        .build().toString();
    if (!isNewApiUsed && isNewServiceUrl(replacedUrl))
      replacedUrl = convertUrlToOldService(replacedUrl);
    else if (isNewApiUsed && !isNewServiceUrl(replacedUrl))
      replacedUrl = convertUrlFromOldService(replacedUrl);
    return request.newBuilder()
        .url(replacedUrl)
        .build();
  }

  /**
   * Adds the client fields to the caller's own writer, so the passed object is changed, and then
   * nests it under "data" in a fresh root.
   */
  private JsonNodeWriter wrapDataObject(JsonNodeWriter writer) {
    JsonNodeWriter rootJsonNode = new JsonNodeWriter();
    if (writer == null)
      return rootJsonNode;
    writer.put("clientPlatform", "Android");
    writer.put("clientVersion", Tools.getVersionNameForServer(_context.getAndroidContext()));
    rootJsonNode.set("data", writer);
    return rootJsonNode;
  }

  /**
   * @return null if there is no API token
   */
  @Nullable
  public String getAuthorizationHeaderValue() {
    // For example, token "abc" gives "Bearer abc". It is null in legacy mode or when no user data
    // is set.
    String apiToken = getApiToken();
    return !Tools.isEmpty(apiToken)
        ? "Bearer " + apiToken
        : null;
  }

  /**
   * Before login, or after markNotLoggedIn, URLs resolve against the entry point saved in
   * preferences. After a login they resolve against the server that answered it.
   */
  public String getCurrentServerUrl(String relativeUrl) {
    String serverUrl = _currentServerBaseUrl != null
        ? _currentServerBaseUrl
        : _context.getPrefManager().getCurrentEntryPointUrl();
    return getServerUrl(serverUrl, relativeUrl);
  }

  public String getCustomerPortalUrl(String methodName) {
    return getCurrentServerUrl(getCustomerPortalSlug(methodName));
  }

  /**
   * Probes the entry points one after another, in list order, and returns one result per entry
   * point. Offline, login and server errors on one entry point are turned into a result instead of
   * stopping the loop.
   */
  public List<Server> getServersByCompany(String companyName, List<NocServer> serverEntryPoints) {
    List<Server> servers = new ArrayList<>();
    for (NocServer s : serverEntryPoints) {
      Server server = getServerByCompany(s, companyName);
      servers.add(server);
    }
    return servers;
  }

  public UserData getUserData() {
    return _userData;
  }

  /**
   * Requests the session status; the session is considered expired if a re-login
   * occurred while handling the request.
   */
  public boolean isCustomerPortalSessionExpired() {
    // Always uses the legacy Mobile slug, whatever the API mode. The null message sends an empty
    // body with re-login allowed, so an expired session is renewed here and reported as true.
    String legacyApiSlug = getLegacyApiSlug(false);
    String getSessionStatusMethodUrl = legacyApiSlug + "/GetSessionStatus";
    HttpResponseWrapper response = post(getSessionStatusMethodUrl, null);
    return response.hasReLoginOccurred();
  }

  public boolean isLoggedIn() {
    return _isLoggedIn;
  }

  /**
   * Requires company info and credentials to be set on loginContext. After the password login
   * succeeds, a second login by customer portal token follows when the new API is in use and CP3
   * is not enabled.
   */
  public void loginWithCredentials(LoginContext loginContext, long lastLoginDateTime, boolean isHumanLogin)
      throws LoginException {
    Tools.assertTrue("CompanyInfo is required for login with credentials", loginContext.getCompanyInfo() != null);
    Tools.assertTrue("Credentials are required for login with credentials", loginContext.getCredentials() != null);
    JsonNodeWriter json = new JsonNodeWriter();
    json.put("userId", loginContext.getCredentials().getUsername());
    json.put("password", loginContext.getCredentials().getPassword());
    json.put("companyName", loginContext.getCompanyInfo().getCompanyName());
    json.put("isHumanLogin", isHumanLogin);
    int clientLanguageId = _context.getPrefManager().getLanguageLocaleId();
    if (clientLanguageId > 0)
      json.put("appLanguageId", clientLanguageId);
    // Sent only for positive timestamps, so a zero value, meaning no earlier login, is left out.
    if (lastLoginDateTime > 0)
      json.putDateUtc("lastLoginUtcDateTime", lastLoginDateTime);
    String legacyLoginControllerSlug = getCurrentApiSlug(true);
    String loginByUserIdPasswordUrl = legacyLoginControllerSlug + "/LoginByUserIdPassword";
    // Re-login is disabled for the login call itself. An expiry here raises LoginException instead
    // of recursing into reLogin.
    HttpResponseWrapper wrapper = post(loginByUserIdPasswordUrl, json, false);
    handleLoginWithCredentialsResult(loginContext, wrapper);

    if (_isNewApiSupported
        && !_context.isCP3Enabled()) {
      loginWithCustomerPortalToken(isHumanLogin);
    }
  }

  /**
   * {@code loginContext} should have permanent token set, in this case user will be authenticated using it.
   *
   * @param isHumanLogin true, if this login request initiated by user explicitly, otherwise false
   */
  public void loginWithPermToken(LoginContext loginContext, boolean isHumanLogin) throws LoginException {
    Tools.assertTrue("CompanyInfo is required for login with permanent token", loginContext.getCompanyInfo() != null);

    JsonNodeWriter json = new JsonNodeWriter();
    // The token is sent as stored, with no check that it is set.
    json.put("permanentToken", loginContext.getPermanentToken());
    json.put("isHumanLogin", isHumanLogin);
    int clientLanguageId = _context.getPrefManager().getLanguageLocaleId();
    if (clientLanguageId > 0)
      json.put("appLanguageId", clientLanguageId);
    String legacyLoginControllerSlug = getCurrentApiSlug(true);
    String loginByPermanentTokenUrl = legacyLoginControllerSlug + "/AssistedLoginByPermanentToken";
    HttpResponseWrapper wrapper = post(loginByPermanentTokenUrl, json, false);
    handleLoginWithPermTokenResult(loginContext, wrapper);

    if (_isNewApiSupported
        && !_context.isCP3Enabled()) {
      loginWithCustomerPortalToken(isHumanLogin);
    }
  }

  /**
   * Method to log in using either SSO Login Token/Secret Value pair or SSO Refresh Token.
   * In case {@code loginContext} contains both values, we'll pick Login Token/Secret Value pair.
   * cp3 is always enabled for SSO flow
   */
  public void loginWithSso(LoginContext loginContext, boolean isHumanLogin)
      throws LoginException {
    // Uses the same LoginByUserIdPassword endpoint as credential login, telling them apart only by
    // the JSON fields sent.
    JsonNodeWriter json = new JsonNodeWriter();

    CompanyInfo companyInfo = loginContext.getCompanyInfo();
    Tools.assertTrue("HttpClient.loginWithSso: (companyInfo != null) must be true.", companyInfo != null);
    json.put("companyName", companyInfo.getCompanyName());

    String ssoLoginToken = loginContext.getSsoLoginToken();
    String ssoLoginSecretValue = loginContext.getSsoLoginSecretValue();
    String ssoRefreshToken = loginContext.getSsoRefreshToken();
    if (!Tools.isEmpty(ssoLoginToken) && !Tools.isEmpty(ssoLoginSecretValue)) {
      json.put("ssoLoginToken", ssoLoginToken);
      json.put("ssoLoginSecretValue", ssoLoginSecretValue);
    } else if (!Tools.isEmpty(ssoRefreshToken)) {
      json.put("ssoRefreshToken", ssoRefreshToken);
    } else {
      throw new AssertionError("HttpClient.loginWithSso: (!Tools.isEmpty(ssoLoginToken) && !Tools.isEmpty(ssoLoginSecretValue) || !Tools.isEmpty(ssoRefreshToken)) must be true.");
    }

    json.put("isHumanLogin", isHumanLogin);

    int clientLanguageId = _context.getPrefManager().getLanguageLocaleId();
    if (clientLanguageId > 0) {
      json.put("appLanguageId", clientLanguageId);
    }

    String loginByUserIdPasswordUrl = getCurrentApiSlug(true) + "/LoginByUserIdPassword";
    HttpResponseWrapper wrapper = post(loginByUserIdPasswordUrl, json, false);

    handleLoginWithSsoResult(loginContext, wrapper);

    // Checked after the login has already changed the client state, so a failed assertion leaves a
    // logged-in session.
    Tools.assertTrue("HttpClient.loginWithSso: _context.isCP3Enabled() must be true.", _context.isCP3Enabled());
  }

  /**
   * Logs in with an assisted login temporary token.
   *
   * @param token        assisted login token
   * @param loginContext login context needed to extract company information
   * @param isHumanLogin true, if this login request initiated by user explicitly, otherwise false
   */
  public void loginWithTempToken(String token, LoginContext loginContext, boolean isHumanLogin)
      throws LoginException {
    // Requires company info on the context. The token itself comes from the parameter, not from
    // loginContext.
    Tools.assertTrue("CompanyInfo is required for login with temp token", loginContext.getCompanyInfo() != null);
    JsonNodeWriter json = new JsonNodeWriter();
    json.put("tempToken", token);
    json.put("isHumanLogin", isHumanLogin);
    int clientLanguageId = _context.getPrefManager().getLanguageLocaleId();
    if (clientLanguageId > 0)
      json.put("appLanguageId", clientLanguageId);
    // The format locale is sent as "afl", and only when it is positive, like the language id.
    int farmLocaleId = _context.getPrefManager().getFormatLocaleId();
    if (farmLocaleId > 0)
      json.put("afl", farmLocaleId);
    String legacyLoginControllerSlug = getCurrentApiSlug(true);
    String loginByTemporaryTokenUrl = legacyLoginControllerSlug + "/AssistedLoginByTempToken";
    HttpResponseWrapper wrapper = post(loginByTemporaryTokenUrl, json, false);
    handleLoginWithTempTokenResult(loginContext, wrapper);

    if (_isNewApiSupported
        && !_context.isCP3Enabled()) {
      loginWithCustomerPortalToken(isHumanLogin);
    }
  }

  /**
   * Only legacy mode calls the server. In new-API mode logout just clears the cookies and local
   * state. If the legacy call throws, the cookies and state are left as they were.
   */
  public void logout() throws LoginException, OfflineException {
    if (!_isNewApiSupported) {
      String legacyLoginControllerSlug = getCurrentApiSlug(true);
      String logoutMobileUrl = legacyLoginControllerSlug + "/LogoutMobile";
      post(logoutMobileUrl, null, false);
    }
    WebviewCookieHandler.clear();
    markNotLoggedIn();
  }

  public final void markNotLoggedIn() {
    markNotLoggedIn(false);
  }

  /**
   * Resets the four session fields to their initial values. Unless told not to, it also clears the
   * SSO login fields and permanent token of the saved last login context, so an automatic re-login
   * cannot reuse them.
   */
  public void markNotLoggedIn(boolean doNotResetLastLoginContext) {
    _isLoggedIn = false;
    _currentServerBaseUrl = null;
    _isNewApiSupported = true;
    _userData = null;
    if (!doNotResetLastLoginContext) {
      LoginContext lastLoginContext = _context.getLastLoginContext();
      lastLoginContext.clearSsoLoginFields();
      lastLoginContext.setPermanentToken(null);
      _context.updateLastLoginContext(lastLoginContext);
    }
  }

  /**
   * Restores exactly the four fields that onSaveState writes. Transport, context and the HTTPS
   * setting come from the constructor.
   */
  public void onRestoreState(ApplicationState state) {
    _isLoggedIn = state.isLoggedIn();
    _userData = state.getUserData();
    _currentServerBaseUrl = state.getServerBaseUrl();
    _isNewApiSupported = state.isNewApiSupported();
  }

  public void onSaveState(ApplicationState state) {
    state.setLoggedIn(_isLoggedIn);
    state.setUserData(_userData);
    state.setServerBaseUrl(_currentServerBaseUrl);
    state.setNewApiSupported(_isNewApiSupported);
  }

  /**
   * Needs a saved last login context and reads the last login time from _userData. This is a
   * non-human login.
   */
  public void reLogin() throws LoginException {
    LoginContext loginContext = _context.getLastLoginContext();
    if (loginContext == null)
      throw new IllegalStateException("Can't re-login: user has never been logged in");
    long lastLoginDateTime = _userData.getLastLoginDateTime();
    reLogin(loginContext, lastLoginDateTime, false);
  }

  /**
   * Same path as reLogin, but marked as a human login and using the caller's context and
   * timestamp.
   */
  public void reLoginFromUi(LoginContext loginContext, long lastLoginDateTime) throws LoginException {
    reLogin(loginContext, lastLoginDateTime, true);
  }

  /**
   * The slug follows the current API mode and the message's controller. Server errors and missing
   * web methods go back to the message's handlers, while login and offline errors from sendRequest
   * pass up to the caller.
   */
  public void sendMessage(JsonMessage message) {
    String slug = getCurrentApiSlug(message.isLegacyLoginControllerMethod()) + "/" + message.getWebMethodName();
    try {
      message.setContext(_context);
      HttpResponseWrapper response = post(slug, message);
      JsonNodeParser responseDataJson = response.getJsonDataNodeParser();
      message.handleResponse(responseDataJson);
    } catch (ServerException e) {
      message.handleError(e, e.getResponse());
    } catch (MissingWebMethodException e) {
      message.handleMissingWebMethod(e);
    }
  }

  public void setUserData(UserData userData) {
    _userData = userData;
  }

  /**
   * Keeps the given arrays by reference and does not copy them.
   */
  public static class DomainCertificatePinSet {
    private final String[] _domains;
    private final String[] _certificatePins;

    public DomainCertificatePinSet(String[] domains, String[] certificatePins) {
      _domains = domains;
      _certificatePins = certificatePins;
    }

    /**
     * Adds every domain-pin pair, so one domain with two pins adds two entries to the builder.
     */
    public void applyTo(CertificatePinner.Builder builder) {
      for (String domain : _domains) {
        for (String pin : _certificatePins) {
          builder.add(domain, pin);
        }
      }
    }
  }
}
