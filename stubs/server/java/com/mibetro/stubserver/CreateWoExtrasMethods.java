// Backend stand-in (stubs/server): the work-order backend's create-request wizard web methods from
// the review on (item add/edit/delete, contact, priority, NTE, schedule and assignee of the draft,
// on-behalf contacts, self-help feedback, special instructions) and CreateWorkOrder, which turns
// the draft into a stored work order; answered from State by StubServer.
package com.mibetro.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import static com.mibetro.stubserver.StubServer.JSON;

/**
 * Handles the wizard steps from the review onward. Most handlers fetch the draft named by
 * woWizardState from State.drafts, change it in place and answer through answer(), which adds the
 * NTE limit flags to CreateWoMethods' wizard answer. The draft is the shared state between calls:
 * later steps, and finally CreateWorkOrder, read what earlier ones wrote. CreateWorkOrder writes a
 * new work order into both the seed's workOrders array and State.workOrders, builds its history
 * and attachments, and then removes the draft.
 */
final class CreateWoExtrasMethods {
  /** WoActionType ids of the events a new work order starts with. */
  private static final int CREATED = 1, DOCUMENT_ATTACHED = 56;
  /** postCreateAction: 0 work done, 1 estimate, 2 quote, 3 defer, 4 request approval, 5 on behalf. */
  private static final int POST_DEFER = 3, POST_APPROVAL = 4, POST_APPROVAL_ON_BEHALF = 5;
  /**
   * STATUS_ON_HOLD replaces New for deferred creation, RUN_FLAG_AUTHORIZE marks orders sent for
   * approval, and TYPE_REACTIVE is the type of every created order.
   */
  private static final int STATUS_NEW = 6, STATUS_ON_HOLD = 7, RUN_FLAG_AUTHORIZE = 3, TYPE_REACTIVE = 4;

  private CreateWoExtrasMethods() {
  }

  static void register(StubServer s) {
    s.on("AddWoItem", c -> {
      ObjectNode draft = draft(c);
      ArrayNode items = (ArrayNode) draft.get("items");
      int id = 1;
      // The new id is one more than the highest existing item id, and at least 1. Items 1 and 3
      // give 4, and gaps left by deletions are never reused.
      for (JsonNode item : items) id = Math.max(id, item.path("id").asInt() + 1);
      items.add(item(c, id));
      return answer(c, draft);
    });
    s.on("UpdateWoItem", c -> {
      ObjectNode draft = draft(c);
      ArrayNode items = (ArrayNode) draft.get("items");
      // The item keeps its id and position but is rebuilt from the request, so asset, task and
      // description are all replaced; an unknown id fails in index.
      items.set(index(items, c.integer("id", 0)), item(c, c.integer("id", 0)));
      return answer(c, draft);
    });
    s.on("DeleteWoItem", c -> {
      ObjectNode draft = draft(c);
      ArrayNode items = (ArrayNode) draft.get("items");
      // This check comes before the id lookup, so deleting from a one-item draft is refused even
      // when the id is unknown.
      if (items.size() == 1) throw new StubServer.Fail("A request needs at least one item");
      items.remove(index(items, c.integer("id", 0)));
      return answer(c, draft);
    });
    s.on("UpdateWoContact", c -> {
      ObjectNode draft = draft(c);
      ObjectNode contact = c.state.users.get(c.integer("contactId", 0));
      // A contactId that is missing or unknown, or that belongs to another company, is refused.
      if (contact == null || contact.path("companyId").asInt() != c.user.path("companyId").asInt())
        throw new StubServer.Fail("Contact not found");
      draft.put("contactId", contact.path("id").asInt()).put("contactName", c.string("contactName"))
          .put("contactAt", c.string("contactAt"));
      return answer(c, draft);
    });
    s.on("EditNewWorkOrderNte", c -> {
      ObjectNode draft = draft(c);
      BigDecimal nte;
      try {
        // Any parse failure, including a missing nte (new BigDecimal(null) throws a
        // NullPointerException), becomes the same Invalid NTE failure.
        nte = new BigDecimal(c.string("nte"));
      } catch (RuntimeException e) {
        throw new StubServer.Fail("Invalid NTE");
      }
      // Zero is accepted; only negative amounts are refused.
      if (nte.signum() < 0) throw new StubServer.Fail("Invalid NTE");
      // Money goes out with two decimals (the client reads a decimal, not an integer).
      draft.put("nte", nte.setScale(2, RoundingMode.HALF_UP));
      return answer(c, draft);
    });
    s.on("EditNewWorkOrderPriority", c -> {
      ObjectNode draft = draft(c);
      // The priority is looked up by its id written as a string in the seed's priorities list.
      if (c.state.find("priorities", "id", String.valueOf(c.integer("priorityId", 0))) == null)
        throw new StubServer.Fail("Priority not found");
      draft.put("priorityId", c.integer("priorityId", 0)).put("emergencyReason", c.integer("emergencyReason", 0))
          .put("priorityComment", c.string("comment"));
      return answer(c, draft);
    });
    s.on("RescheduleNewWorkOrder", c -> {
      ObjectNode draft = draft(c);
      draft.put("appointmentType", c.integer("appointmentType", 1));
      for (String date : new String[] {"scheduleDateUtc", "appointmentWindowStartUtc", "appointmentWindowEndUtc"})
        if (c.data.hasNonNull(date)) draft.set(date, c.data.get(date)); else draft.remove(date);
      return answer(c, draft);
    });
    s.on("GetNewWoPrecalculatedAppointments", c -> WoApprovalMethods.appointmentSlots(c, draft(c)));
    s.on("EditNewWorkOrderAssignee", c -> {
      ObjectNode draft = draft(c);
      // Only ids present in State.providers can be assigned.
      ObjectNode provider = c.state.providers.get(c.integer("assigneeId", 0));
      if (provider == null) throw new StubServer.Fail("Assignee not found");
      draft.put("assigneeId", provider.path("id").asInt()).put("assigneeName", provider.path("name").asText())
          .put("isProvider", provider.path("isProvider").asBoolean());
      return answer(c, draft);
    });
    s.on("NewWorkOrderSearchAssignee", c -> {
      // The draft is fetched only to fail with the expiry message when it is gone; every provider
      // is then recommended, and the additional list is always empty.
      draft(c);
      ObjectNode answer = JSON.createObjectNode();
      ArrayNode recommended = answer.putArray("recommendedAssignees");
      for (ObjectNode p : c.state.providers.values())
        recommended.addObject().put("id", p.path("id").asInt()).put("name", p.path("name").asText())
            .put("isProvider", p.path("isProvider").asBoolean());
      answer.putArray("additionalAssignees");
      return answer;
    });
    s.on("SearchOnBehalfContact", CreateWoExtrasMethods::onBehalfContacts);
    s.on("SelfHelpFeedback", c -> {
      // The feedback is appended to the seed's selfHelpFeedback array, which withArray creates on
      // first use.
      if (!c.state.tasks.containsKey(c.integer("taskId", 0))) throw new StubServer.Fail("Task not found");
      ((ArrayNode) c.state.seed.withArray("selfHelpFeedback")).addObject().put("contactId", c.user.path("id").asInt())
          .put("communityId", c.integer("communityId", 0)).put("taskId", c.integer("taskId", 0))
          .put("feedback", c.integer("feedback", 0));
      return null;
    });
    s.on("SrwGetSpecialInstructionData", c -> {
      ObjectNode task = c.state.tasks.get(c.integer("taskId", 0));
      // html is null when the task is unknown or has no special instructions.
      return JSON.createObjectNode().put("html", task != null ? task.path("specialInstructions").asText(null) : null);
    });
    s.on("CreateWorkOrder", CreateWoExtrasMethods::createWorkOrder);
  }

  /** The draft the woWizardState names. */
  private static ObjectNode draft(StubServer.Call c) {
    ObjectNode draft = c.state.drafts.get(c.string("woWizardState"));
    // A draft without a non-zero contactId is treated the same as a missing one.
    if (draft == null || draft.path("contactId").asInt() == 0) throw new StubServer.Fail("The request draft has expired");
    return draft;
  }

  private static ObjectNode item(StubServer.Call c, int id) {
    // Both AddWoItem and UpdateWoItem go through this asset check; taskId defaults to 0 when it is
    // not sent.
    if (!c.state.assets.containsKey(c.integer("assetId", 0))) throw new StubServer.Fail("Unknown asset");
    return JSON.createObjectNode().put("id", id).put("assetId", c.integer("assetId", 0))
        .put("taskId", c.integer("taskId", 0)).put("taskDescription", c.string("taskDescription"));
  }

  private static int index(ArrayNode items, int id) {
    for (int i = 0; i < items.size(); i++) if (items.get(i).path("id").asInt() == id) return i;
    throw new StubServer.Fail("Unknown item " + id);
  }

  /** The wizard answer, with the NTE measured against the request's contact's request and authorization limits. */
  private static ObjectNode answer(StubServer.Call c, ObjectNode draft) {
    ObjectNode answer = CreateWoMethods.wizardAnswer(c.state, draft);
    ObjectNode contact = c.state.users.get(draft.path("contactId").asInt());
    BigDecimal nte = draft.has("nte") ? draft.get("nte").decimalValue() : BigDecimal.ZERO;
    // A missing NTE counts as zero, which never exceeds a numeric limit of zero or more.
    boolean overRequest = exceeds(nte, contact.path("requestLimit"));
    ((ObjectNode) answer.get("uiState")).put("nteExceedsRequestLimit", overRequest)
        .put("nteExceedsRequestAndAuthorizationLimit", overRequest && exceeds(nte, contact.path("authorizationLimit")));
    return answer;
  }

  /** A limit that is not a number is no limit. */
  private static boolean exceeds(BigDecimal nte, JsonNode limit) {
    // An NTE equal to the limit does not exceed it.
    return limit.isNumber() && nte.compareTo(limit.decimalValue()) > 0;
  }

  /** Contacts of the user's company who work in the request's location (the first item's asset's). */
  private static JsonNode onBehalfContacts(StubServer.Call c) {
    // With no assetId, or an unknown one, locationId is 0 and every contact of the user's company
    // is listed.
    int locationId = c.data.has("assetId") && c.state.assets.containsKey(c.integer("assetId", 0))
        ? CreateWoMethods.locationOf(c.state, c.state.assets.get(c.integer("assetId", 0))) : 0;
    List<ObjectNode> items = new ArrayList<>();
    for (ObjectNode u : c.state.users.values()) {
      if (u.path("companyId").asInt() != c.user.path("companyId").asInt()) continue;
      if (locationId > 0 && !c.state.locationsOf(u).contains(c.state.locations.get(locationId))) continue;
      items.add(JSON.createObjectNode().put("id", u.path("id").asInt())
          .put("displayAs", (u.path("firstName").asText("") + " " + u.path("lastName").asText("")).trim())
          .put("contactAddress", u.path("defaultContactAt").asText(u.path("phoneNumber").asText(null))));
    }
    return StubServer.listAnswer(c, "items", items);
  }

  /**
   * Turns the draft into a new work order (number = id, status New, the draft's items, priority,
   * NTE, schedule and assignee), attaches the uploaded files, stores the custom fields and the
   * post-creation choice, and drops the draft.
   */
  private static JsonNode createWorkOrder(StubServer.Call c) {
    ObjectNode draft = draft(c);
    int id = 1;
    // Work-order ids continue from the highest stored id; the number and woKey are derived from
    // the same value.
    for (int existing : c.state.workOrders.keySet()) id = Math.max(id, existing + 1);
    String now = State.utc(System.currentTimeMillis());
    // The order is added to the seed array at once and filled in place, so the seed copy and the
    // map entry put later are the same node.
    ObjectNode wo = ((ArrayNode) c.state.seed.withArray("workOrders")).addObject();
    wo.put("id", id).put("number", String.valueOf(id)).put("woKey", "wo-" + id).put("typeId", TYPE_REACTIVE)
        .put("statusId", STATUS_NEW).put("currentStepId", 1).put("runFlagId", 0)
        .put("locationId", draft.path("locationId").asInt()).put("priorityId", draft.path("priorityId").asInt(3))
        .put("contactId", draft.path("contactId").asInt()).put("createdById", c.user.path("id").asInt())
        .put("assigneeId", draft.path("assigneeId").asInt()).put("concurrencyId", 1)
        .put("customerNte", draft.has("nte") ? draft.get("nte").decimalValue() : new BigDecimal("0.00"))
        .put("serviceProNte", draft.has("nte") ? draft.get("nte").decimalValue() : new BigDecimal("0.00"))
        .put("dtCreation", now).put("postCreateAction", c.integer("postCreateAction", 0));
    if (draft.hasNonNull("scheduleDateUtc")) wo.set("dtStart", draft.get("scheduleDateUtc"));
    ArrayNode items = wo.putArray("items");
    for (JsonNode item : draft.path("items"))
      items.addObject().put("id", item.path("id").asInt()).put("assetId", item.path("assetId").asInt())
          .put("taskId", item.path("taskId").asInt()).put("description", item.path("taskDescription").asText(null));
    if (c.data.has("workOrderCustomFields")) wo.set("customFields", c.data.get("workOrderCustomFields"));
    if (c.data.has("contactCustomFields")) wo.set("contactCustomFields", c.data.get("contactCustomFields"));
    int action = c.integer("postCreateAction", 0);
    // The post-creation choice is applied after the defaults, overwriting status New or run flag 0
    // set above.
    if (action == POST_DEFER) wo.put("statusId", STATUS_ON_HOLD);
    if (action == POST_APPROVAL || action == POST_APPROVAL_ON_BEHALF) wo.put("runFlagId", RUN_FLAG_AUTHORIZE);

    ObjectNode history = WoDetailsMethods.history(c.state, wo);
    ArrayNode events = history.putArray("events");
    // Each event is an array of 1, time, action type, text and "c"; the creation event's text is
    // the first item's description.
    events.addArray().add(1).add(now).add(CREATED).add(items.path(0).path("description").asText(null)).add("c");
    ArrayNode attachments = history.putArray("attachments");
    for (JsonNode sent : c.data.path("attachments")) {
      // An upload is found by the first entry of the attachment's chunkList; any attachment
      // without a matching upload fails the call.
      JsonNode upload = WoEditMethods.uploads(c.state).path(sent.path("chunkList").path(0).asText());
      if (!upload.isObject()) throw new StubServer.Fail("Uploaded file not found");
      // Attachment ids run 1, 2, 3 in the order sent. Each attachment also adds a
      // document-attached event that carries its id as a sixth element.
      int attachmentId = attachments.size() + 1;
      attachments.addObject().put("id", attachmentId).put("title", sent.path("title").asText(upload.path("fileName").asText()))
          .put("mimeType", upload.path("mimeType").asText()).put("documentTypeId", sent.path("documentTypeId").asInt(90))
          .put("timeUtc", now).put("by", "c").put("data", upload.path("data").asText());
      events.addArray().add(1).add(now).add(DOCUMENT_ATTACHED).add((String) null).add("c").add(attachmentId);
    }
    c.state.workOrders.put(id, wo);
    // Only orders given a run flag (approval or approval on behalf) trigger a notification.
    if (wo.path("runFlagId").asInt() > 0) c.state.notifyRunFlag(wo, now);
    // The draft is dropped under its own woKey.
    c.state.drafts.remove(draft.path("woKey").asText());
    return JSON.createObjectNode().put("workOrderId", id);
  }
}
