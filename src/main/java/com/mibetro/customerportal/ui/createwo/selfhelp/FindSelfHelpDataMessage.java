/*
 * Builds the FindSelfHelpData request carrying a single task id and turns its JSON response into a
 * SelfHelpData. getSelfHelpData returns null until handleResponse has run, after the base class
 * has processed the response.
 */
package com.mibetro.customerportal.ui.createwo.selfhelp;

import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

public class FindSelfHelpDataMessage extends BaseJsonMessage {

    private SelfHelpData _selfHelpData;
    private final int _taskId;

    public FindSelfHelpDataMessage(int taskId) { _taskId = taskId; }

    @Override
    public void fillRequest(JsonNodeWriter node) { node.put("taskId", _taskId); }

    public SelfHelpData getSelfHelpData() { return _selfHelpData; }

    @Override
    public String getWebMethodName() { return "FindSelfHelpData"; }

    @Override
    public void handleResponse(JsonNodeParser response) {
        super.handleResponse(response);
        _selfHelpData = new SelfHelpData(response);
    }
}
