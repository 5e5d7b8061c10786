// Backend stand-in (stubs/server): the work-order backend's create-request wizard web methods up to
// the review (bulk-verify check, contact location settings, asset drill-down, task and issue
// search, asset disambiguation, self-help lookup, duplicates and the draft work order), answered
// from State by StubServer.
package com.mibetro.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.mibetro.stubserver.StubServer.JSON;

final class CreateWoMethods {
  /** Run flag of a work order whose work waits for the contact's verification. */
  private static final int RUN_FLAG_VERIFY = 6;
  /** Statuses that end a work order: cancelled, completed. */
  private static final int STATUS_CANCELLED = 3, STATUS_COMPLETED = 9;
  private static final int NO_MATCH_TASK_ID = -1;
  private static final int ITEM_TASK_ASSET = 0, ITEM_GROUPED_TASK_ASSET = 1, ITEM_TASK_MODEL = 2;
  private static final int APPOINTMENT_PTE = 1;

  private CreateWoMethods() {
  }

  static void register(StubServer s) {
    // The bulk prompt is worth it only when more than one request waits for the user's rating.
    s.on("IsBulkVerifyPromptNecessary", c -> JSON.createObjectNode().put("result", awaitingVerification(c).size() > 1));
    s.on("UpdateContactPreferredLocation", c -> {
      c.user.set("preferredLocationId", c.data.path("preferredLocationId").isInt() ? c.data.get("preferredLocationId") : null);
      c.user.put("isConfirmLocation", c.bool("isConfirmLocation", c.user.path("isConfirmLocation").asBoolean()));
      return null;
    });
    s.on("UpdateLastLocation", c -> {
      c.user.put("lastLocationId", c.integer("lastLocationId", 0));
      return null;
    });
    s.on("GetStartAsset", CreateWoMethods::startAsset);
    s.on("GetDrillDownLevel", CreateWoMethods::drillDownLevel);
    s.on("GetAssetPath", c -> JSON.createObjectNode().set("assetPath", path(c.state, asset(c, c.integer("assetId", 0)))));
    s.on("ValidateTaskAssetBeforeWoCreation", c -> {
      ObjectNode task = c.state.tasks.get(c.integer("taskId", 0));
      return JSON.createObjectNode().put("isAssetOnline", asset(c, c.integer("assetId", 0)).path("isOnline").asBoolean())
          .put("isTaskDefault", task == null || task.path("isDefault").asBoolean());
    });
    s.on("FindSelfHelpData", c -> {
      ObjectNode task = c.state.tasks.get(c.integer("taskId", 0));
      JsonNode help = task != null ? task.path("selfHelp") : JSON.missingNode();
      return JSON.createObjectNode().put("selfHelpType", help.path("type").asInt(0))
          .put("selfHelpContent", help.path("content").asText(null));
    });
    s.on("FindPossibleDuplicates", CreateWoMethods::possibleDuplicates);
    s.on("SearchWorkOrderIssue", CreateWoMethods::searchIssue);
    s.on("GetPopularRequestsList", CreateWoMethods::popularRequests);
    s.on("TaskSearch", c -> StubServer.listAnswer(c, "tasks", taskItems(c, tasksMatching(c, c.string("searchTerm")))));
    s.on("GetModelTasks", CreateWoMethods::modelTasks);
    s.on("SearchAsset", CreateWoMethods::searchAsset);
    s.on("DisambiguateAsset", CreateWoMethods::disambiguateAsset);
    s.on("ReviewAndConfirmWorkOrder", CreateWoMethods::reviewAndConfirm);
    s.on("GetWorkOrderCustomFields", c -> StubServer.listAnswer(c, "items", customFields(c.state.seed.path("woCustomFields")
        .path(String.valueOf(c.integer("workZoneId", 0))))));
    s.on("GetContactCustomFields", c -> StubServer.listAnswer(c, "items", customFields(c.state.seed.path("contactCustomFieldDefinitions"))));
  }

  private static List<ObjectNode> awaitingVerification(StubServer.Call c) {
    List<ObjectNode> result = new ArrayList<>();
    for (ObjectNode wo : c.state.workOrders.values())
      if (wo.path("runFlagId").asInt() == RUN_FLAG_VERIFY && wo.path("statusId").asInt() != STATUS_CANCELLED
          && c.state.isOwn(c.user, wo, false)) result.add(wo);
    return result;
  }

  private static ObjectNode asset(StubServer.Call c, int id) {
    ObjectNode asset = c.state.assets.get(id);
    if (asset == null) throw new StubServer.Fail("Unknown asset " + id);
    return asset;
  }

  private static ObjectNode location(StubServer.Call c, int id) {
    ObjectNode location = c.state.locations.get(id);
    if (location == null || !c.state.locationsOf(c.user).contains(location)) throw new StubServer.Fail("Unknown location " + id);
    return location;
  }

  /** The ParentAsset path from the location's root down to the asset itself. */
  static ArrayNode path(State state, ObjectNode asset) {
    List<ObjectNode> chain = new ArrayList<>();
    for (ObjectNode a = asset; a != null; a = state.assets.get(a.path("parentId").asInt())) chain.add(0, a);
    ArrayNode answer = JSON.createArrayNode();
    for (ObjectNode a : chain)
      answer.addObject().put("id", a.path("id").asInt()).put("name", a.path("name").asText())
          .put("levelId", a.path("levelId").asInt()).put("isAvailable", a.path("isAvailable").asBoolean(true))
          .put("isOnline", a.path("isOnline").asBoolean());
    return answer;
  }

  private static String pathText(State state, ObjectNode asset) {
    List<String> names = new ArrayList<>();
    for (JsonNode a : path(state, asset)) names.add(a.path("name").asText());
    return String.join(" / ", names);
  }

  /** The location an asset belongs to: the one whose root asset is the asset's top ancestor. */
  static int locationOf(State state, ObjectNode asset) {
    ObjectNode a = asset;
    while (state.assets.containsKey(a.path("parentId").asInt())) a = state.assets.get(a.path("parentId").asInt());
    for (ObjectNode location : state.locations.values())
      if (location.path("assetId").asInt() == a.path("id").asInt()) return location.path("id").asInt();
    return 0;
  }

  /** Terminal assets under the location's root (the location's equipment). */
  private static List<ObjectNode> assetsIn(State state, ObjectNode location) {
    List<ObjectNode> result = new ArrayList<>();
    for (ObjectNode a : state.assets.values())
      if (a.path("isTerminal").asBoolean() && locationOf(state, a) == location.path("id").asInt()) result.add(a);
    return result;
  }

  private static List<ObjectNode> tasksOfModel(State state, int modelId) {
    List<ObjectNode> result = new ArrayList<>();
    for (ObjectNode t : state.tasks.values()) if (modelId > 0 && t.path("modelId").asInt() == modelId) result.add(t);
    return result;
  }

  private static JsonNode startAsset(StubServer.Call c) {
    ObjectNode root = asset(c, location(c, c.integer("workZoneId", 0)).path("assetId").asInt());
    ObjectNode answer = JSON.createObjectNode().put("startAssetId", root.path("id").asInt());
    answer.set("startAssetPath", path(c.state, root));
    return answer;
  }

  /** The asset's children and the tasks of its model. */
  private static JsonNode drillDownLevel(StubServer.Call c) {
    ObjectNode asset = asset(c, c.integer("assetId", 0));
    ObjectNode answer = JSON.createObjectNode();
    ArrayNode children = answer.putArray("childList");
    for (ObjectNode a : c.state.assets.values())
      if (a.path("parentId").asInt() == asset.path("id").asInt())
        children.addObject().put("id", a.path("id").asInt()).put("name", a.path("name").asText())
            .put("isTerminal", a.path("isTerminal").asBoolean()).put("isOnline", a.path("isOnline").asBoolean());
    ArrayNode tasks = answer.putArray("taskList");
    for (ObjectNode t : tasksOfModel(c.state, asset.path("modelId").asInt()))
      tasks.addObject().put("id", t.path("id").asInt()).put("name", t.path("name").asText())
          .put("isEmergency", t.path("isEmergency").asBoolean()).put("isDefault", t.path("isDefault").asBoolean());
    answer.putArray("unitList");
    return answer;
  }

  /** Open requests on the same asset (and task, when one is given). */
  private static JsonNode possibleDuplicates(StubServer.Call c) {
    int assetId = c.integer("assetId", 0), taskId = c.integer("taskId", 0);
    List<ObjectNode> found = new ArrayList<>();
    for (ObjectNode wo : c.state.workOrders.values()) {
      int status = wo.path("statusId").asInt();
      if (status == STATUS_CANCELLED || status == STATUS_COMPLETED || !c.state.isVisible(c.user, wo)) continue;
      for (JsonNode item : wo.path("items"))
        if (item.path("assetId").asInt() == assetId && (taskId == 0 || item.path("taskId").asInt() == taskId)) {
          found.add(WorkOrderMethods.listItem(c.state, wo));
          break;
        }
    }
    return StubServer.listAnswer(c, "items", found);
  }

  /** Tasks whose name holds every word of the search text (all tasks for no text). */
  private static List<ObjectNode> tasksMatching(StubServer.Call c, String text) {
    String[] words = text == null ? new String[0] : text.toLowerCase(Locale.ROOT).trim().split("\\s+");
    List<ObjectNode> result = new ArrayList<>();
    for (ObjectNode t : c.state.tasks.values()) {
      String name = t.path("name").asText().toLowerCase(Locale.ROOT);
      boolean all = true;
      for (String w : words) all &= name.contains(w);
      if (all) result.add(t);
    }
    return result;
  }

  /** TaskSearchItems of the tasks whose model has equipment in the location (any location for 0). */
  private static List<ObjectNode> taskItems(StubServer.Call c, List<ObjectNode> tasks) {
    int locationId = c.integer("locationId", 0);
    List<ObjectNode> equipment = new ArrayList<>();
    for (ObjectNode location : c.state.locationsOf(c.user))
      if (locationId == 0 || location.path("id").asInt() == locationId) equipment.addAll(assetsIn(c.state, location));
    List<ObjectNode> result = new ArrayList<>();
    for (ObjectNode t : tasks) {
      if (equipment.stream().noneMatch(a -> a.path("modelId").asInt() == t.path("modelId").asInt())) continue;
      result.add(JSON.createObjectNode().put("taskId", t.path("id").asInt()).put("taskName", t.path("name").asText())
          .put("modelName", modelName(c.state, t.path("modelId").asInt()))
          .put("wonServiceId", t.path("specialtyId").asInt()).put("isEmergency", t.path("isEmergency").asBoolean()));
    }
    return result;
  }

  private static String modelName(State state, int modelId) {
    JsonNode model = state.find("models", "id", String.valueOf(modelId));
    return model != null ? model.path("name").asText() : null;
  }

  /** The draft's woKey: the one sent back, or a new draft for the location. */
  private static String woKey(StubServer.Call c, int locationId) {
    String key = c.string("woKey");
    if (key != null && c.state.drafts.containsKey(key)) return key;
    key = "draft-" + State.newToken();
    ObjectNode draft = JSON.createObjectNode().put("woKey", key).put("locationId", locationId).put("contactId", c.user.path("id").asInt());
    draft.putArray("items");
    c.state.drafts.put(key, draft);
    return key;
  }

  /** Task-and-asset issues: per matching task, its one asset in the location, or the group of its model's assets. */
  private static JsonNode searchIssue(StubServer.Call c) {
    ObjectNode location = location(c, c.integer("locationId", 0));
    List<ObjectNode> equipment = assetsIn(c.state, location);
    List<ObjectNode> items = new ArrayList<>();
    for (ObjectNode t : tasksMatching(c, c.string("searchTerm"))) {
      int modelId = t.path("modelId").asInt();
      List<ObjectNode> assets = new ArrayList<>();
      for (ObjectNode a : equipment) if (a.path("modelId").asInt() == modelId) assets.add(a);
      if (assets.isEmpty()) continue;
      ObjectNode item = JSON.createObjectNode().put("taskId", t.path("id").asInt()).put("modelId", modelId)
          .put("assetCount", assets.size()).put("taskCount", tasksOfModel(c.state, modelId).size())
          .put("title", t.path("name").asText()).put("wonServiceId", t.path("specialtyId").asInt())
          .put("isEmergency", t.path("isEmergency").asBoolean());
      if (assets.size() == 1) {
        item.put("assetId", assets.get(0).path("id").asInt()).put("subtitle", assets.get(0).path("name").asText())
            .put("assetPath", pathText(c.state, assets.get(0)) + " / ").put("itemType", ITEM_TASK_ASSET);
      } else {
        item.put("subtitle", modelName(c.state, modelId)).put("itemType", ITEM_GROUPED_TASK_ASSET);
      }
      items.add(item);
    }
    ObjectNode answer = StubServer.listAnswer(c, "items", items);
    answer.put("woKey", woKey(c, location.path("id").asInt()));
    return answer;
  }

  /** The tasks most requested in the location (company-wide for 0), most frequent first. */
  private static JsonNode popularRequests(StubServer.Call c) {
    int locationId = c.integer("locationId", 0);
    Map<Integer, Integer> counts = new LinkedHashMap<>();
    for (ObjectNode wo : c.state.workOrders.values())
      if (locationId == 0 || wo.path("locationId").asInt() == locationId)
        for (JsonNode item : wo.path("items")) counts.merge(item.path("taskId").asInt(), 1, Integer::sum);
    List<ObjectNode> tasks = new ArrayList<>();
    counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
        .forEach(e -> { if (c.state.tasks.containsKey(e.getKey())) tasks.add(c.state.tasks.get(e.getKey())); });
    ObjectNode answer = StubServer.listAnswer(c, "tasks", taskItems(c, tasks));
    if (c.data.has("woKey") || locationId > 0) answer.put("woKey", woKey(c, locationId));
    return answer;
  }

  private static JsonNode modelTasks(StubServer.Call c) {
    List<ObjectNode> tasks = new ArrayList<>();
    for (ObjectNode t : tasksOfModel(c.state, c.integer("modelId", 0)))
      tasks.add(JSON.createObjectNode().put("id", t.path("id").asInt()).put("displayAs", t.path("name").asText())
          .put("specialtyId", t.path("specialtyId").asInt()).put("isEmergency", t.path("isEmergency").asBoolean()));
    return StubServer.listAnswer(c, "tasks", tasks);
  }

  /** The location's equipment of the task's model, searched by name. */
  private static JsonNode searchAsset(StubServer.Call c) {
    ObjectNode task = c.state.tasks.get(c.integer("taskId", 0));
    String search = c.string("searchTerm");
    List<ObjectNode> choices = new ArrayList<>();
    for (ObjectNode a : assetsIn(c.state, location(c, c.integer("locationId", 0)))) {
      if (task != null && a.path("modelId").asInt() != task.path("modelId").asInt()) continue;
      if (search != null && !a.path("name").asText().toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) continue;
      ObjectNode parent = c.state.assets.get(a.path("parentId").asInt());
      choices.add(JSON.createObjectNode().put("assetId", a.path("id").asInt()).put("title", a.path("name").asText())
          .put("parent", parent != null ? parent.path("name").asText() : null).put("fullPath", pathText(c.state, a)));
    }
    return StubServer.listAnswer(c, "choices", choices);
  }

  /**
   * One level of the older servers' disambiguation: the children of the chosen parent (the
   * location's root first) that hold equipment of the task's model, or that equipment itself.
   */
  private static JsonNode disambiguateAsset(StubServer.Call c) {
    ObjectNode location = location(c, c.integer("locationId", 0));
    ObjectNode task = c.state.tasks.get(c.integer("taskId", 0));
    int parentId = c.integer("parentId", location.path("assetId").asInt());
    List<ObjectNode> matching = new ArrayList<>();
    for (ObjectNode a : assetsIn(c.state, location))
      if (task == null || a.path("modelId").asInt() == task.path("modelId").asInt()) matching.add(a);
    List<ObjectNode> choices = new ArrayList<>();
    boolean allAssets = true;
    for (ObjectNode child : c.state.assets.values()) {
      if (child.path("parentId").asInt() != parentId) continue;
      List<ObjectNode> under = new ArrayList<>();
      for (ObjectNode a : matching) if (isUnder(c.state, a, child)) under.add(a);
      if (under.isEmpty()) continue;
      boolean isAsset = child.path("isTerminal").asBoolean();
      allAssets &= isAsset;
      ObjectNode parent = c.state.assets.get(parentId);
      ObjectNode grand = parent != null ? c.state.assets.get(parent.path("parentId").asInt()) : null;
      ObjectNode choice = JSON.createObjectNode().put("id", child.path("id").asInt()).put("assetOrParentName", child.path("name").asText())
          .put("assetCount", under.size()).put("parentOrGrandparentId", parentId)
          .put("parentOrGrandparentName", parent != null ? parent.path("name").asText() : null)
          .put("assetGrandparentId", grand != null ? grand.path("id").asInt() : 0)
          .put("assetGrandparent", grand != null ? grand.path("name").asText() : null)
          .put("matchesSelectedTask", task != null).put("isOnline", child.path("isOnline").asBoolean())
          .put("fullPath", pathText(c.state, child));
      if (under.size() == 1 && !isAsset)
        choice.put("singleChildId", under.get(0).path("id").asInt()).put("singleChildName", under.get(0).path("name").asText())
            .put("singleChildIsOnline", under.get(0).path("isOnline").asBoolean());
      choices.add(choice);
    }
    ObjectNode answer = StubServer.listAnswer(c, "choices", choices);
    answer.put("dataForNextStep", "parent:" + parentId).put("choicesAreAssets", allAssets && !choices.isEmpty())
        .put("isSingleAssetFound", matching.size() == 1).put("isFinal", allAssets);
    return answer;
  }

  private static boolean isUnder(State state, ObjectNode asset, ObjectNode ancestor) {
    for (ObjectNode a = asset; a != null; a = state.assets.get(a.path("parentId").asInt()))
      if (a == ancestor) return true;
    return false;
  }

  /**
   * Creates the draft (or replaces its contact and items): the location comes from the woKey or
   * the first item's asset; item ids are 1..n in the order sent. woWizardState is the woKey.
   */
  private static JsonNode reviewAndConfirm(StubServer.Call c) {
    JsonNode items = c.data.path("items");
    if (items.size() == 0) throw new StubServer.Fail("A request needs at least one item");
    int locationId = locationOf(c.state, asset(c, items.path(0).path("assetId").asInt()));
    ObjectNode draft = c.state.drafts.get(woKey(c, locationId));
    if (draft.path("locationId").asInt() == 0) draft.put("locationId", locationId);
    location(c, draft.path("locationId").asInt());
    int contactId = c.integer("contactId", 0);
    ObjectNode contact = c.state.users.get(contactId > 0 ? contactId : c.user.path("id").asInt());
    draft.put("contactId", contact.path("id").asInt())
        .put("contactName", c.string("contactName") != null ? c.string("contactName")
            : (contact.path("firstName").asText("") + " " + contact.path("lastName").asText("")).trim())
        .put("contactAt", c.string("contactAt") != null ? c.string("contactAt") : contact.path("defaultContactAt").asText(null))
        .put("scanTypeId", c.integer("scanTypeId", 0));
    ArrayNode draftItems = draft.putArray("items");
    boolean emergency = false;
    for (JsonNode sent : items) {
      ObjectNode task = c.state.tasks.get(sent.path("taskId").asInt());
      asset(c, sent.path("assetId").asInt());
      emergency |= task != null && task.path("isEmergency").asBoolean();
      int id = draftItems.size() + 1;
      draftItems.addObject().put("id", id).put("assetId", sent.path("assetId").asInt())
          .put("taskId", task != null ? task.path("id").asInt() : 0).put("taskDescription", sent.path("taskDescription").asText(null));
    }
    if (!draft.has("priorityId") || emergency) draft.put("priorityId", emergency ? 1 : 3);
    return wizardAnswer(c.state, draft);
  }

  /** {woWizardState, uiState} of a draft; shared with the later wizard methods. */
  static ObjectNode wizardAnswer(State state, ObjectNode draft) {
    ObjectNode location = state.locations.get(draft.path("locationId").asInt());
    ObjectNode ui = JSON.createObjectNode();
    ui.put("contactId", draft.path("contactId").asInt()).put("contactName", draft.path("contactName").asText(null))
        .put("contactAt", draft.path("contactAt").asText(null)).put("scanTypeId", draft.path("scanTypeId").asInt());
    ArrayNode items = ui.putArray("items");
    boolean warranties = false;
    for (JsonNode item : draft.path("items")) {
      ObjectNode asset = state.assets.get(item.path("assetId").asInt());
      ObjectNode task = state.tasks.get(item.path("taskId").asInt());
      items.addObject().put("id", item.path("id").asInt()).put("assetId", item.path("assetId").asInt())
          .put("assetName", asset != null ? asset.path("name").asText() : null).put("taskId", item.path("taskId").asInt())
          .put("taskName", task != null ? task.path("name").asText() : null)
          .put("taskDescription", item.path("taskDescription").asText(null));
      for (JsonNode w : state.seed.path("warranties"))
        warranties |= w.path("assetId").asInt() == item.path("assetId").asInt()
            && !LocalDate.parse(w.path("dateEnd").asText()).isBefore(LocalDate.now());
    }
    ui.put("possibleWarranties", warranties);
    ObjectNode priority = state.find("priorities", "id", draft.path("priorityId").asText());
    ui.set("priority", priority != null ? priority.deepCopy() : JSON.createObjectNode().put("isEmergency", false));
    ui.put("nteExceedsRequestLimit", false).put("nteExceedsRequestAndAuthorizationLimit", false);
    ui.put("nte", draft.has("nte") ? draft.get("nte").decimalValue() : new BigDecimal("0.00"));
    ui.put("appointmentType", draft.path("appointmentType").asInt(APPOINTMENT_PTE));
    for (String date : new String[] {"dueDateUtc", "scheduleDateUtc", "appointmentWindowStartUtc", "appointmentWindowEndUtc"})
      if (draft.hasNonNull(date)) ui.set(date, draft.get(date));
    ui.put("assigneeId", draft.path("assigneeId").asInt()).put("assigneeName", draft.path("assigneeName").asText(null))
        .put("isProvider", draft.path("isProvider").asBoolean()).put("isPortfolioAssigned", draft.path("isPortfolioAssigned").asBoolean())
        .put("isProviderConnected", draft.path("isProviderConnected").asBoolean())
        .put("leaseId", draft.path("leaseId").asInt()).put("timeZoneName", location.path("timeZone").asText(null))
        .put("country", location.path("address").path("country").asText(null)).put("isCritical", false);
    ui.putObject("currency").put("id", 1033).put("code", "USD");
    ObjectNode answer = JSON.createObjectNode().put("woWizardState", draft.path("woKey").asText());
    answer.set("uiState", ui);
    return answer;
  }

  private static List<ObjectNode> customFields(JsonNode definitions) {
    List<ObjectNode> result = new ArrayList<>();
    for (JsonNode d : definitions) result.add((ObjectNode) d);
    return result;
  }
}
