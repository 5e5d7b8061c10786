// Backend stand-in (stubs/server): the work-order backend's timeline, details, invoice, attachment,
// message, warranty and customer-filter web methods, answered from State by StubServer. Each
// work order's history (timeline events, attachments, invoices, quote) is the seed's "woHistory".
package com.mibetro.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import static com.mibetro.stubserver.StubServer.JSON;

final class WoDetailsMethods {
  /** Path under which the stand-in serves attachment bytes by GET. */
  static final String DOCUMENTS_PATH = "/stub/documents/";
  /** Timeline action names by WoActionType id. */
  private static final String[][] ACTION_NAMES = {{"1", "Created"}, {"3", "Picked up"}, {"4", "Started"},
      {"5", "Put on hold"}, {"6", "Completed"}, {"7", "Cancelled"}, {"13", "Needs attention"}, {"25", "Note added"},
      {"26", "Message sent"}, {"52", "NTE changed"}, {"53", "Priority changed"}, {"46", "Sent to provider"}, {"56", "Document attached"}, {"57", "Quote submitted"},
      {"72", "Message received"}, {"35", "Request reviewed"}, {"37", "Estimate rejected"}, {"38", "Estimate approved"},
      {"50", "Verified"}, {"54", "Schedule changed"}, {"59", "Quote rejected"}, {"60", "Quote approved"}};
  /** Run flag 2..8 to the command that answers it (reassign, review request/quote/estimate, verify, invoices). */
  private static final int[] RUN_FLAG_COMMANDS = {0, 0, 2, 3, 4, 5, 6, 7, 8};
  private static final int ACTOR_CONTACT = 12;
  private static final int ACTOR_PROVIDER = 24;

  private WoDetailsMethods() {
  }

  static void register(StubServer s) {
    s.on("GetWoTimeLine", WoDetailsMethods::timeline);
    s.on("GetWorkZoneSettings", c -> workZoneSettings(c.state, c.integer("workZoneId", 0)));
    s.on("GetInvoiceInfo", WoDetailsMethods::invoiceInfo);
    s.on("GetWorkOrderAttachments", c -> {
      ObjectNode wo = visibleWo(c, c.integer("workOrderId", 0));
      List<ObjectNode> items = new ArrayList<>();
      for (JsonNode a : history(c.state, wo).path("attachments")) items.add(attachment(c.state, wo, a));
      return StubServer.listAnswer(c, "items", items);
    });
    s.on("GetDocumentTempUrl", WoDetailsMethods::documentTempUrl);
    s.on("GetAllMessages", WoDetailsMethods::allMessages);
    s.on("GetActiveWarranties", WoDetailsMethods::activeWarranties);
    s.on("SearchCustomerByContact", WoDetailsMethods::customersOfContact);
  }

  static ObjectNode history(State state, ObjectNode wo) {
    JsonNode h = state.seed.path("woHistory").path(wo.path("id").asText());
    if (!h.isObject()) {
      ObjectNode all = state.seed.has("woHistory") ? (ObjectNode) state.seed.get("woHistory") : state.seed.putObject("woHistory");
      h = all.putObject(wo.path("id").asText());
    }
    return (ObjectNode) h;
  }

  private static ObjectNode visibleWo(StubServer.Call c, int id) {
    ObjectNode wo = c.state.workOrders.get(id);
    if (wo == null || !c.state.isVisible(c.user, wo)) throw new StubServer.Fail("Work order not found");
    return wo;
  }

  /** GetWoTimeLine by woKey, else by workOrderId: the work order with its six steps built from its stored events. */
  private static JsonNode timeline(StubServer.Call c) {
    State state = c.state;
    String key = c.string("woKey");
    ObjectNode wo = null;
    if (key != null) {
      for (ObjectNode w : state.workOrders.values()) if (key.equals(w.path("woKey").asText())) wo = w;
      if (wo == null || !state.isVisible(c.user, wo)) throw new StubServer.Fail("Work order not found");
    } else {
      wo = visibleWo(c, c.integer("workOrderId", 0));
    }
    NotificationMethods.markSeen(state, c.user, wo);
    ObjectNode location = state.locations.get(wo.path("locationId").asInt());
    ObjectNode history = history(state, wo);
    ObjectNode answer = JSON.createObjectNode();
    answer.put("id", wo.path("id").asInt()).put("number", wo.path("number").asText())
        .put("typeId", wo.path("typeId").asInt()).put("statusId", wo.path("statusId").asInt())
        .put("currentStepId", wo.path("currentStepId").asInt()).put("runFlagId", wo.path("runFlagId").asInt())
        .put("runFlagName", state.seed.path("runFlagNames").path(wo.path("runFlagId").asText()).asText(null))
        .put("runFlags", wo.path("runFlagId").asInt() > 0 ? 1 << wo.path("runFlagId").asInt() : 0)
        .put("timeZoneName", location.path("timeZone").asText(null));
    if (wo.has("onHoldReasonId")) answer.set("onHoldReasonId", wo.get("onHoldReasonId"));
    ArrayNode steps = answer.putArray("steps");
    for (int step = 1; step <= 6; step++) {
      ObjectNode stepNode = steps.addObject().put("id", step);
      ArrayNode events = stepNode.putArray("events");
      for (JsonNode e : history.path("events")) if (e.path(0).asInt() == step) events.add(event(state, wo, e));
    }
    ArrayNode items = answer.putArray("items");
    for (JsonNode item : wo.path("items")) {
      ObjectNode asset = state.assets.get(item.path("assetId").asInt());
      ObjectNode task = state.tasks.get(item.path("taskId").asInt());
      items.addObject().put("id", item.path("id").asInt()).put("statusId", wo.path("statusId").asInt())
          .put("assetId", item.path("assetId").asInt()).put("assetName", asset != null ? asset.path("name").asText() : null)
          .put("taskId", item.path("taskId").asInt()).put("taskName", task != null ? task.path("name").asText() : null)
          .put("taskDescription", item.path("description").asText(null))
          .put("hasActiveWarranty", !warrantiesOf(state, item.path("assetId").asInt()).isEmpty())
          .put("isOnline", asset == null || asset.path("isOnline").asBoolean(true))
          .put("concurrencyId", wo.path("concurrencyId").asInt());
    }
    answer.putObject("community").put("id", location.path("id").asInt()).put("name", location.path("displayableName").asText());
    ObjectNode priority = WorkOrderMethods.priority(state, wo);
    answer.putObject("priority").put("id", wo.path("priorityId").asInt()).put("name", priority.path("name").asText(null))
        .put("isEmergency", priority.path("isEmergency").asBoolean());
    if (wo.hasNonNull("dtDue")) answer.set("dueDateUtc", wo.get("dtDue"));
    ObjectNode provider = state.providers.get(wo.path("assigneeId").asInt());
    if (provider != null)
      answer.putObject("assignment").put("id", provider.path("id").asInt()).put("displayAs", provider.path("name").asText())
          .put("preferredPhone", provider.path("phone").asText(null)).put("actorTypeId", ACTOR_PROVIDER)
          .put("preferredEmailAddress", provider.path("email").asText(null));
    answer.put("serviceProNte", money(wo.path("serviceProNte").decimalValue()));
    answer.put("customerNte", money(wo.path("customerNte").decimalValue()));
    if (history.has("quote")) answer.set("quote", history.get("quote"));
    if (history.has("estimate")) answer.set("estimate", history.get("estimate"));
    answer.set("commands", commands(state, wo));
    answer.put("isRunFlagNotified", wo.path("runFlagId").asInt() > 0);
    if (wo.has("rating")) answer.set("rating", wo.get("rating"));
    answer.put("appointmentType", wo.path("appointmentType").asInt(wo.hasNonNull("dtStart") ? 2 : 4));
    if (wo.hasNonNull("dtStart")) answer.set("scheduleDateUtc", wo.get("dtStart"));
    for (String window : new String[] {"appointmentWindowStart", "appointmentWindowEnd"})
      if (wo.hasNonNull(window)) answer.set(window + "Utc", wo.get(window));
    answer.put("isSentToProvider", provider != null).put("contactId", wo.path("contactId").asInt())
        .put("isRequestAwaitsAuthorization", wo.path("runFlagId").asInt() == 3);
    for (String type : new String[] {"0", "1"})
      if (history.path("invoices").has(type))
        answer.put(type.equals("0") ? "customerInvoiceTotal" : "vendorInvoiceTotal", invoiceTotal(history.path("invoices").path(type)));
    answer.put("concurrencyId", wo.path("concurrencyId").asInt());
    answer.putObject("currency").put("id", 1033);
    answer.set("customFields", wo.has("customFields") ? wo.get("customFields") : JSON.createArrayNode());
    answer.put("country", location.path("address").path("country").asText(null));
    return answer;
  }

  /** A stored event [step, dateUtc, actionId, comments?, by?, attachmentId?]; by: "c" contact, "p" assignee (default c for create and sent messages). */
  private static ObjectNode event(State state, ObjectNode wo, JsonNode e) {
    int action = e.path(2).asInt();
    ObjectNode answer = JSON.createObjectNode().put("dateUtc", e.path(1).asText());
    answer.putObject("action").put("id", action).put("name", actionName(action)).put("actionReasonId", 0)
        .put("actionReason", (String) null);
    ObjectNode user = author(state, wo, e);
    if (user != null) answer.putObject("user").put("actorTypeId", user.path("actorTypeId").asInt())
        .put("name", user.path("name").asText()).put("id", user.path("id").asInt());
    for (JsonNode a : history(state, wo).path("attachments"))
      if (e.path(5).isInt() && a.path("id").asInt() == e.path(5).asInt()) answer.set("attachment", attachment(state, wo, a));
    if (e.path(3).isTextual()) answer.put("comments", e.path(3).asText());
    return answer;
  }

  private static String actionName(int action) {
    for (String[] name : ACTION_NAMES) if (name[0].equals(String.valueOf(action))) return name[1];
    return null;
  }

  /** {id, name, actorTypeId} of who made a stored event or attachment. */
  private static ObjectNode author(State state, ObjectNode wo, JsonNode e) {
    int action = e.path(2).asInt();
    String by = e.path(4).isTextual() ? e.path(4).asText() : action == 1 || action == 26 ? "c" : "p";
    if (by.equals("p")) {
      ObjectNode provider = state.providers.get(wo.path("assigneeId").asInt());
      return provider == null ? null : JSON.createObjectNode().put("id", provider.path("id").asInt())
          .put("name", provider.path("name").asText()).put("actorTypeId", ACTOR_PROVIDER);
    }
    ObjectNode contact = state.users.get(wo.path("contactId").asInt());
    return JSON.createObjectNode().put("id", contact.path("id").asInt())
        .put("name", contact.path("firstName").asText() + " " + contact.path("lastName").asText()).put("actorTypeId", ACTOR_CONTACT);
  }

  /** The commands the contact has on the work order; the one answering the run flag carries it as attentionFlag. */
  private static ArrayNode commands(State state, ObjectNode wo) {
    ArrayNode commands = JSON.createArrayNode();
    int status = wo.path("statusId").asInt();
    int flag = wo.path("runFlagId").asInt();
    if (state.needsAttention(wo)) commands.addObject().put("woCommandId", RUN_FLAG_COMMANDS[flag]).put("attentionFlag", flag);
    if (status == 3) return commands;
    for (int command : new int[] {23, 29, 31}) commands.addObject().put("woCommandId", command);
    if (status != 9) commands.addObject().put("woCommandId", 24);
    return commands;
  }

  /** The work zone's scheduling settings: the location's own, else the seed's defaults. */
  private static JsonNode workZoneSettings(State state, int workZoneId) {
    ObjectNode location = state.locations.get(workZoneId);
    if (location == null) throw new StubServer.Fail("Work zone not found");
    return location.has("workZoneSettings") ? location.get("workZoneSettings") : state.seed.get("workZoneSettings");
  }

  /** GetInvoiceInfo: the stored customer (0) or vendor (1) invoice with its amounts and the contact's limit. */
  private static JsonNode invoiceInfo(StubServer.Call c) {
    ObjectNode wo = visibleWo(c, c.integer("workOrderId", 0));
    JsonNode invoice = history(c.state, wo).path("invoices").path(String.valueOf(c.integer("invoiceType", 0)));
    if (!invoice.isObject()) throw new StubServer.Fail("The work order has no such invoice");
    ObjectNode answer = JSON.createObjectNode();
    ArrayNode items = answer.putArray("items");
    for (JsonNode line : invoice.path("lines")) {
      BigDecimal unitCost = money(line.path(2).decimalValue()), quantity = money(line.path(3).decimalValue());
      items.addObject().put("description", line.path(0).asText()).put("category", line.path(1).asText())
          .put("unitCost", unitCost).put("quantity", quantity).put("amount", money(unitCost.multiply(quantity)));
    }
    JsonNode limit = c.user.path("authorizationLimit");
    answer.putObject("contactAuthLimit").put("limit", money(limit.isNumber() ? limit.decimalValue() : BigDecimal.ZERO))
        .put("isUnlimited", !limit.isNumber());
    int status = invoice.path("generalStatusId").asInt(1);
    answer.put("invoiceStatus", new String[] {null, "Waiting for approval", "Approved", "Rejected"}[status])
        .put("generalStatusId", status).put("approvedBy", invoice.path("approvedBy").asText(null))
        .put("rejectedBy", invoice.path("rejectedBy").asText(null)).put("comment", invoice.path("comment").asText(null))
        .put("totalAmount", invoiceTotal(invoice)).put("financialConcurrencyId", invoice.path("financialConcurrencyId").asInt(1));
    return answer;
  }

  private static BigDecimal invoiceTotal(JsonNode invoice) {
    BigDecimal total = BigDecimal.ZERO;
    for (JsonNode line : invoice.path("lines")) total = total.add(line.path(2).decimalValue().multiply(line.path(3).decimalValue()));
    return money(total);
  }

  /** Money as a JSON number with two decimals (the client reads decimals with a point). */
  private static BigDecimal money(BigDecimal value) {
    return value.setScale(2, RoundingMode.HALF_UP);
  }

  /** An Attachment item: stored {id, title, mimeType, timeUtc, by?, data (base64)}; its reference is "<woId>-<id>". */
  static ObjectNode attachment(State state, ObjectNode wo, JsonNode a) {
    String reference = wo.path("id").asInt() + "-" + a.path("id").asInt();
    ObjectNode author = author(state, wo, JSON.createArrayNode().add(0).add("").add(56).add((String) null).add(a.path("by").asText("p")));
    ObjectNode answer = JSON.createObjectNode().put("id", a.path("id").asInt()).put("title", a.path("title").asText())
        .put("mimeType", a.path("mimeType").asText()).put("documentTypeId", a.path("documentTypeId").asInt(90))
        .put("concurrencyId", a.path("concurrencyId").asInt(1)).put("documentReference", reference)
        .put("lastUpdatedBy", author != null ? author.path("name").asText() : null)
        .put("lastUpdatedTimeUtc", a.path("timeUtc").asText())
        .put("lastUpdatedTimeZone", state.locations.get(wo.path("locationId").asInt()).path("timeZone").asText(null));
    answer.putObject("internalUsageTempUrl").put("urlType", "relative").put("url", DOCUMENTS_PATH + reference);
    return answer;
  }

  /** GetDocumentTempUrl: a relative URL for internal use (fetched with the Bearer token), an absolute signed one for the browser. */
  private static JsonNode documentTempUrl(StubServer.Call c) {
    String reference = c.string("documentReference");
    if (document(c.state, c.user, reference) == null) throw new StubServer.Fail("Document not found");
    if ("internal".equals(c.string("usageType")))
      return JSON.createObjectNode().put("urlType", "relative").put("url", DOCUMENTS_PATH + reference);
    String host = c.exchange.getLocalAddress().getAddress().getHostAddress() + ":" + c.exchange.getLocalAddress().getPort();
    return JSON.createObjectNode().put("urlType", "absolute")
        .put("url", "http://" + host + DOCUMENTS_PATH + reference + "?token=" + c.token);
  }

  /** The stored attachment a reference names, if the user may see its work order. */
  private static JsonNode document(State state, ObjectNode user, String reference) {
    String[] parts = reference == null ? new String[0] : reference.split("-");
    if (parts.length != 2 || !parts[0].matches("\\d+") || !parts[1].matches("\\d+")) return null;
    ObjectNode wo = state.workOrders.get(Integer.parseInt(parts[0]));
    if (wo == null || user == null || !state.isVisible(user, wo)) return null;
    for (JsonNode a : history(state, wo).path("attachments")) if (a.path("id").asInt() == Integer.parseInt(parts[1])) return a;
    return null;
  }

  /** GET /stub/documents/<reference>: the attachment's bytes, for the Bearer token or the ?token= of an external URL. */
  static void serveDocument(State state, HttpExchange ex) throws IOException {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    String query = ex.getRequestURI().getRawQuery();
    String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim()
        : query != null && query.startsWith("token=") ? query.substring(6) : null;
    byte[] body = null;
    String type = null;
    synchronized (state) {
      JsonNode a = document(state, token == null ? null : state.users.get(state.apiTokens.get(token)),
          ex.getRequestURI().getRawPath().substring(DOCUMENTS_PATH.length()));
      if (a != null) {
        body = Base64.getDecoder().decode(a.path("data").asText());
        type = a.path("mimeType").asText();
      }
    }
    if (body == null) {
      ex.sendResponseHeaders(403, -1);
      ex.close();
      return;
    }
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(200, body.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(body);
    }
  }

  /** GetAllMessages: the work order's sent (26) and received (72) message events, oldest first; woActionId is the event's place. */
  private static JsonNode allMessages(StubServer.Call c) {
    ObjectNode wo = visibleWo(c, c.integer("workOrderId", 0));
    String timeZone = c.state.locations.get(wo.path("locationId").asInt()).path("timeZone").asText(null);
    List<ObjectNode> items = new ArrayList<>();
    JsonNode events = history(c.state, wo).path("events");
    for (int i = 0; i < events.size(); i++) {
      JsonNode e = events.get(i);
      if (e.path(2).asInt() != 26 && e.path(2).asInt() != 72) continue;
      ObjectNode sender = author(c.state, wo, e);
      items.add(JSON.createObjectNode().put("woActionId", i + 1).put("timeStampUtc", e.path(1).asText()).put("timeZone", timeZone)
          .put("senderId", sender.path("id").asInt()).put("senderName", sender.path("name").asText())
          .put("senderActorTypeId", sender.path("actorTypeId").asInt()).put("message", e.path(3).asText(null)));
    }
    return StubServer.listAnswer(c, "items", items);
  }

  /** Warranties of the asset that are in force today. */
  private static List<ObjectNode> warrantiesOf(State state, int assetId) {
    List<ObjectNode> result = new ArrayList<>();
    String today = LocalDate.now().toString();
    for (JsonNode w : state.seed.path("warranties"))
      if (w.path("assetId").asInt() == assetId && w.path("dateStart").asText().compareTo(today) <= 0
          && w.path("dateEnd").asText().compareTo(today) >= 0) result.add((ObjectNode) w);
    return result;
  }

  /** GetActiveWarranties {assets:[id]}: the active warranties of those assets, with the asset name. */
  private static JsonNode activeWarranties(StubServer.Call c) {
    List<ObjectNode> items = new ArrayList<>();
    for (JsonNode assetId : c.data.path("assets"))
      for (ObjectNode w : warrantiesOf(c.state, assetId.asInt())) {
        ObjectNode item = w.deepCopy();
        item.put("assetName", c.state.assets.get(assetId.asInt()).path("name").asText());
        items.add(item);
      }
    return StubServer.listAnswer(c, "items", items);
  }

  /** SearchCustomerByContact: the contact's customer groups (actor type 11), searched by title. */
  private static JsonNode customersOfContact(StubServer.Call c) {
    String search = c.string("searchTerm");
    List<ObjectNode> items = new ArrayList<>();
    for (JsonNode group : c.user.path("customerGroups")) {
      if (search != null && !group.path("title").asText().toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) continue;
      items.add(JSON.createObjectNode().put("actorId", group.path("id").asInt()).put("displayAs", group.path("title").asText())
          .put("actorTypeId", 11));
    }
    return StubServer.listAnswer(c, "items", items);
  }
}
