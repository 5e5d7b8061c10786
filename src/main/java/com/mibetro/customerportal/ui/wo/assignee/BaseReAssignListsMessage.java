/*
 * Base message that loads both assignee lists: subclasses build the request, and handleResponse
 * fills the recommended and additional lists from the JSON keys of the same names. The getters
 * return whatever was parsed, so they should be read only after the response is handled.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

import java.util.List;

public abstract class BaseReAssignListsMessage extends BaseJsonMessage {

    private List<Assignee> _additionalAssignees;
    private List<Assignee> _recommendedAssignees;

    public List<Assignee> getAdditionalAssignees() {
        return _additionalAssignees;
    }

    public List<Assignee> getRecommendedAssignees() {
        return _recommendedAssignees;
    }

    @Override
    public void handleResponse(JsonNodeParser jsonParser) {
        super.handleResponse(jsonParser);

        _recommendedAssignees = jsonParser.parseList("recommendedAssignees", Assignee.class);
        _additionalAssignees = jsonParser.parseList("additionalAssignees", Assignee.class);
    }
}
