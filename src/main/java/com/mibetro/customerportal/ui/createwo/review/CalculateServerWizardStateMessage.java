/*
 * Builds the "ReviewAndConfirmWorkOrder" request from the wizard's contact fields and work order
 * items, then reads back a wizard state string and a freshly parsed WoUiState from the response.
 * fillRequest runs before handleResponse, and both getters return null until a response has been
 * handled.
 */
package com.mibetro.customerportal.ui.createwo.review;

import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.ScanTypeId;
import com.mibetro.customerportal.ui.createwo.WoItem;
import com.mibetro.customerportal.ui.createwo.WoUiState;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

public class CalculateServerWizardStateMessage extends BaseJsonMessage {
    private final CreateWoDataHolder _wizardData;
    private String _woWizardState;
    private WoUiState _uiState;

    public CalculateServerWizardStateMessage(final CreateWoDataHolder wizardData) {
        _wizardData = wizardData;
    }

    @Override
    public void fillRequest(final JsonNodeWriter jsonNodeWriter) {
        // The key is written only when present, so the request omits the field rather than sending
        // null.
        final String woKey = _wizardData.getWoKey();
        if (woKey != null) {
            jsonNodeWriter.put("woKey", woKey);
        }
        jsonNodeWriter.put("contactId", _wizardData.getContactId());
        jsonNodeWriter.put("contactName", _wizardData.getContactName());
        jsonNodeWriter.put("contactAt", _wizardData.getContactAt());

        final List<JsonNode> items = new ArrayList<JsonNode>();
        // The scan type comes from the first item that has a tag media type, and later items
        // cannot change it. For items [untagged, tagged A, tagged B] the request carries A's scan
        // type.
        ScanTypeId scanTypeId = null;
        for (final WoItem item : _wizardData.getWoItems()) {
            if (scanTypeId == null && item.getTagMediaType() != null) {
                scanTypeId = item.getTagMediaType().toScanTypeId();
            }
            final JsonNodeWriter itemWriter = new JsonNodeWriter();
            itemWriter.put("assetId", item.getAssetId());
            // taskId is written only for items that have a task, while assetId and taskDescription
            // are written for every item.
            if (item.hasTask()) {
                itemWriter.put("taskId", item.getTaskId());
            }
            itemWriter.put("taskDescription", item.getDescription());
            items.add(itemWriter.getData());
        }
        jsonNodeWriter.putNodes("items", items);
        // With no tagged item the request still carries scanTypeId, set to the value of
        // ScanTypeId.None.
        jsonNodeWriter.put("scanTypeId",
                scanTypeId == null ? ScanTypeId.None.getValue() : scanTypeId.getValue());
    }

    public void handleResponse(final JsonNodeParser jsonNodeParser) {
        super.handleResponse(jsonNodeParser);

        _woWizardState = jsonNodeParser.getString("woWizardState");

        // Each response is parsed into a new WoUiState, so state from an earlier response is
        // replaced, not merged.
        final JsonNodeParser uiStateNodeParser = jsonNodeParser.getChildNodeParser("uiState");
        _uiState = new WoUiState();
        _uiState.updateFromJson(uiStateNodeParser);
    }

    public WoUiState getUiState() {
        return _uiState;
    }

    public String getWebMethodName() {
        return "ReviewAndConfirmWorkOrder";
    }

    public String getWoWizardState() {
        return _woWizardState;
    }
}
