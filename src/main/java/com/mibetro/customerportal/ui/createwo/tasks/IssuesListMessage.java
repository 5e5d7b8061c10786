/*
 * Builds the "SearchWorkOrderIssue" request from the search text handled by the base class and the
 * work zone id, which is sent as "locationId". It reads the response's "items" array directly into
 * IssueSearchItem objects.
 */
package com.mibetro.customerportal.ui.createwo.tasks;

import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

import java.util.List;

public class IssuesListMessage extends BaseIssueSearchListMessage {

    private final int _workZoneId;

    public IssuesListMessage(int workZoneId, String text) {
        super("SearchWorkOrderIssue", text);
        this._workZoneId = workZoneId;
    }

    @Override
    public void fillRequest(JsonNodeWriter out) {
        super.fillRequest(out);
        out.put("locationId", _workZoneId);
    }

    @Override
    public List<IssueSearchItem> parseChildren(JsonNodeParser in) {
        return in.parseList("items", IssueSearchItem.class);
    }
}
