// Backend stand-in (stubs/server): the in-memory state of the work-order backend that StubServer
// replaces. Loaded from the seed file stub-seed.json; every change the app makes is kept here.
package com.mibetro.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class State {
  /** Notification type of each run flag (the client's NotificationType table). */
  private static final int[] RUN_FLAG_NOTIFICATION_TYPES = {0, 40, 35, 39, 36, 41, 37, 42, 43};

  /** The whole seed; the static-data lists are read from it by name. */
  public final ObjectNode seed;
  public final Map<Integer, ObjectNode> companies = new LinkedHashMap<>();
  public final Map<Integer, ObjectNode> users = new LinkedHashMap<>();
  public final Map<Integer, ObjectNode> locations = new LinkedHashMap<>();
  public final Map<Integer, ObjectNode> assets = new LinkedHashMap<>();
  public final Map<Integer, ObjectNode> tasks = new LinkedHashMap<>();
  public final Map<Integer, ObjectNode> providers = new LinkedHashMap<>();
  public final Map<Integer, ObjectNode> workOrders = new LinkedHashMap<>();
  /** apiToken (Bearer) and customerPortalToken (cookie session) to user id. */
  public final Map<String, Integer> apiTokens = new HashMap<>();
  public final Map<String, Integer> portalTokens = new HashMap<>();
  public final List<ObjectNode> notifications = new ArrayList<>();
  /** Create-request drafts by woKey (the woWizardState the client sends back is the same key). */
  public final Map<String, ObjectNode> drafts = new HashMap<>();

  public State(InputStream seedJson) throws IOException {
    seed = (ObjectNode) StubServer.JSON.readTree(seedJson);
    index("companies", companies);
    index("users", users);
    index("locations", locations);
    index("assets", assets);
    index("tasks", tasks);
    index("providers", providers);
    index("workOrders", workOrders);
    for (ObjectNode wo : workOrders.values())
      if (wo.path("runFlagId").asInt() > 0)
        notifyRunFlag(wo, wo.path("runFlagTimeStampUtc").asText(wo.path("dtCreation").asText()));
  }

  /** Loads the seed shipped on the class path (stubs/server/resources/stub-seed.json). */
  public static State loadDefault() {
    try (InputStream in = State.class.getResourceAsStream("/stub-seed.json")) {
      if (in == null) throw new IllegalStateException("stub-seed.json is not on the class path");
      return new State(in);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private void index(String name, Map<Integer, ObjectNode> target) {
    for (JsonNode n : seed.path(name)) target.put(n.path("id").asInt(), (ObjectNode) n);
  }

  public static String utc(long millis) {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date(millis));
  }

  public static String newToken() {
    return UUID.randomUUID().toString().replace("-", "");
  }

  public ObjectNode companyByName(String name) {
    for (ObjectNode c : companies.values())
      if (c.path("name").asText().equalsIgnoreCase(name == null ? "" : name.trim())) return c;
    return null;
  }

  public ObjectNode intelCompany() {
    for (ObjectNode c : companies.values()) if (c.path("isIntelCompany").asBoolean()) return c;
    return null;
  }

  public ObjectNode userByName(int companyId, String userName) {
    for (ObjectNode u : users.values())
      if (u.path("companyId").asInt() == companyId && u.path("userName").asText().equalsIgnoreCase(userName)) return u;
    return null;
  }

  public ObjectNode company(ObjectNode user) {
    return companies.get(user.path("companyId").asInt());
  }

  /** Entry of a seed list by a key field, e.g. find("countries", "code", "US"). */
  public ObjectNode find(String list, String key, String value) {
    for (JsonNode n : seed.path(list)) if (n.path(key).asText().equals(value)) return (ObjectNode) n;
    return null;
  }

  /** The locations a user works with: its locationIds, or all of them when it has none. */
  public List<ObjectNode> locationsOf(ObjectNode user) {
    if (!user.has("locationIds")) return new ArrayList<>(locations.values());
    List<ObjectNode> result = new ArrayList<>();
    for (JsonNode id : user.path("locationIds"))
      if (locations.containsKey(id.asInt())) result.add(locations.get(id.asInt()));
    return result;
  }

  /** A work order in one of the user's locations that the user asked for, or any one if the user may see all. */
  public boolean isVisible(ObjectNode user, ObjectNode wo) {
    boolean inScope = locationsOf(user).contains(locations.get(wo.path("locationId").asInt()));
    return inScope && (user.path("canViewAnyRequest").asBoolean() || isOwn(user, wo, true));
  }

  public boolean isOwn(ObjectNode user, ObjectNode wo, boolean orCreated) {
    int id = user.path("id").asInt();
    return wo.path("contactId").asInt() == id || (orCreated && wo.path("createdById").asInt() == id);
  }

  /** A run flag asking the contact to act (rejected, review request/quote/estimate, verify, invoices) on a live work order. */
  public boolean needsAttention(ObjectNode wo) {
    int flag = wo.path("runFlagId").asInt();
    return flag >= 2 && flag <= 8 && wo.path("statusId").asInt() != 3;
  }

  /** Records the notification of the work order's current run flag, raised at the given UTC time. */
  public void notifyRunFlag(ObjectNode wo, String timeStampUtc) {
    int flag = wo.path("runFlagId").asInt();
    wo.put("runFlagTimeStampUtc", timeStampUtc);
    for (ObjectNode n : notifications)
      if (n.path("workOrderId").asInt() == wo.path("id").asInt() && n.path("runFlagId").asInt() == flag
          && n.path("runFlagTimeStampUtc").asText().equals(timeStampUtc)) return;
    String flagName = seed.path("runFlagNames").path(String.valueOf(flag)).asText();
    ObjectNode n = StubServer.JSON.createObjectNode();
    n.put("workOrderId", wo.path("id").asInt());
    n.put("runFlagId", flag);
    n.put("runFlagName", flagName);
    n.put("runFlagTimeStampUtc", timeStampUtc);
    n.put("runFlagTimeZone", locations.get(wo.path("locationId").asInt()).path("timeZone").asText(null));
    n.put("notificationTypeId", flag < RUN_FLAG_NOTIFICATION_TYPES.length ? RUN_FLAG_NOTIFICATION_TYPES[flag] : -1);
    n.put("isSeen", false);
    n.put("notificationSubject", "Request #" + wo.path("number").asText() + ": " + flagName);
    notifications.add(n);
  }
}
