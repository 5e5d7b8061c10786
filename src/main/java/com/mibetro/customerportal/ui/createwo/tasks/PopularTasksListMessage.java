/*
 * Sends the same "GetPopularRequestsList" request as the legacy message, with search text and work
 * zone id, but converts each returned task into an IssueSearchItem. This lets popular tasks share
 * the issue search list type.
 */
package com.mibetro.customerportal.ui.createwo.tasks;

import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

import java.util.ArrayList;
import java.util.List;

public class PopularTasksListMessage extends BaseIssueSearchListMessage {

    private final int _workZoneId;

    public PopularTasksListMessage(int workZoneId, String text) {
        super("GetPopularRequestsList", text);
        this._workZoneId = workZoneId;
    }

    @Override
    public void fillRequest(JsonNodeWriter out) {
        super.fillRequest(out);
        out.put("locationId", _workZoneId);
    }


    @Override
    public List<IssueSearchItem> parseChildren(JsonNodeParser in) {
        // Each task becomes a TASK_MODEL_ITEM through createTaskItem, in response order; the
        // output list is presized to the task count.
        List<TaskSearchItem> tasks = in.parseList("tasks", TaskSearchItem.class);
        List<IssueSearchItem> list = new ArrayList<>(tasks.size());
        for (TaskSearchItem taskSearchItem : tasks) {
            list.add(IssueSearchItem.createTaskItem(taskSearchItem));
        }
        return list;
    }
}
