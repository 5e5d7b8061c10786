// Backend stand-in (stubs/server): the work-order backend's timeline actions that change a work
// order (note, cancel, defer, message, priority, NTE, custom fields, attachments) and the
// look-ups their screens make, answered from State by StubServer. Each action adds its event to
// the work order's history (see WoDetailsMethods), so the reloaded timeline shows it.
package com.mibetro.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import static com.mibetro.stubserver.StubServer.JSON;

final class WoEditMethods {
  /** WoActionType ids of the events the actions record. */
  private static final int NOTE = 25, MESSAGE = 26, CANCEL = 7, ON_HOLD = 5, PRIORITY_CHANGED = 53,
      CUSTOMER_NTE_CHANGED = 52, DOCUMENT_ATTACHED = 56;
  /** The backend's error code for a change on a blackout date. */
  private static final int BLACKOUT_DATE = 11528;

  private WoEditMethods() {
  }

  static void register(StubServer s) {
    s.on("AddNoteToWorkOrder", c -> {
      ObjectNode wo = editableWo(c, "workOrderConcurrencyId");
      String comment = required(c, "comment");
      ((ArrayNode) wo.withArray("notes")).addObject().put("comment", comment);
      addEvent(c, wo, NOTE, comment);
      return null;
    });
    s.on("CancelWorkOrder", c -> {
      ObjectNode wo = editableWo(c, "workOrderConcurrencyId");
      int status = wo.path("statusId").asInt();
      if (status == 3 || status == 9) throw new StubServer.Fail("The work order can no longer be cancelled");
      wo.put("statusId", 3);
      addEvent(c, wo, CANCEL, required(c, "comment"));
      return null;
    });
    s.on("DeferWorkOrder", c -> {
      ObjectNode wo = editableWo(c, "workOrderConcurrencyId");
      int status = wo.path("statusId").asInt();
      if (status != 1 && status != 2 && status != 6 && status != 8 || WorkOrderMethods.priority(c.state, wo).path("isEmergency").asBoolean())
        throw new StubServer.Fail("The work order can't be deferred");
      wo.put("statusId", 7);
      addEvent(c, wo, ON_HOLD, required(c, "comment"));
      return null;
    });
    s.on("SendWorkOrderMessage", WoEditMethods::sendMessage);
    s.on("EditWorkOrderPriority", c -> {
      ObjectNode wo = editableWo(c, "workOrderConcurrencyId");
      ObjectNode priority = c.state.find("priorities", "id", String.valueOf(c.integer("priorityId", 0)));
      if (priority == null) throw new StubServer.Fail("Priority not found");
      changePriority(c, wo, priority, c.integer("emergencyReason", 0), c.string("comment"));
      return null;
    });
    s.on("EscalateWorkOrder", c -> {
      ObjectNode wo = editableWo(c, "workOrderConcurrencyId");
      changePriority(c, wo, defaultPriority(c.state, true), c.integer("emergencyReason", 0), null);
      return null;
    });
    s.on("DeEscalateWorkOrder", c -> {
      ObjectNode wo = editableWo(c, "workOrderConcurrencyId");
      changePriority(c, wo, defaultPriority(c.state, false), 0, c.string("comment"));
      return null;
    });
    s.on("EditWorkOrderNte", c -> {
      ObjectNode wo = editableWo(c, "concurrencyId");
      BigDecimal nte;
      try {
        nte = new BigDecimal(required(c, "nte"));
      } catch (NumberFormatException e) {
        throw new StubServer.Fail("Invalid NTE");
      }
      if (nte.signum() < 0) throw new StubServer.Fail("Invalid NTE");
      wo.put("customerNte", nte.setScale(2, RoundingMode.HALF_UP));
      addEvent(c, wo, CUSTOMER_NTE_CHANGED, null);
      return null;
    });
    s.on("GetContactAuthorizationLimits", c -> {
      ObjectNode contact = c.state.users.get(c.integer("contactId", c.user.path("id").asInt()));
      if (contact == null) throw new StubServer.Fail("Contact not found");
      ObjectNode answer = JSON.createObjectNode();
      answer.set("authorizationLimit", limit(contact.path("authorizationLimit")));
      answer.set("requestLimit", limit(contact.path("requestLimit")));
      return answer;
    });
    s.on("UpdateCustomFields", WoEditMethods::updateCustomFields);
    s.on("GetCfAutoCompleteList", WoEditMethods::cfAutoCompleteList);
    s.on("UploadTemporaryFile", c -> {
      String name = URLDecoder.decode(c.pathRest, StandardCharsets.UTF_8);
      if (name.isEmpty() || c.body.length == 0) throw new StubServer.Fail("Empty upload");
      String id = State.newToken();
      String type = c.exchange.getRequestHeaders().getFirst("Content-Type");
      uploads(c.state).putObject(id).put("fileName", name).put("mimeType", type != null ? type : "application/octet-stream")
          .put("data", Base64.getEncoder().encodeToString(c.body));
      return JSON.createObjectNode().put("identifier", id);
    });
    s.on("AddAttachmentsToWorkOrder", WoEditMethods::addAttachments);
  }

  /** The work order of workOrderId if the user sees it and it is unchanged since the client read it (the concurrency id under the given key). */
  private static ObjectNode editableWo(StubServer.Call c, String concurrencyKey) {
    ObjectNode wo = c.state.workOrders.get(c.integer("workOrderId", 0));
    if (wo == null || !c.state.isVisible(c.user, wo)) throw new StubServer.Fail("Work order not found");
    if (c.data.has(concurrencyKey) && c.integer(concurrencyKey, 0) != wo.path("concurrencyId").asInt())
      throw new StubServer.Fail("The work order was changed by someone else. Refresh and try again");
    return wo;
  }

  private static String required(StubServer.Call c, String name) {
    String value = c.string(name);
    if (value == null || value.trim().isEmpty()) throw new StubServer.Fail("The " + name + " is required");
    return value;
  }

  /** Stores the event [current step, now, action, comments, "c"] and moves the concurrency id on. */
  private static ObjectNode addEvent(StubServer.Call c, ObjectNode wo, int action, String comments) {
    ArrayNode event = ((ArrayNode) WoDetailsMethods.history(c.state, wo).withArray("events")).addArray()
        .add(wo.path("currentStepId").asInt(1)).add(State.utc(System.currentTimeMillis())).add(action).add(comments).add("c");
    wo.put("concurrencyId", wo.path("concurrencyId").asInt() + 1);
    return (ObjectNode) JSON.createObjectNode().set("event", event);
  }

  /** SendWorkOrderMessage: to an email address, or to the assignee (recipientId/recipientTypeId); recorded as a sent message. */
  private static JsonNode sendMessage(StubServer.Call c) {
    ObjectNode wo = editableWo(c, "workOrderConcurrencyId");
    String message = required(c, "message");
    String email = c.string("emailAddress");
    if (email == null || email.trim().isEmpty()) {
      if (!c.data.has("recipientId") || c.integer("recipientId", 0) != wo.path("assigneeId").asInt())
        throw new StubServer.Fail("No recipient for the message");
    } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+([,;]\\s*[^@\\s]+@[^@\\s]+\\.[^@\\s]+)*")) {
      throw new StubServer.Fail("Invalid email address");
    }
    addEvent(c, wo, MESSAGE, message);
    return null;
  }

  /** The first priority by id that is (or, for de-escalation, is not) an emergency. */
  private static ObjectNode defaultPriority(State state, boolean emergency) {
    for (JsonNode p : state.seed.path("priorities"))
      if (p.path("isEmergency").asBoolean() == emergency) return (ObjectNode) p;
    throw new StubServer.Fail("No such priority");
  }

  /** Sets the priority; an emergency one needs an emergency reason. Recorded with the reason and comment. */
  private static void changePriority(StubServer.Call c, ObjectNode wo, ObjectNode priority, int reasonId, String comment) {
    int status = wo.path("statusId").asInt();
    if (status == 3 || status == 9 || status == 7) throw new StubServer.Fail("The priority of this work order can't be changed");
    boolean emergency = priority.path("isEmergency").asBoolean();
    ObjectNode reason = c.state.find("emergencyReasons", "id", String.valueOf(reasonId));
    if (emergency && reason == null) throw new StubServer.Fail(1, 0, "An emergency reason is required");
    if (blackedOut(c.state, wo, emergency)) throw new StubServer.Fail(1, BLACKOUT_DATE, "The new priority falls on a blackout date");
    wo.put("priorityId", priority.path("id").asInt());
    if (emergency) wo.put("emergencyReasonId", reasonId);
    else wo.remove("emergencyReasonId");
    String text = priority.path("name").asText() + (emergency ? " (" + reason.path("name").asText() + ")" : "");
    addEvent(c, wo, PRIORITY_CHANGED, comment == null || comment.isEmpty() ? text : text + ": " + comment);
  }

  /** Today lies in a blackout range of the work order's work zone that applies to its kind (critical or standard). */
  private static boolean blackedOut(State state, ObjectNode wo, boolean critical) {
    ObjectNode location = state.locations.get(wo.path("locationId").asInt());
    JsonNode settings = location.has("workZoneSettings") ? location.get("workZoneSettings") : state.seed.path("workZoneSettings");
    String today = java.time.LocalDate.now().toString();
    for (JsonNode range : settings.path("blackoutDateRanges"))
      if (range.path(critical ? "appliesToCriticalWos" : "appliesToStandardWos").asBoolean()
          && range.path("dtStart").asText().compareTo(today) <= 0 && range.path("dtEnd").asText().compareTo(today) >= 0) return true;
    return false;
  }

  /** An auth limit {limit, isUnlimited} from a stored amount; none stored is unlimited. */
  private static ObjectNode limit(JsonNode amount) {
    // Two decimals: the client reads the amount as a decimal, not an integer.
    return JSON.createObjectNode().put("limit", (amount.isNumber() ? amount.decimalValue() : BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP))
        .put("isUnlimited", !amount.isNumber());
  }

  /** UpdateCustomFields: sets each sent value on the work order's field of that id, after the field's type and pick-list rules. */
  private static JsonNode updateCustomFields(StubServer.Call c) {
    ObjectNode wo = editableWo(c, "workOrderConcurrencyId");
    List<String[]> changes = new ArrayList<>();
    for (JsonNode sent : c.data.path("customFields")) {
      ObjectNode field = null;
      for (JsonNode f : wo.path("customFields")) if (f.path("id").asInt() == sent.path("id").asInt()) field = (ObjectNode) f;
      if (field == null) throw new StubServer.Fail("Custom field not found: " + sent.path("id").asInt());
      String value = sent.path("value").path("dbValue").asText("");
      checkValue(field, value);
      ObjectNode stored = field.with("value");
      if (!value.equals(stored.path("dbValue").asText(""))) changes.add(new String[] {field.path("displayableName").asText(), value});
      stored.put("dbValue", value).put("concurrencyId", stored.path("concurrencyId").asInt(0) + 1);
    }
    StringBuilder text = new StringBuilder();
    for (String[] change : changes) text.append(text.length() > 0 ? "\n" : "").append(change[0]).append(": ").append(change[1]);
    if (!changes.isEmpty()) addEvent(c, wo, NOTE, text.toString());
    else wo.put("concurrencyId", wo.path("concurrencyId").asInt() + 1);
    return null;
  }

  /** The server's checks of a custom-field value by its type (see CF-read typeId); "" clears the field. */
  private static void checkValue(ObjectNode field, String value) {
    JsonNode description = field.path("description");
    String name = field.path("displayableName").asText();
    if (value.isEmpty()) return;
    boolean ok;
    if (description.path("dropDownItems").size() > 0) {
      // A field with a pick list takes only the list's values, whatever its type.
      ok = false;
      for (JsonNode item : description.path("dropDownItems")) ok |= item.path("value").asText().equals(value);
      if (!ok) throw new StubServer.Fail("Invalid value for " + name);
    }
    switch (description.path("typeId").asInt()) {
      case 2: ok = value.matches("-?\\d{1,9}"); break;
      case 3: case 4: ok = value.matches("-?\\d+(\\.\\d+)?"); break;
      // Dates and times as the app writes them (CfTools: "M/d/yyyy", "h:mm a").
      case 6: ok = value.matches("\\d{1,2}/\\d{1,2}/\\d{4}"); break;
      case 7: ok = value.matches("\\d{1,2}:\\d{2} [AP]M"); break;
      case 8: ok = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false") || value.equals("1") || value.equals("0"); break;
      case 11: ok = cfValues(description).contains(value); break;
      default: ok = true;
    }
    if (!ok) throw new StubServer.Fail("Invalid value for " + name);
  }

  /** The values an online pick list offers (stored under "autoCompleteValues" of its description). */
  private static List<String> cfValues(JsonNode description) {
    List<String> values = new ArrayList<>();
    for (JsonNode v : description.path("autoCompleteValues")) values.add(v.asText());
    return values;
  }

  /** GetCfAutoCompleteList {cfDescriptorId}: the online pick list's values containing the search text, paged. */
  private static JsonNode cfAutoCompleteList(StubServer.Call c) {
    int descriptorId = c.integer("cfDescriptorId", 0);
    JsonNode description = null;
    for (ObjectNode wo : c.state.workOrders.values())
      for (JsonNode f : wo.path("customFields"))
        if (f.path("description").path("id").asInt(f.path("id").asInt()) == descriptorId) description = f.path("description");
    if (description == null) throw new StubServer.Fail("Custom field not found");
    String search = c.string("searchTerm");
    List<JsonNode> items = new ArrayList<>();
    for (String v : cfValues(description))
      if (search == null || v.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) items.add(JSON.getNodeFactory().textNode(v));
    return StubServer.listAnswer(c, "items", items);
  }

  /** Temporary uploads by identifier: {fileName, mimeType, data (base64)}. */
  static ObjectNode uploads(State state) {
    return state.seed.with("uploads");
  }

  /** AddAttachmentsToWorkOrder: each attachment from its uploaded chunk, recorded as a document attached by the contact. */
  private static JsonNode addAttachments(StubServer.Call c) {
    ObjectNode wo = editableWo(c, "workOrderConcurrencyId");
    ArrayNode attachments = (ArrayNode) WoDetailsMethods.history(c.state, wo).withArray("attachments");
    if (!c.data.path("attachments").isArray() || c.data.path("attachments").size() == 0) throw new StubServer.Fail("No attachments");
    for (JsonNode sent : c.data.path("attachments")) {
      JsonNode upload = uploads(c.state).path(sent.path("chunkList").path(0).asText());
      if (!upload.isObject()) throw new StubServer.Fail("Uploaded file not found");
      int id = 1;
      for (JsonNode a : attachments) id = Math.max(id, a.path("id").asInt() + 1);
      String now = State.utc(System.currentTimeMillis());
      attachments.addObject().put("id", id).put("title", sent.path("title").asText(upload.path("fileName").asText()))
          .put("mimeType", upload.path("mimeType").asText()).put("documentTypeId", sent.path("documentTypeId").asInt(90))
          .put("timeUtc", now).put("by", "c").put("data", upload.path("data").asText());
      ((ArrayNode) addEvent(c, wo, DOCUMENT_ATTACHED, null).get("event")).add(id);
    }
    return null;
  }
}
