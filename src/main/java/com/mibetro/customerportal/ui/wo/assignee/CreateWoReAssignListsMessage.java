/*
 * Builds the assignee-search request for the work-order creation wizard. It sends the wizard
 * data's woWizardState value and a nested uiState JSON object that the wizard's UI state writes
 * into itself.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;

public class CreateWoReAssignListsMessage extends BaseReAssignListsMessage {
    private final CreateWoDataHolder _wizardData;

    public CreateWoReAssignListsMessage(CreateWoDataHolder wizardData) {
        _wizardData = wizardData;
    }

    @Override
    public String getWebMethodName() {
        return "NewWorkOrderSearchAssignee";
    }

    @Override
    public void fillRequest(JsonNodeWriter request) {
        request.put("woWizardState", _wizardData.getWoWizardState());
        // The UI state fills its own fresh writer, and that writer is attached under uiState. Its
        // fields therefore stay nested rather than being merged into the top-level request.
        JsonNodeWriter uiState = new JsonNodeWriter();
        _wizardData.getUiState().fillRequest(uiState);
        request.set("uiState", uiState);
    }
}
