// Backend stand-in (stubs/server): the work-order backend's other ways in (the e-mailed login link
// with its temporary and permanent tokens, SSO login and logout with the pages the browser opens),
// the legal agreement, and the tag lookup made before login; answered from State by StubServer.
// "E-mails" are recorded on the user (sentLoginLinks); tokens live on the user they belong to.
package com.mibetro.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import static com.mibetro.stubserver.StubServer.JSON;

final class LoginVariantMethods {
  /** Login codes (LoginException.LoginCode) of these login calls. */
  static final int TEMP_TOKEN_EXPIRED = 100, PERM_TOKEN_EXPIRED = 102, SSO_LOGIN_FAILED = 200;
  /** GetAssetInfo error code for an unknown tag. */
  static final int TAG_NOT_FOUND = 11241;
  /** An e-mailed login link stays valid this long. */
  static final long TEMP_TOKEN_LIFETIME_MS = 15 * 60 * 1000L;

  private LoginVariantMethods() {
  }

  static void register(StubServer s) {
    s.onOpen("SendAssistedLoginLink", LoginVariantMethods::sendLoginLink);
    s.onOpen("AssistedLoginByTempToken", LoginVariantMethods::loginByTempToken);
    s.onOpen("AssistedLoginByPermanentToken", c -> {
      ObjectNode user = userWithToken(c.state, "permanentTokens", c.string("permanentToken"));
      if (user == null) return LoginMethods.failure(PERM_TOKEN_EXPIRED, null);
      return LoginMethods.loginAnswer(c, user).put("permanentToken", c.string("permanentToken"));
    });
    // The SSO pages under <ssoRootUrl>/CP30/ (GET from the browser): the signed-in user comes from
    // the identity provider, given here as the query parameter userName.
    s.onOpen("mobile-sso-login", LoginVariantMethods::ssoLoginPage);
    s.onOpen("mobile-sso-logout", c -> {
      ObjectNode user = userWithToken(c.state, "ssoLogoutTokens", query(c).get("ssoLogoutToken"));
      if (user != null) {
        user.remove("ssoLogoutTokens");
        user.remove("ssoRefreshTokens");
      }
      return JSON.createObjectNode().put("redirectUrl", "mibetro-cc://sso/logoutComplete");
    });
    s.on("GetLegalAgreementData", c -> {
      ObjectNode company = c.state.company(c.user);
      JsonNode accepted = c.user.path("legalAgreementAcceptance");
      ObjectNode answer = JSON.createObjectNode()
          .put("isNeverAcceptedLegalAgreement", !accepted.path("isAccepted").asBoolean())
          .put("legalAgreementVersionId", company.path("legalAgreementVersionId").asText(""))
          .put("legalAgreementType", company.path("legalAgreementType").asText("simple"));
      answer.set("legalAgreementLinks", company.path("legalAgreementLinks"));
      answer.set("checkboxTexts", company.has("legalAgreementCheckboxTexts")
          ? company.get("legalAgreementCheckboxTexts") : JSON.createArrayNode());
      return answer;
    });
    s.on("UpdateLegalAgreementStatus", c -> {
      ObjectNode company = c.state.company(c.user);
      String countryCode = c.string("countryCode");
      if (c.state.find("countries", "code", countryCode) == null) throw new StubServer.Fail("Unknown country: " + countryCode);
      boolean accepted = c.bool("isAccepted", false);
      String version = c.string("legalAgreementVersionId");
      c.user.putObject("legalAgreementAcceptance").put("isAccepted", accepted).put("versionId", version)
          .put("countryCode", countryCode).put("languageId", c.integer("languageId", 0))
          .put("utc", State.utc(System.currentTimeMillis()));
      if (accepted && version != null && version.equals(company.path("legalAgreementVersionId").asText(null))) {
        c.user.put("acceptedLegalAgreementVersionId", version);
        c.user.put("countryCode", countryCode);
      }
      String current = company.path("legalAgreementVersionId").asText(null);
      ObjectNode answer = JSON.createObjectNode().put("isLegalAgreementAcceptanceRequired",
          current != null && !current.equals(c.user.path("acceptedLegalAgreementVersionId").asText(null)));
      answer.set("legalAgreementLinks", company.path("legalAgreementLinks"));
      return answer;
    });
    s.onOpen("GetAssetInfo", c -> {
      ObjectNode company = c.state.companies.get(c.integer("companyId", 0));
      String tagId = c.string("assetTagId");
      ObjectNode asset = null;
      for (ObjectNode a : c.state.assets.values())
        for (JsonNode tag : a.path("tags")) if (tag.asText().equalsIgnoreCase(tagId == null ? "" : tagId)) asset = a;
      if (company == null || asset == null) throw new StubServer.Fail(1, TAG_NOT_FOUND, "Tag not found: " + tagId);
      return JSON.createObjectNode().put("isAnonymousSubmissionAllowed", company.path("isAnonymousSubmissionAllowed").asBoolean());
    });
  }

  /** Mails the user (found by e-mail or user name in the company) a link with a new single-use temporary token. */
  private static JsonNode sendLoginLink(StubServer.Call c) {
    ObjectNode company = c.state.companyByName(c.string("companyName"));
    String contactInfo = c.string("contactInfo");
    if (company == null || contactInfo == null) throw new StubServer.Fail("Unknown company or contact");
    ObjectNode user = c.state.userByName(company.path("id").asInt(), contactInfo);
    for (ObjectNode u : c.state.users.values())
      if (user == null && u.path("companyId").asInt() == company.path("id").asInt()
          && u.path("email").asText().equalsIgnoreCase(contactInfo.trim())) user = u;
    if (user == null) throw new StubServer.Fail("No contact with this e-mail address");
    String token = State.newToken();
    user.putObject("tempToken").put("token", token).put("expires", System.currentTimeMillis() + TEMP_TOKEN_LIFETIME_MS);
    user.withArray("sentLoginLinks").add("mibetro-cc://login?temptoken=" + token);
    return null;
  }

  /** Uses up the temporary token and opens a session with a new permanent token. */
  private static JsonNode loginByTempToken(StubServer.Call c) {
    String token = c.string("tempToken");
    ObjectNode user = null;
    for (ObjectNode u : c.state.users.values())
      if (token != null && token.equals(u.path("tempToken").path("token").asText(null))) user = u;
    if (user == null) return LoginMethods.failure(TEMP_TOKEN_EXPIRED, null);
    boolean expired = user.path("tempToken").path("expires").asLong() < System.currentTimeMillis();
    user.remove("tempToken");
    if (expired) return LoginMethods.failure(TEMP_TOKEN_EXPIRED, null);
    String permanentToken = State.newToken();
    user.withArray("permanentTokens").add(permanentToken);
    return LoginMethods.loginAnswer(c, user).put("permanentToken", permanentToken);
  }

  /** The SSO login page: records a login token for the user and the app's secret hash, and sends the browser back to the app. */
  private static JsonNode ssoLoginPage(StubServer.Call c) {
    Map<String, String> query = query(c);
    String hash = query.get("ssoLoginSecretValueHash");
    ObjectNode user = null;
    for (ObjectNode u : c.state.users.values())
      if (u.path("userName").asText().equalsIgnoreCase(query.getOrDefault("userName", ""))) user = u;
    if (user == null || hash == null) throw new StubServer.Fail("SSO sign-in failed");
    String token = State.newToken();
    user.putObject("ssoLogin").put("token", token).put("secretHash", hash);
    return JSON.createObjectNode().put("redirectUrl", "mibetro-cc://sso/login?ssoLoginToken=" + token);
  }

  /**
   * LoginByUserIdPassword with ssoLoginToken + ssoLoginSecretValue (the SHA-256 of the decoded
   * secret must be the hash the login page recorded) or with ssoRefreshToken.
   */
  static JsonNode ssoLogin(StubServer.Call c) throws Exception {
    ObjectNode company = c.state.companyByName(c.string("companyName"));
    ObjectNode user = null;
    String loginToken = c.string("ssoLoginToken"), refreshToken = c.string("ssoRefreshToken");
    if (loginToken != null) {
      for (ObjectNode u : c.state.users.values())
        if (loginToken.equals(u.path("ssoLogin").path("token").asText(null))) user = u;
      if (user != null) {
        String hash = user.path("ssoLogin").path("secretHash").asText();
        user.remove("ssoLogin");
        byte[] secret = Base64.getDecoder().decode(c.string("ssoLoginSecretValue") == null ? "" : c.string("ssoLoginSecretValue"));
        String actual = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(secret));
        if (!actual.equals(hash)) user = null;
      }
    } else {
      user = userWithToken(c.state, "ssoRefreshTokens", refreshToken);
    }
    if (user == null || company == null || company.path("id").asInt() != user.path("companyId").asInt()
        || !company.path("isSsoAllowed").asBoolean()) return LoginMethods.failure(SSO_LOGIN_FAILED, null);
    String newRefresh = State.newToken(), logout = State.newToken();
    user.withArray("ssoRefreshTokens").add(newRefresh);
    user.withArray("ssoLogoutTokens").add(logout);
    return LoginMethods.loginAnswer(c, user).put("ssoRefreshToken", newRefresh).put("ssoLogoutToken", logout);
  }

  /** The user holding the token in the named token list. */
  private static ObjectNode userWithToken(State state, String list, String token) {
    if (token == null) return null;
    for (ObjectNode u : state.users.values())
      for (JsonNode t : u.path(list)) if (t.asText().equals(token)) return u;
    return null;
  }

  private static Map<String, String> query(StubServer.Call c) {
    Map<String, String> result = new HashMap<>();
    String raw = URI.create(c.exchange.getRequestURI().toString()).getRawQuery();
    if (raw == null) return result;
    for (String pair : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      result.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    return result;
  }
}
