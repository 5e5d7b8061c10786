/*
 * Request for the server call named SelfHelpFeedback. It carries three ints fixed at construction,
 * the community id, the task id and the feedback code, and writes them under the JSON keys
 * communityId, taskId and feedback.
 */
package com.mibetro.customerportal.ui.createwo.selfhelp;

import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

public class SelfHelpFeedbackMessage extends BaseJsonMessage {
    private final int _communityId;
    private final int _taskId;
    private final int _feedback;

    public SelfHelpFeedbackMessage(int communityId, int taskId, int feedback) {
        _communityId = communityId;
        _taskId = taskId;
        _feedback = feedback;
    }

    @Override
    public void fillRequest(JsonNodeWriter writer) {
        writer.put("communityId", _communityId);
        writer.put("taskId", _taskId);
        writer.put("feedback", _feedback);
    }

    @Override
    public String getWebMethodName() {
        return "SelfHelpFeedback";
    }
}
