// Backend stand-in (stubs/server): the work-order backend's company lookup, login and session web
// methods, answered from State by StubServer.
package com.mibetro.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import static com.mibetro.stubserver.StubServer.JSON;

final class LoginMethods {
  /** GetCompanyInfo fields copied from the seed's company. */
  private static final String[] COMPANY_INFO = {"serverVersion", "isAnonymousSubmissionAllowed", "isAssistedLoginAllowed",
      "isCustomerPortalModuleEnabled", "isNormalLoginAllowed", "isSsoAllowed", "ssoConfigIssue", "ssoRootUrl",
      "preferredLoginMethod", "allowedEmailDomainsList"};
  /** Login codes the client knows (LoginException.LoginCode). */
  static final int INVALID_PASSWORD = 1, UNKNOWN_USER = 2, INSUFFICIENT_DATA = 4, INVALID_COMPANY = 5,
      PORTAL_MODULE_DISABLED = 101, CHANGE_PASSWORD_REQUIRED = 104;

  private LoginMethods() {
  }

  static void register(StubServer s) {
    s.onOpen("GetCompanyInfo", c -> companyInfo(c.bool("isIntelCompany", false) ? c.state.intelCompany()
        : c.data.has("companyId") ? c.state.companies.get(c.integer("companyId", 0))
        : c.state.companyByName(c.string("companyName"))));
    s.onOpen("LoginByUserIdPassword", LoginMethods::loginByPassword);
    s.onOpen("LoginByCustomerPortalToken", c -> {
      String token = c.string("token");
      if (token == null || !c.state.portalTokens.containsKey(token)) throw new StubServer.Fail(5, 0, "Invalid portal token");
      c.exchange.getResponseHeaders().add("Set-Cookie", StubServer.SESSION_COOKIE + "=" + token + "; Path=/; HttpOnly");
      return null;
    });
    s.on("GetSessionStatus", c -> null);
    s.onOpen("LogoutMobile", c -> {
      c.state.apiTokens.remove(c.token);
      c.state.portalTokens.remove(c.token);
      return null;
    });
    s.on("UpdateContactPushNotificationAddress", c -> {
      c.user.put("pushNotificationAddress", c.string("pushNotificationToken"));
      return null;
    });
    s.on("SetContactLanguage", c -> {
      int languageId = c.integer("languageId", 0);
      if (c.state.find("languages", "languageId", String.valueOf(languageId)) == null)
        throw new StubServer.Fail("Unknown language: " + languageId);
      c.user.put("languageId", languageId);
      c.user.put("concurrencyId", c.user.path("concurrencyId").asInt() + 1);
      return null;
    });
  }

  private static ObjectNode companyInfo(ObjectNode company) {
    ObjectNode answer = JSON.createObjectNode().put("companyExists", company != null);
    if (company == null) return answer;
    answer.put("companyId", company.path("id").asInt()).put("companyName", company.path("name").asText());
    for (String key : COMPANY_INFO) if (company.has(key)) answer.set(key, company.get(key));
    return answer;
  }

  private static JsonNode loginByPassword(StubServer.Call c) throws Exception {
    if (c.data.has("ssoLoginToken") || c.data.has("ssoRefreshToken")) return LoginVariantMethods.ssoLogin(c);
    ObjectNode company = c.state.companyByName(c.string("companyName"));
    if (company == null) return failure(INVALID_COMPANY, null);
    if (!company.path("isCustomerPortalModuleEnabled").asBoolean(true)) return failure(PORTAL_MODULE_DISABLED, null);
    String userName = c.string("userId"), password = c.string("password");
    if (userName == null || userName.isEmpty() || password == null) return failure(INSUFFICIENT_DATA, null);
    ObjectNode user = c.state.userByName(company.path("id").asInt(), userName);
    if (user == null) return failure(UNKNOWN_USER, null);
    if (!user.path("password").asText().equals(password)) return failure(INVALID_PASSWORD, null);
    if (user.path("mustChangePassword").asBoolean()) {
      ObjectNode answer = failure(CHANGE_PASSWORD_REQUIRED, "The password must be changed");
      answer.put("resetPasswordEmail", user.path("email").asText(null));
      answer.put("changePasswordMode", company.path("changePasswordMode").asInt(1));
      answer.set("passwordPolicyHint", company.get("passwordPolicyHint"));
      answer.set("passwordPolicy", company.get("passwordPolicy"));
      return answer;
    }
    return loginAnswer(c, user);
  }

  static ObjectNode failure(int loginCode, String message) {
    return JSON.createObjectNode().put("loginCode", loginCode).put("loginMsg", message);
  }

  /** The successful login answer for a user: opens a session (apiToken and customerPortalToken). */
  static ObjectNode loginAnswer(StubServer.Call c, ObjectNode user) {
    State state = c.state;
    ObjectNode company = state.company(user);
    int userId = user.path("id").asInt();
    String apiToken = State.newToken(), portalToken = State.newToken();
    state.apiTokens.put(apiToken, userId);
    state.portalTokens.put(portalToken, userId);
    user.put("lastLoginUtcDateTime", State.utc(System.currentTimeMillis()));
    ObjectNode answer = JSON.createObjectNode().put("loginCode", 0);
    if (company.path("loginFlags").isObject()) answer.setAll((ObjectNode) company.get("loginFlags"));
    answer.put("serverVersion", company.path("serverVersion").asText())
        .put("actorId", userId)
        .put("databaseId", company.path("id").asInt())
        .put("userName", user.path("userName").asText())
        .put("userFirstName", user.path("firstName").asText(null))
        .put("apiToken", apiToken)
        .put("customerPortalToken", portalToken)
        .put("lastLoginUtcDateTime", user.path("lastLoginUtcDateTime").asText())
        .put("changePasswordMode", company.path("changePasswordMode").asInt(1))
        .put("isIntelCompany", company.path("isIntelCompany").asBoolean());
    answer.set("passwordPolicyHint", company.get("passwordPolicyHint"));
    answer.set("passwordPolicy", company.get("passwordPolicy"));
    int defaultLanguage = company.path("serverDefaultLanguageId").asInt(1033);
    int appLanguage = c.integer("appLanguageId", defaultLanguage);
    ObjectNode appLanguageEntry = state.find("languages", "languageId", String.valueOf(appLanguage));
    answer.put("isAppLanguageInUse", appLanguageEntry != null && appLanguageEntry.path("isInUse").asBoolean());
    language(state, answer, "appLanguage", appLanguage, false);
    language(state, answer, "userLanguage", user.path("languageId").asInt(defaultLanguage), true);
    language(state, answer, "themeLanguage", company.path("themeLanguageId").asInt(defaultLanguage), true);
    language(state, answer, "instanceLanguage", company.path("instanceLanguageId").asInt(defaultLanguage), true);
    language(state, answer, "serverDefaultLanguage", defaultLanguage, true);
    answer.put("themeLocaleId", company.path("themeLocaleId").asInt(1033));
    answer.put("instanceLocaleId", company.path("instanceLocaleId").asInt(1033));
    ObjectNode instanceCountry = state.find("countries", "code", company.path("countryCode").asText());
    ObjectNode userCountry = state.find("countries", "code", user.path("countryCode").asText());
    answer.set("instanceCountry", instanceCountry);
    answer.set("userCountry", userCountry != null ? userCountry : instanceCountry);
    String agreement = company.path("legalAgreementVersionId").asText(null);
    answer.put("isLegalAgreementAcceptanceRequired",
        agreement != null && !agreement.equals(user.path("acceptedLegalAgreementVersionId").asText(null)));
    answer.set("legalAgreementLinks", company.has("legalAgreementLinks") ? company.get("legalAgreementLinks") : JSON.createArrayNode());
    return answer;
  }

  /** Puts <prefix>Id (when withId) and <prefix>Name from the seed's languages. */
  private static void language(State state, ObjectNode answer, String prefix, int languageId, boolean withId) {
    ObjectNode entry = state.find("languages", "languageId", String.valueOf(languageId));
    if (withId) answer.put(prefix + "Id", languageId);
    answer.put(prefix + "Name", entry != null ? entry.path("nativeName").asText() : null);
  }
}
