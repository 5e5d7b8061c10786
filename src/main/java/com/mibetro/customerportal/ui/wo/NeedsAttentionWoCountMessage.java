/*
 * A work order list request that also asks the server for the number of work orders needing
 * attention. The count is read from the response, and getSingleWoId turns a count of one into that
 * work order's server id.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

import java.util.List;

public class NeedsAttentionWoCountMessage extends BaseWoListMessage {
  private int _count;

  public int getCount() {
    return _count;
  }

  @Override
  public void fillRequest(JsonNodeWriter nodeWriter) {
    super.fillRequest(nodeWriter);
    // Adds a flag to the request so the response carries needAttentionWorkOrdersCount.
    nodeWriter.put("countNeedAttentionWorkOrders", true);
  }

  public int getSingleWoId() {
    List<WoListItem> list = getList();
    // With a count of exactly one, the list must hold exactly one item, or this throws. Any other
    // count returns 0 without looking at the list.
    if (_count == 1 && list.size() != 1) {
      throw new IllegalStateException("Single item is expected in server response, instead we've got:" + list.size());
    }
    return _count == 1 ? list.get(0).getServerId() : 0;
  }

  @Override
  public void handleCustomResponseAttributes(JsonNodeParser responseNode) {
    super.handleCustomResponseAttributes(responseNode);
    // Runs after the base handling, so getList is already filled when the count is stored.
    _count = responseNode.getInteger("needAttentionWorkOrdersCount");
  }
}
