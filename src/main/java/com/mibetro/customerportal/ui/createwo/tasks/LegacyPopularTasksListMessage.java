/*
 * Sends "GetPopularRequestsList" with the work zone id as "locationId" and gives the base list
 * message TaskSearchItem and the "tasks" key, so results stay TaskSearchItem objects rather than
 * being converted.
 */
package com.mibetro.customerportal.ui.createwo.tasks;

import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

/**
 * Loads the legacy list of popular tasks.
 */
public class LegacyPopularTasksListMessage extends SimpleOnlineListMessage<TaskSearchItem> {

    private final int _workZoneId;

    public LegacyPopularTasksListMessage(int workZoneId) {
        super("GetPopularRequestsList", TaskSearchItem.class, "tasks");
        this._workZoneId = workZoneId;
    }

    @Override
    public void fillRequest(JsonNodeWriter out) {
        super.fillRequest(out);
        out.put("locationId", _workZoneId);
    }
}
