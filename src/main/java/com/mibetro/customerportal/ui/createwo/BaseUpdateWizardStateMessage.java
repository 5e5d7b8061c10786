/*
 * Base JSON message that sends the wizard's current state and UI state to the server and receives
 * them back. fillRequest reads both values from the shared data holder. handleResponse stores the
 * reply in this message's own fields and leaves the holder untouched. Callers therefore read
 * getWoWizardState and getUiState after sending, and both return null before a response is
 * handled.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

public abstract class BaseUpdateWizardStateMessage extends BaseJsonMessage {
    private final CreateWoDataHolder _wizardData;
    private String _woWizardState;
    private WoUiState _uiState;

    public BaseUpdateWizardStateMessage(final CreateWoDataHolder wizardData) {
        _wizardData = wizardData;
    }

    @Override
    public void fillRequest(final JsonNodeWriter writer) {
        writer.put("woWizardState", _wizardData.getWoWizardState());
        final JsonNodeWriter uiWriter = new JsonNodeWriter();
        // The UI state serialises itself into a separate writer, which is then attached as the
        // nested "uiState" object.
        _wizardData.getUiState().fillRequest(uiWriter);
        writer.set("uiState", uiWriter);
    }

    public WoUiState getUiState() {
        return _uiState;
    }

    public String getWoWizardState() {
        return _woWizardState;
    }

    @Override
    public void handleResponse(final JsonNodeParser parser) {
        super.handleResponse(parser);
        _woWizardState = parser.getString("woWizardState");

        // A new WoUiState is built for every response instead of updating the holder's instance.
        _uiState = new WoUiState();
        _uiState.updateFromJson(parser.getChildNodeParser("uiState"));
    }
}
