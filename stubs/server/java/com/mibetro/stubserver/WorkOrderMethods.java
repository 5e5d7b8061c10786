// Backend stand-in (stubs/server): the work-order backend's work-order list and notification web
// methods, answered from State by StubServer.
package com.mibetro.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.mibetro.stubserver.StubServer.JSON;

final class WorkOrderMethods {
  /** sortBy: 0 number, 1 created, 2 due, 3 scheduled date. */
  private static final String[] SORT_KEYS = {"id", "dtCreation", "dtDue", "dtStart"};

  private WorkOrderMethods() {
  }

  static void register(StubServer s) {
    s.on("GetContactNotifications", c -> {
      List<ObjectNode> items = new ArrayList<>();
      for (ObjectNode n : c.state.notifications) {
        ObjectNode wo = c.state.workOrders.get(n.path("workOrderId").asInt());
        if (c.state.isVisible(c.user, wo) && c.state.isOwn(c.user, wo, true)) items.add(NotificationMethods.seenBy(c.user, n));
      }
      return StubServer.listAnswer(c, "items", items);
    });
    s.on("GetContactRequests", WorkOrderMethods::contactRequests);
  }

  /** The user's work orders by statusOrType, ownerType, scope and text; sorted and paged. The dashboard asks for the count needing attention. */
  private static JsonNode contactRequests(StubServer.Call c) {
    State state = c.state;
    ObjectNode user = c.user;
    boolean countMode = c.bool("countNeedAttentionWorkOrders", false);
    int statusOrType = countMode ? 0 : c.integer("statusOrType", 1);
    int ownerType = c.integer("ownerType", user.path("canViewAnyRequest").asBoolean() ? 0 : 1);
    int scopeId = c.integer("scopeActorId", 0);
    String scopeKey = c.integer("scopeActorTypeId", 6) == 11 ? "customerGroupId" : "customerId";
    String text = c.string("textSearchValue");
    List<ObjectNode> found = new ArrayList<>();
    for (ObjectNode wo : state.workOrders.values()) {
      if (!state.isVisible(user, wo) || !isStatusOrType(state, wo, statusOrType)) continue;
      if (ownerType == 1 && !state.isOwn(user, wo, false)
          || ownerType == 2 && wo.path("createdById").asInt() != user.path("id").asInt()) continue;
      if (scopeId > 0 && wo.path(scopeKey).asInt() != scopeId) continue;
      if (text != null && !matchesText(state, wo, text.toLowerCase(Locale.ROOT), c.integer("textSearchType", 1))) continue;
      found.add(wo);
    }
    int sortBy = c.integer("sortBy", 1);
    String sortKey = sortBy >= 0 && sortBy < SORT_KEYS.length ? SORT_KEYS[sortBy] : "dtCreation";
    Comparator<ObjectNode> order = sortKey.equals("id") ? Comparator.comparingInt(wo -> wo.path("id").asInt())
        : Comparator.comparing(wo -> wo.path(sortKey).asText(""));
    found.sort(c.integer("sortDirection", 2) == 1 ? order : order.reversed());
    List<ObjectNode> items = new ArrayList<>();
    for (ObjectNode wo : found) items.add(listItem(state, wo));
    ObjectNode answer = StubServer.listAnswer(c, "items", items);
    if (countMode) answer.put("needAttentionWorkOrdersCount", items.size());
    return answer;
  }

  /** statusOrType: 0 need attention, 1 open, 2 open emergency, 6 open reactive, 3 open PM, 4 completed, 5 deferred. */
  private static boolean isStatusOrType(State state, ObjectNode wo, int statusOrType) {
    int status = wo.path("statusId").asInt();
    boolean open = status == 1 || status == 2 || status == 6 || status == 8;
    switch (statusOrType) {
      case 0: return state.needsAttention(wo);
      case 2: return open && priority(state, wo).path("isEmergency").asBoolean();
      case 3: return open && wo.path("typeId").asInt() == 2;
      case 4: return status == 9;
      case 5: return status == 7;
      case 6: return open && wo.path("typeId").asInt() != 2;
      default: return open;
    }
  }

  /** textSearchType: 0 number starts with, 1 number, location or description contains, 2 notes contain. */
  private static boolean matchesText(State state, ObjectNode wo, String text, int type) {
    String number = wo.path("number").asText().toLowerCase(Locale.ROOT);
    StringBuilder haystack = new StringBuilder();
    if (type == 0) return number.startsWith(text);
    if (type == 2) {
      for (JsonNode note : wo.path("notes")) haystack.append(note.path("comment").asText()).append('\n');
    } else {
      haystack.append(number).append('\n').append(state.locations.get(wo.path("locationId").asInt()).path("displayableName").asText());
      for (JsonNode item : wo.path("items")) haystack.append('\n').append(item.path("description").asText());
    }
    return haystack.toString().toLowerCase(Locale.ROOT).contains(text);
  }

  static ObjectNode priority(State state, ObjectNode wo) {
    ObjectNode priority = state.find("priorities", "id", wo.path("priorityId").asText());
    return priority != null ? priority : JSON.createObjectNode();
  }

  /** A WoListItem of GetContactRequests. */
  static ObjectNode listItem(State state, ObjectNode wo) {
    JsonNode item = wo.path("items").path(0);
    ObjectNode location = state.locations.get(wo.path("locationId").asInt());
    ObjectNode provider = state.providers.get(wo.path("assigneeId").asInt());
    String flag = wo.path("runFlagId").asText();
    ObjectNode answer = JSON.createObjectNode()
        .put("workOrderId", wo.path("id").asInt())
        .put("displayableName", wo.path("number").asText())
        .put("workOrderNumber", wo.path("number").asText())
        .put("woTypeId", wo.path("typeId").asInt())
        .put("currentStepId", wo.path("currentStepId").asInt())
        .put("woStatusId", wo.path("statusId").asInt())
        .put("woStatusName", state.seed.path("woStatusNames").path(wo.path("statusId").asText()).asText(null))
        .put("runFlagId", wo.path("runFlagId").asInt())
        .put("runFlagName", state.seed.path("runFlagNames").path(flag).asText(null))
        .put("communityName", location.path("displayableName").asText())
        .put("assetName", state.assets.containsKey(item.path("assetId").asInt())
            ? state.assets.get(item.path("assetId").asInt()).path("name").asText() : null)
        .put("taskName", state.tasks.containsKey(item.path("taskId").asInt())
            ? state.tasks.get(item.path("taskId").asInt()).path("name").asText() : null)
        .put("isMultyItem", wo.path("items").size() > 1)
        .put("assigneeName", provider != null ? provider.path("name").asText() : null)
        .put("timeZoneIanaName", location.path("timeZone").asText(null))
        .put("taskComment", item.path("description").asText(null))
        .put("isRunFlagCommandAvailable", state.needsAttention(wo));
    for (String date : new String[] {"dtCreation", "dtDue", "dtStart"}) if (wo.hasNonNull(date)) answer.set(date, wo.get(date));
    return answer;
  }
}
