// Backend stand-in (stubs/server): the work-order backend's static-data, contact-details and
// location web methods, answered from State by StubServer.
package com.mibetro.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.mibetro.stubserver.StubServer.JSON;

/**
 * Binds the company-settings, theme, contact-details, static-list and location web methods to
 * handlers that read the seed data, users and locations held in State and build Jackson answers.
 * Each static list carries a hash of its JSON text, so a client whose cached hash matches gets
 * back only the hash. Contact details are a fixed projection of the user node, with defaults for
 * missing lists and flags; contactDetails is package-visible so other handlers can build the same
 * object. The location lookup narrows the user's online locations step by step and can reduce them
 * to one best match.
 */
final class ContactMethods {
  /** List-type static data: web method and the seed list it serves. */
  private static final String[][] STATIC_LISTS = {{"GetCurrencyList", "currencies"},
      {"GetAllowedFileExtensionsList", "fileExtensions"}, {"GetCurrentUiLabels", "uiLabels"},
      {"GetPriorities", "priorities"}, {"GetEmergencyReasons", "emergencyReasons"}};
  /** Contact fields copied as they are into the contact-details object. */
  private static final String[] CONTACT_FIELDS = {"firstName", "lastName", "phoneNumber", "mobilePhone", "homePhone",
      "altPhone", "fax", "email", "email2", "email3", "languageId", "concurrencyId", "defaultCustomerId",
      "customFields", "customerGroups", "isConfirmLocation", "preferredLocationId", "disablePasswordExpirationAlert",
      "canViewAnyRequest", "defaultContactAt"};

  private ContactMethods() {
  }

  static void register(StubServer s) {
    // Settings and theme are returned exactly as they are in the seed, with nothing added.
    s.on("GetCompanySettings", c -> c.state.seed.get("companySettings"));
    s.on("GetThemeSettings", c -> c.state.seed.get("themeSettings"));
    s.on("GetCurrentContactDetails", c -> contactDetails(c.user));
    // Each pair binds the web method in list[0] to the seed list named in list[1]. The loop
    // variable is captured separately on every pass, so each handler keeps its own pair.
    for (String[] list : STATIC_LISTS) s.on(list[0], c -> staticList(c, c.state.seed.get(list[1])));
    s.on("GetContactLocations", ContactMethods::contactLocations);
  }

  /** A static-data list with its hash; the items only when the client's mobileClientHash differs. */
  static ObjectNode staticList(StubServer.Call c, JsonNode items) {
    // The hash is the hex form of String.hashCode over the list's JSON text, so it changes
    // whenever any item in the seed list changes.
    String hash = Integer.toHexString(items.toString().hashCode());
    ObjectNode answer = JSON.createObjectNode().put("serverHash", hash);
    // A client that sends back the current hash gets only serverHash and keeps its cached items;
    // one that sends none or an old hash gets the items as well.
    if (!hash.equals(c.string("mobileClientHash"))) answer.set("items", items);
    return answer;
  }

  /** The contact-details object of GetCurrentContactDetails (and of the calls that change it). */
  static ObjectNode contactDetails(ObjectNode user) {
    // The name is firstName and lastName joined with a space and trimmed, so a user with only a
    // last name gets just that name, with no leading space.
    ObjectNode answer = JSON.createObjectNode().put("id", user.path("id").asInt())
        .put("name", (user.path("firstName").asText("") + " " + user.path("lastName").asText("")).trim());
    // A field missing on the user is still set here and comes out as JSON null; the next lines
    // then replace some of these values.
    for (String key : CONTACT_FIELDS) answer.set(key, user.get(key));
    // Both custom lists go out as empty arrays rather than null when the user has none.
    answer.set("customFields", user.has("customFields") ? user.get("customFields") : JSON.createArrayNode());
    answer.set("customerGroups", user.has("customerGroups") ? user.get("customerGroups") : JSON.createArrayNode());
    // A missing canViewAnyRequest is forced to false instead of the null copied above.
    answer.put("canViewAnyRequest", user.path("canViewAnyRequest").asBoolean());
    // asText(null) leaves resetPasswordEmail null when the user has no email.
    answer.put("resetPasswordEmail", user.path("email").asText(null));
    return answer;
  }

  /** The user's online locations, searched, mappable-only or reduced to the best one; with their counts. */
  private static JsonNode contactLocations(StubServer.Call c) {
    State state = c.state;
    List<ObjectNode> online = new ArrayList<>(), list = new ArrayList<>();
    // A location without an isOnline flag counts as online; only an explicit false drops it.
    for (ObjectNode location : state.locationsOf(c.user)) if (location.path("isOnline").asBoolean(true)) online.add(location);
    String search = c.string("searchTerm");
    for (ObjectNode location : online) {
      // The search matches the display name or the formatted address without regard to case, and a
      // null searchTerm keeps every online location.
      String text = (location.path("displayableName").asText() + " " + location.path("address").path("addressFormatted").asText())
          .toLowerCase(Locale.ROOT);
      if (search != null && !text.contains(search.toLowerCase(Locale.ROOT))) continue;
      // With mappableOnly set, locations at latitude and longitude 0,0 (or with no coordinates)
      // are left out.
      if (c.bool("mappableOnly", false) && !isGeocoded(location)) continue;
      list.add(location);
    }
    // Best-location reduction only runs when some location is left, so an empty search still
    // answers with an empty list.
    if (c.bool("bestLocationOnly", false) && !list.isEmpty()) {
      ObjectNode best = list.get(0);
      if (c.data.path("latitude").isNumber() && c.data.path("longitude").isNumber()) {
        double lat = c.data.path("latitude").asDouble(), lng = c.data.path("longitude").asDouble();
        // With both coordinates given, the nearest geocoded location wins. If none is geocoded,
        // the first filtered location is kept.
        best = list.stream().filter(ContactMethods::isGeocoded)
            .min(Comparator.comparingDouble(l -> distance(l, lat, lng))).orElse(best);
      } else {
        // Without coordinates, preferredLocationId is checked after lastLocationId, so it wins
        // when both are in the list; when neither is, the first filtered location stays.
        for (String key : new String[] {"lastLocationId", "preferredLocationId"})
          if (list.contains(state.locations.get(c.user.path(key).asInt()))) best = state.locations.get(c.user.path(key).asInt());
      }
      list = List.of(best);
    }
    ObjectNode answer = StubServer.listAnswer(c, "locations", list);
    // Both counts are taken over all online locations, before the search and mappable filters.
    answer.put("availableLocations", online.size());
    answer.put("geocodedLocationsCount", (int) online.stream().filter(ContactMethods::isGeocoded).count());
    return answer;
  }

  private static boolean isGeocoded(ObjectNode location) {
    JsonNode address = location.path("address");
    // Missing coordinates read as 0, so a location is geocoded when either coordinate is non-zero.
    return address.path("latitude").asDouble() != 0 || address.path("longitude").asDouble() != 0;
  }

  /** Squared equirectangular distance, enough to rank locations. */
  private static double distance(ObjectNode location, double lat, double lng) {
    double dLat = location.path("address").path("latitude").asDouble() - lat;
    // Longitude differences are scaled by the cosine of the query latitude. At latitude 60 this is
    // 0.5, so a 1-degree east-west gap counts like 0.5 degrees of latitude and adds 0.25 to the
    // square.
    double dLng = (location.path("address").path("longitude").asDouble() - lng) * Math.cos(Math.toRadians(lat));
    // The square root is left out because it does not change which location ranks nearest.
    return dLat * dLat + dLng * dLng;
  }
}
