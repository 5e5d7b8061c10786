// Backend stand-in (stubs/server): the work-order backend's settings web methods (password change
// and reset link, languages, countries, contact details and customer groups), answered from State
// by StubServer.
package com.mibetro.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static com.mibetro.stubserver.StubServer.JSON;

final class SettingsMethods {
  /** ChangePassword resultCode values (BaseChangePasswordMessage.UpdateResult). */
  static final int PASSWORD_CHANGED = 0, OLD_PASSWORD_INVALID = 1, NEW_PASSWORD_VIOLATES_POLICY = 2;
  /** Contact fields ChangeCurrentContactDetails writes as they are. */
  private static final String[] EDITABLE_FIELDS = {"firstName", "lastName", "phoneNumber", "mobilePhone", "homePhone",
      "altPhone", "fax", "email", "email2", "email3", "disablePasswordExpirationAlert", "languageId", "customerGroups"};

  private SettingsMethods() {
  }

  static void register(StubServer s) {
    s.onOpen("ChangePassword", SettingsMethods::changePassword);
    s.onOpen("SendPasswordResetLink", c -> {
      ObjectNode user = identify(c);
      ObjectNode request = JSON.createObjectNode().put("contactEmailAddress", c.string("contactEmailAddress"))
          .put("requestedUtc", State.utc(System.currentTimeMillis()));
      user.withArray("passwordResetLinks").add(request);
      return null;
    });
    s.on("GetLanguages", c -> JSON.createObjectNode().set("languages", c.state.seed.get("languages")));
    s.on("GetCountries", c -> JSON.createObjectNode().set("countries", c.state.seed.get("countries")));
    s.on("UpdateContactCountry", c -> {
      String code = c.string("countryCode");
      if (c.state.find("countries", "code", code) == null) throw new StubServer.Fail("Unknown country: " + code);
      c.user.put("countryCode", code);
      return null;
    });
    s.on("ChangeCurrentContactDetails", SettingsMethods::changeContactDetails);
    s.on("GetAvailableCustomerGroups", SettingsMethods::availableCustomerGroups);
  }

  /** The signed-in user, or before login the one named by userId (user name) and companyName. */
  private static ObjectNode identify(StubServer.Call c) {
    if (c.user != null) return c.user;
    ObjectNode company = c.state.companyByName(c.string("companyName"));
    ObjectNode user = company == null ? null : c.state.userByName(company.path("id").asInt(), c.string("userId"));
    if (user == null) throw new StubServer.Fail("Unknown user");
    return user;
  }

  private static JsonNode changePassword(StubServer.Call c) {
    ObjectNode user = identify(c);
    String oldPassword = c.string("oldPassword"), newPassword = c.string("newPassword");
    int resultCode;
    if (!user.path("password").asText().equals(oldPassword)) resultCode = OLD_PASSWORD_INVALID;
    else if (!meetsPolicy(c.state.company(user).path("passwordPolicy"), newPassword)) resultCode = NEW_PASSWORD_VIOLATES_POLICY;
    else {
      resultCode = PASSWORD_CHANGED;
      user.put("password", newPassword);
      user.remove("mustChangePassword");
    }
    return JSON.createObjectNode().put("resultCode", resultCode);
  }

  /** The company's password policy: minimum length and the required character kinds. */
  static boolean meetsPolicy(JsonNode policy, String password) {
    if (password == null || password.isEmpty()) return false;
    if (policy.isMissingNode() || policy.isNull()) return true;
    if (password.length() < policy.path("minimumLength").asInt(0)) return false;
    if (policy.path("isNumericCharacterRequired").asBoolean() && password.chars().noneMatch(Character::isDigit)) return false;
    if (policy.path("isUppercaseCharacterRequired").asBoolean() && password.chars().noneMatch(Character::isUpperCase)) return false;
    return !policy.path("isSpecialCharacterRequired").asBoolean()
        || password.chars().anyMatch(ch -> !Character.isLetterOrDigit(ch) && !Character.isWhitespace(ch));
  }

  /** Saves the sent contact details when its concurrencyId is current; bumps it and answers the new details. */
  private static JsonNode changeContactDetails(StubServer.Call c) {
    JsonNode details = c.data.path("contactDetails");
    if (details.path("id").asInt() != c.user.path("id").asInt()) throw new StubServer.Fail("Not the current contact");
    if (details.path("concurrencyId").asInt() != c.user.path("concurrencyId").asInt())
      throw new StubServer.Fail("The contact details were changed by someone else; reload them and try again");
    for (String key : EDITABLE_FIELDS) if (details.has(key)) c.user.set(key, details.get(key));
    if (details.path("customFields").isArray()) saveCustomFields(c.user, details.path("customFields"));
    c.user.put("concurrencyId", c.user.path("concurrencyId").asInt() + 1);
    return ContactMethods.contactDetails(c.user);
  }

  /** Writes each sent custom field's value onto the user's field with the same id. */
  private static void saveCustomFields(ObjectNode user, JsonNode sent) {
    for (JsonNode field : sent)
      for (JsonNode own : user.path("customFields"))
        if (own.path("id").asInt() == field.path("id").asInt() && field.has("value"))
          ((ObjectNode) own).set("value", field.get("value"));
  }

  /** All customer groups but the excluded ones (or the contact's own), searched by title, paged. */
  private static JsonNode availableCustomerGroups(StubServer.Call c) {
    Set<Integer> exclude = new HashSet<>();
    if (c.data.path("excludeIds").isArray()) for (JsonNode id : c.data.path("excludeIds")) exclude.add(id.asInt());
    else {
      ObjectNode contact = c.state.users.get(c.integer("contactId", c.user.path("id").asInt()));
      if (contact != null) for (JsonNode group : contact.path("customerGroups")) exclude.add(group.path("id").asInt());
    }
    String search = c.string("searchTerm");
    List<ObjectNode> groups = new ArrayList<>();
    for (JsonNode group : c.state.seed.path("customerGroups")) {
      if (exclude.contains(group.path("id").asInt())) continue;
      if (search != null && !group.path("title").asText().toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) continue;
      groups.add((ObjectNode) group);
    }
    return StubServer.listAnswer(c, "items", groups);
  }
}
