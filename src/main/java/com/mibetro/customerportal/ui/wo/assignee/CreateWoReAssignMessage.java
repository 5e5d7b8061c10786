/*
 * Asks the server to set the chosen assignee on the work order being created. The request carries
 * the wizard-state fields written by the base message plus the assignee id. If the response's only
 * error is the missing COI/warranty code, the error is absorbed: it sets a flag that callers read
 * afterwards, and the base error handling is skipped.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import com.mibetro.customerportal.network.ServerErrorCode;
import com.mibetro.customerportal.network.ServerException;
import com.mibetro.customerportal.network.ServerExceptionHelper;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.ui.createwo.BaseUpdateWizardStateMessage;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.fasterxml.jackson.databind.JsonNode;

public class CreateWoReAssignMessage extends BaseUpdateWizardStateMessage {
    private final int _assigneeId;
    /**
     * Stays false unless handleError sees the COI/warranty code on its own. It is not final
     * because it is set after construction, while the response is handled.
     */
    private boolean _isCoiMissing;

    public CreateWoReAssignMessage(CreateWoDataHolder wizardData, int assigneeId) {
        super(wizardData);
        _assigneeId = assigneeId;
    }

    @Override
    public String getWebMethodName() {
        return "EditNewWorkOrderAssignee";
    }

    @Override
    public void fillRequest(JsonNodeWriter request) {
        // The base wizard-state fields are written first, and assigneeId is added next to them in
        // the same request object.
        super.fillRequest(request);
        request.put("assigneeId", _assigneeId);
    }

    /**
     * If any other error code comes with the COI one, the whole error goes to the base handler and
     * the flag stays false.
     */
    @Override
    public void handleError(ServerException ex, JsonNode error) {
        // A missing COI/warranty alone is reported via isCoiMissing() instead of as an error
        if (ServerExceptionHelper.hasSomeOfListedErrorsAndNoOthers(ex, ServerErrorCode.CP_MOBILE_APP_COI_WARRANTY_MISSING))
            _isCoiMissing = true;
        else
            super.handleError(ex, error);
    }

    /**
     * Meaningful only after the response has gone through handleError. Before that it reports
     * false.
     */
    public boolean isCoiMissing() {
        return _isCoiMissing;
    }
}
