// Backend stand-in (stubs/server): the work-order backend's per-contact notification state. A
// notification is seen by a contact once that contact has opened its work order's timeline; the
// client never reports "seen" itself. Each user keeps the keys of the notifications it has seen.
package com.mibetro.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class NotificationMethods {
  private NotificationMethods() {
  }

  /** The notification as GetContactNotifications answers it to the user: isSeen is that user's own. */
  static ObjectNode seenBy(ObjectNode user, ObjectNode n) {
    boolean seen = false;
    for (JsonNode key : user.path("seenNotifications")) seen |= key.asText().equals(key(n));
    return n.deepCopy().put("isSeen", seen);
  }

  /** Marks every notification of the work order seen by the user (the user opened it). */
  static void markSeen(State state, ObjectNode user, ObjectNode wo) {
    ArrayNode seen = user.withArray("seenNotifications");
    for (ObjectNode n : state.notifications) {
      if (n.path("workOrderId").asInt() != wo.path("id").asInt()) continue;
      boolean known = false;
      for (JsonNode key : seen) known |= key.asText().equals(key(n));
      if (!known) seen.add(key(n));
    }
  }

  /** (workOrderId, runFlagId, runFlagTimeStampUtc), unique per notification. */
  private static String key(ObjectNode n) {
    return n.path("workOrderId").asInt() + "/" + n.path("runFlagId").asInt() + "/" + n.path("runFlagTimeStampUtc").asText();
  }
}
