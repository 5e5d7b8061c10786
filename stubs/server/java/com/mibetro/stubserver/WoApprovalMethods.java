// Backend stand-in (stubs/server): the work-order backend's approval, verification, scheduling and
// reassignment web methods (quote, estimate, request and invoice reviews, work verification,
// rescheduling, assignee search and change), answered from State by StubServer;
// GetContactAuthorizationLimits, which the review screens load, is in WoEditMethods. Each action
// changes the work order and records a timeline event in its "woHistory".
package com.mibetro.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.ZoneId;

import java.util.ArrayList;
import java.util.List;

import static com.mibetro.stubserver.StubServer.JSON;

final class WoApprovalMethods {
  private static final int RUN_FLAG_REQUEST = 3;
  private static final int RUN_FLAG_QUOTE = 4;
  private static final int RUN_FLAG_ESTIMATE = 5;
  private static final int RUN_FLAG_VERIFY = 6;
  /** Invoice type 0 (customer) is the internal-cost flag 8, type 1 (vendor) flag 7. */
  private static final int[] RUN_FLAG_INVOICE = {8, 7};
  private static final int STATUS_CANCELLED = 3;
  private static final int STATUS_COMPLETED = 9;
  private static final int STEP_VERIFIED = 5;
  /** Statuses whose schedule may change: open, new, on hold. */
  private static final int[] STATUS_SCHEDULABLE = {1, 6, 7};
  private static final int ACTION_SCHEDULE_CHANGED = 54;
  private static final int WORK_ORDER_DATE_MUST_NOT_BE_BLACKOUT_DATE = 11528;
  private static final int CP_MOBILE_APP_COI_WARRANTY_MISSING = 11419;
  /** Days of open slots offered by GetPrecalculatedAppointments. */
  private static final int SLOT_DAYS = 5;
  private static final LocalTime AFTERNOON = LocalTime.of(13, 0);
  private static final int RUN_FLAG_REJECTED = 2;
  private static final int ACTION_SENT_TO_PROVIDER = 46;
  /** AssigneeErrorType: 0 none, 3 missing-COI error. */
  private static final int ASSIGNEE_MISSING_COI_ERROR = 3;
  /** WoActionType ids of the events recorded here. */
  private static final int ACTION_ESTIMATE_REJECTED = 37, ACTION_ESTIMATE_APPROVED = 38, ACTION_VERIFIED = 50,
      ACTION_QUOTE_REJECTED = 59, ACTION_QUOTE_APPROVED = 60, ACTION_APPROVAL_END = 35;
  /** QuoteStatus ids. */
  private static final int QUOTE_APPROVED = 4, QUOTE_REJECTED = 5;
  /** WoVerificationRating: 2 negative, 3 neutral, 4 positive, 5 not completed. */
  private static final int RATING_NEUTRAL = 3;

  private WoApprovalMethods() {
  }

  static void register(StubServer s) {
    s.on("ReviewQuoteCommand", c -> reviewEstimated(c, "quote", RUN_FLAG_QUOTE, ACTION_QUOTE_APPROVED, ACTION_QUOTE_REJECTED));
    s.on("ReviewEstimateCommand", c -> reviewEstimated(c, "estimate", RUN_FLAG_ESTIMATE, ACTION_ESTIMATE_APPROVED, ACTION_ESTIMATE_REJECTED));
    s.on("ReviewRequestCommand", WoApprovalMethods::reviewRequest);
    s.on("ReviewInvoice", WoApprovalMethods::reviewInvoice);
    s.on("VerifyWorkOrder", c -> {
      ObjectNode wo = awaiting(c, c.integer("workOrderId", 0), RUN_FLAG_VERIFY);
      int rating = c.integer("ratingId", 0);
      if (rating < 2 || rating > 5) throw new StubServer.Fail("Select a rating");
      if (rating == 2 && (c.string("comment") == null || c.string("comment").trim().isEmpty()))
        throw new StubServer.Fail("A comment is required for a negative rating");
      if (wo.path("statusId").asInt() != STATUS_COMPLETED) throw new StubServer.Fail("The work is not completed");
      verify(c.state, wo, rating, c.string("comment"));
      return null;
    });
    s.on("RescheduleWorkOrder", WoApprovalMethods::reschedule);
    s.on("GetPrecalculatedAppointments", WoApprovalMethods::precalculatedAppointments);
    s.on("WorkOrderSearchAssignee", c -> {
      ObjectNode wo = c.state.workOrders.get(c.integer("workOrderId", 0));
      if (wo == null || !c.state.isVisible(c.user, wo)) throw new StubServer.Fail("Work order not found");
      ObjectNode answer = JSON.createObjectNode();
      ArrayNode recommended = answer.putArray("recommendedAssignees");
      for (ObjectNode provider : c.state.providers.values())
        if (provider.path("id").asInt() != wo.path("assigneeId").asInt()) recommended.add(assignee(provider));
      answer.putArray("additionalAssignees");
      return answer;
    });
    s.on("ReassignNteCheck", c -> {
      // No rates are kept, so the NTE stays as it is; the answer carries the contact's limit.
      JsonNode limit = c.user.path("authorizationLimit");
      ObjectNode answer = JSON.createObjectNode();
      answer.putObject("authorizationLimit").put("limit", (limit.isNumber() ? limit.decimalValue() : BigDecimal.ZERO)
          .setScale(2, java.math.RoundingMode.HALF_UP)).put("isUnlimited", !limit.isNumber());
      return answer;
    });
    s.on("EditWorkOrderAssignee", WoApprovalMethods::editAssignee);
    s.on("ServiceSpecialtyList", c -> JSON.createObjectNode().set("services", c.state.seed.path("serviceSpecialties")));
    s.on("SearchServicePros", c -> {
      int service = c.integer("serviceId", 0);
      String zip = c.string("zip"), name = c.string("searchValue");
      List<ObjectNode> items = new ArrayList<>();
      for (ObjectNode provider : c.state.providers.values()) {
        if (!provider.path("isProvider").asBoolean()) continue;
        if (service > 0 && java.util.stream.StreamSupport.stream(provider.path("serviceIds").spliterator(), false)
            .noneMatch(id -> id.asInt() == service)) continue;
        if (zip != null && !zip.isEmpty() && !provider.path("zip").asText().startsWith(zip)) continue;
        if (name != null && !provider.path("name").asText().toLowerCase(java.util.Locale.ROOT)
            .contains(name.toLowerCase(java.util.Locale.ROOT))) continue;
        items.add(assignee(provider).put("displayAs", provider.path("name").asText()).put("rating", provider.path("score").asInt(0)));
      }
      return StubServer.listAnswer(c, "items", items);
    });
    s.on("BulkVerify", c -> {
      for (ObjectNode wo : c.state.workOrders.values())
        if (wo.path("runFlagId").asInt() == RUN_FLAG_VERIFY && wo.path("statusId").asInt() != STATUS_CANCELLED
            && c.state.isOwn(c.user, wo, false)) verify(c.state, wo, RATING_NEUTRAL, null);
      return null;
    });
  }

  /** The limit of the user under the key covers the amount. */
  private static boolean covers(ObjectNode user, String key, BigDecimal amount) {
    JsonNode value = user.path(key);
    return !value.isNumber() || value.decimalValue().compareTo(amount) >= 0;
  }

  private static String userName(ObjectNode user) {
    return user.path("firstName").asText() + " " + user.path("lastName").asText();
  }

  /** The visible work order, raised with the run flag; the caller's concurrency id (if sent) must be current. */
  private static ObjectNode awaiting(StubServer.Call c, int id, int runFlag) {
    ObjectNode wo = c.state.workOrders.get(id);
    if (wo == null || !c.state.isVisible(c.user, wo)) throw new StubServer.Fail("Work order not found");
    if (c.data.has("workOrderConcurrencyId") && c.integer("workOrderConcurrencyId", 0) != wo.path("concurrencyId").asInt())
      throw new StubServer.Fail("The work order was changed by someone else. Refresh and try again.");
    if (wo.path("runFlagId").asInt() != runFlag || wo.path("statusId").asInt() == STATUS_CANCELLED)
      throw new StubServer.Fail("The work order does not await this action");
    return wo;
  }

  /** Clears the run flag, bumps the concurrency id and records the event in the work order's current step. */
  private static void done(State state, ObjectNode wo, int action, String comment) {
    wo.put("runFlagId", 0);
    wo.put("concurrencyId", wo.path("concurrencyId").asInt() + 1);
    ArrayNode event = events(state, wo).addArray().add(wo.path("currentStepId").asInt())
        .add(State.utc(System.currentTimeMillis())).add(action);
    if (comment != null && !comment.trim().isEmpty()) event.add(comment).add("c");
    else event.addNull().add("c");
  }

  private static ArrayNode events(State state, ObjectNode wo) {
    ObjectNode history = WoDetailsMethods.history(state, wo);
    return history.has("events") ? (ArrayNode) history.get("events") : history.putArray("events");
  }

  /** ReviewQuoteCommand / ReviewEstimateCommand: approves or rejects the stored quote or estimate within the contact's limit. */
  private static JsonNode reviewEstimated(StubServer.Call c, String kind, int runFlag, int approvedAction, int rejectedAction) {
    ObjectNode wo = awaiting(c, c.integer("workOrderId", 0), runFlag);
    JsonNode amount = WoDetailsMethods.history(c.state, wo).path(kind);
    if (!amount.isObject()) throw new StubServer.Fail("The work order has no " + kind);
    boolean approve = c.bool("approve", false);
    if (approve && !covers(c.user, "authorizationLimit", amount.path("amount").decimalValue()))
      throw new StubServer.Fail("The amount exceeds your authorization limit");
    ObjectNode stored = (ObjectNode) amount;
    stored.put("statusId", approve ? QUOTE_APPROVED : QUOTE_REJECTED).put("status", approve ? "Approved" : "Rejected")
        .put(approve ? "approvedBy" : "rejectedBy", userName(c.user));
    done(c.state, wo, approve ? approvedAction : rejectedAction, null);
    return null;
  }

  /** ReviewRequestCommand: authorizes the request (its customer NTE within the request limit) or rejects it, which cancels it. */
  private static JsonNode reviewRequest(StubServer.Call c) {
    ObjectNode wo = awaiting(c, c.integer("workOrderId", 0), RUN_FLAG_REQUEST);
    boolean approve = c.bool("approve", false);
    if (approve && !covers(c.user, "requestLimit", wo.path("customerNte").decimalValue()))
      throw new StubServer.Fail("The amount exceeds your request limit");
    done(c.state, wo, ACTION_APPROVAL_END, c.string("comment"));
    if (!approve) wo.put("statusId", STATUS_CANCELLED);
    return null;
  }

  /** ReviewInvoice: approves or rejects (with a comment) the stored invoice awaiting approval. */
  private static JsonNode reviewInvoice(StubServer.Call c) {
    ObjectNode wo = c.state.workOrders.get(c.integer("workOrderId", 0));
    if (wo == null || !c.state.isVisible(c.user, wo)) throw new StubServer.Fail("Work order not found");
    int type = c.integer("invoiceType", 0);
    JsonNode found = WoDetailsMethods.history(c.state, wo).path("invoices").path(String.valueOf(type));
    if (!found.isObject() || found.path("generalStatusId").asInt(1) != 1) throw new StubServer.Fail("The invoice does not await approval");
    ObjectNode invoice = (ObjectNode) found;
    if (c.integer("financialConcurrencyId", 0) != invoice.path("financialConcurrencyId").asInt(1))
      throw new StubServer.Fail("The invoice was changed by someone else. Refresh and try again.");
    boolean approve = c.integer("reviewAction", -1) == 0;
    String comment = c.string("comment");
    if (!approve && (comment == null || comment.trim().isEmpty())) throw new StubServer.Fail("Comments are required to reject an invoice");
    BigDecimal total = BigDecimal.ZERO;
    for (JsonNode line : invoice.path("lines")) total = total.add(line.path(2).decimalValue().multiply(line.path(3).decimalValue()));
    if (approve && !covers(c.user, "authorizationLimit", total)) throw new StubServer.Fail("The amount exceeds your authorization limit");
    invoice.put("generalStatusId", approve ? 2 : 3).put(approve ? "approvedBy" : "rejectedBy", userName(c.user))
        .put("comment", comment).put("financialConcurrencyId", invoice.path("financialConcurrencyId").asInt(1) + 1);
    if (wo.path("runFlagId").asInt() == RUN_FLAG_INVOICE[type == 1 ? 1 : 0]) wo.put("runFlagId", 0);
    return null;
  }

  /** Rates completed work: stores the rating, clears the flag and moves the work order to its Verified step. */
  private static void verify(State state, ObjectNode wo, int rating, String comment) {
    wo.put("rating", rating);
    wo.put("currentStepId", STEP_VERIFIED);
    done(state, wo, ACTION_VERIFIED, comment);
  }

  /**
   * RescheduleWorkOrder: sets the appointment type and, if sent, the scheduled date and window;
   * a date on a holiday or in a blackout range of the work zone fails with 11528.
   */
  private static JsonNode reschedule(StubServer.Call c) {
    ObjectNode wo = c.state.workOrders.get(c.integer("workOrderId", 0));
    if (wo == null || !c.state.isVisible(c.user, wo)) throw new StubServer.Fail("Work order not found");
    if (c.integer("workOrderConcurrencyId", 0) != wo.path("concurrencyId").asInt())
      throw new StubServer.Fail("The work order was changed by someone else. Refresh and try again.");
    if (java.util.Arrays.stream(STATUS_SCHEDULABLE).noneMatch(st -> st == wo.path("statusId").asInt()))
      throw new StubServer.Fail("The schedule of this work order cannot be changed");
    String date = c.string("scheduleDateUtc");
    if (date != null) {
      ObjectNode location = c.state.locations.get(wo.path("locationId").asInt());
      String day = Instant.parse(date).atZone(ZoneId.of(location.path("timeZone").asText("UTC"))).toLocalDate().toString();
      if (isBlackout(c.state, wo, day)) throw new StubServer.Fail(1, WORK_ORDER_DATE_MUST_NOT_BE_BLACKOUT_DATE, "The date falls on a blackout date");
    }
    wo.put("appointmentType", c.integer("appointmentType", 0));
    for (String[] key : new String[][] {{"scheduleDateUtc", "dtStart"}, {"appointmentWindowStartUtc", "appointmentWindowStart"},
        {"appointmentWindowEndUtc", "appointmentWindowEnd"}}) {
      if (c.string(key[0]) != null) wo.put(key[1], c.string(key[0]));
      else wo.remove(key[1]);
    }
    if (c.integer("employeeId", 0) > 0) wo.put("employeeId", c.integer("employeeId", 0));
    wo.put("concurrencyId", wo.path("concurrencyId").asInt() + 1);
    events(c.state, wo).addArray().add(wo.path("currentStepId").asInt()).add(State.utc(System.currentTimeMillis()))
        .add(ACTION_SCHEDULE_CHANGED).addNull().add("c");
    return null;
  }

  /** An Assignee item; a provider marked "coiMissing" carries the missing-COI error. */
  private static ObjectNode assignee(ObjectNode provider) {
    return JSON.createObjectNode().put("id", provider.path("id").asInt()).put("name", provider.path("name").asText())
        .put("isProvider", provider.path("isProvider").asBoolean())
        .put("assigneeErrorInfo", provider.path("coiMissing").asBoolean() ? ASSIGNEE_MISSING_COI_ERROR : 0);
  }

  /** EditWorkOrderAssignee: sends the work order to another provider (not one missing its COI) and clears a rejection. */
  private static JsonNode editAssignee(StubServer.Call c) {
    ObjectNode wo = c.state.workOrders.get(c.integer("workOrderId", 0));
    if (wo == null || !c.state.isVisible(c.user, wo)) throw new StubServer.Fail("Work order not found");
    if (c.integer("concurrencyId", 0) != wo.path("concurrencyId").asInt())
      throw new StubServer.Fail("The work order was changed by someone else. Refresh and try again.");
    ObjectNode provider = c.state.providers.get(c.integer("assigneeId", 0));
    if (provider == null) throw new StubServer.Fail("Assignee not found");
    if (provider.path("coiMissing").asBoolean())
      throw new StubServer.Fail(1, CP_MOBILE_APP_COI_WARRANTY_MISSING, "The provider's certificate of insurance is missing");
    wo.put("assigneeId", provider.path("id").asInt());
    if (wo.path("runFlagId").asInt() == RUN_FLAG_REJECTED) wo.put("runFlagId", 0);
    wo.put("concurrencyId", wo.path("concurrencyId").asInt() + 1);
    events(c.state, wo).addArray().add(wo.path("currentStepId").asInt()).add(State.utc(System.currentTimeMillis()))
        .add(ACTION_SENT_TO_PROVIDER).addNull().add("p");
    return null;
  }

  private static JsonNode settings(State state, ObjectNode location) {
    return location.has("workZoneSettings") ? location.get("workZoneSettings") : state.seed.get("workZoneSettings");
  }

  /** The day (yyyy-MM-dd) is a holiday or in a blackout range of the work order's zone that applies to it. */
  private static boolean isBlackout(State state, ObjectNode wo, String day) {
    JsonNode settings = settings(state, state.locations.get(wo.path("locationId").asInt()));
    boolean critical = WorkOrderMethods.priority(state, wo).path("isEmergency").asBoolean();
    boolean blackout = false;
    for (JsonNode holiday : settings.path("holidays")) blackout |= holiday.asText().equals(day);
    for (JsonNode range : settings.path("blackoutDateRanges"))
      blackout |= range.path(critical ? "appliesToCriticalWos" : "appliesToStandardWos").asBoolean(true)
          && range.path("dtStart").asText().compareTo(day) <= 0 && range.path("dtEnd").asText().compareTo(day) >= 0;
    return blackout;
  }

  /**
   * GetPrecalculatedAppointments: windows (appointmentWindow minutes long) on the next open days
   * after the advance notice, skipping closed days and blackout dates; timePreference 1 gives the
   * morning (business start), 2 the afternoon, 0 or none both.
   */
  private static JsonNode precalculatedAppointments(StubServer.Call c) {
    ObjectNode wo = c.state.workOrders.get(c.integer("workOrderId", 0));
    if (wo == null || !c.state.isVisible(c.user, wo)) throw new StubServer.Fail("Work order not found");
    return appointmentSlots(c, wo);
  }

  /** The open slots in the zone of the work order (or request draft) with its locationId and priorityId. */
  static JsonNode appointmentSlots(StubServer.Call c, ObjectNode wo) {
    ObjectNode location = c.state.locations.get(wo.path("locationId").asInt());
    JsonNode settings = settings(c.state, location);
    ZoneId zone = ZoneId.of(location.path("timeZone").asText("UTC"));
    int preference = c.integer("timePreference", 0);
    ZonedDateTime earliest = ZonedDateTime.now(zone).plusHours(settings.path("advancedNoticeHours").asInt());
    List<ObjectNode> items = new ArrayList<>();
    LocalDate day = earliest.toLocalDate();
    for (int found = 0, i = 0; found < SLOT_DAYS && i < 60; i++, day = day.plusDays(1)) {
      JsonNode hours = null;
      for (JsonNode h : settings.path("businessHours"))
        if (h.path("dayId").asInt() == day.getDayOfWeek().getValue() % 7 + 1) hours = h;
      if (hours == null || hours.path("closed").asBoolean() || isBlackout(c.state, wo, day.toString())) continue;
      LocalTime open = LocalTime.parse(hours.path("startTime").asText()), close = LocalTime.parse(hours.path("endTime").asText());
      boolean any = false;
      for (LocalTime start : new LocalTime[] {open, AFTERNOON}) {
        if (preference == 1 && start != open || preference == 2 && start == open) continue;
        ZonedDateTime from = day.atTime(start).atZone(zone), to = from.plusMinutes(settings.path("appointmentWindow").asInt());
        if (from.isBefore(earliest) || to.toLocalTime().isAfter(close)) continue;
        String fromUtc = State.utc(from.toInstant().toEpochMilli());
        items.add(JSON.createObjectNode().put("appointmentWindowStart", fromUtc)
            .put("appointmentWindowEnd", State.utc(to.toInstant().toEpochMilli())).put("scheduledStart", fromUtc)
            .put("timeZone", zone.getId()).put("employeeId", 0));
        any = true;
      }
      if (any) found++;
    }
    return StubServer.listAnswer(c, "items", items);
  }
}
