// Backend stand-in (stubs/server): the work-order backend's customer-group and tag web methods
// (adding a customer group to the contact, the asset behind a scanned tag), answered from State
// by StubServer.
package com.mibetro.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import static com.mibetro.stubserver.StubServer.JSON;

final class LocationMethods {
  /** CP_MOBILE_APP_ASSET_IS_NOT_FOUND: the client treats it as "no asset behind this tag". */
  private static final int ASSET_IS_NOT_FOUND = 11294;

  private LocationMethods() {
  }

  static void register(StubServer s) {
    s.on("AddCustomerGroupToContact", LocationMethods::addCustomerGroup);
    s.onOpen("GetAssetByTagId", LocationMethods::assetByTagId);
  }

  private static JsonNode addCustomerGroup(StubServer.Call c) {
    ObjectNode group = null;
    for (JsonNode g : c.state.seed.path("customerGroups")) if (g.path("id").asInt() == c.integer("groupId", 0)) group = (ObjectNode) g;
    if (group == null) throw new StubServer.Fail("Unknown customer group " + c.integer("groupId", 0));
    for (JsonNode g : c.user.path("customerGroups")) if (g.path("id").asInt() == group.path("id").asInt()) return null;
    c.user.withArray("customerGroups").add(group.deepCopy());
    return null;
  }

  /** The tagged asset with its path and location; full access when the location is one of the user's. */
  private static JsonNode assetByTagId(StubServer.Call c) {
    String tagId = c.string("tagId");
    ObjectNode asset = null;
    for (ObjectNode a : c.state.assets.values())
      for (JsonNode tag : a.path("tags")) if (tag.asText().equalsIgnoreCase(tagId == null ? "" : tagId)) asset = a;
    if (asset == null) throw new StubServer.Fail(1, ASSET_IS_NOT_FOUND, "Asset not found for tag " + tagId);
    ObjectNode location = c.state.locations.get(CreateWoMethods.locationOf(c.state, asset));
    ObjectNode answer = JSON.createObjectNode().put("assetId", asset.path("id").asInt());
    answer.set("assetPath", CreateWoMethods.path(c.state, asset));
    answer.put("isFullAccess", c.user != null && c.state.locationsOf(c.user).contains(location));
    answer.set("location", location);
    return answer;
  }
}
