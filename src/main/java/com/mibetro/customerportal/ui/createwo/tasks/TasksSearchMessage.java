/*
 * Online list request named TaskSearch for TaskSearchItem results; it writes the base request
 * fields first, then adds the work zone id given to the constructor as locationId.
 */
package com.mibetro.customerportal.ui.createwo.tasks;

import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class TasksSearchMessage extends SimpleOnlineListMessage<TaskSearchItem> {

    private final int _workZoneId;

    public TasksSearchMessage(int workZoneId) {
        super("TaskSearch", TaskSearchItem.class, "tasks");
        _workZoneId = workZoneId;
    }

    @Override
    public void fillRequest(JsonNodeWriter jsonNode) {
        super.fillRequest(jsonNode);
        jsonNode.put("locationId", _workZoneId);
    }
}
