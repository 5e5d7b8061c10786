/*
 * Sends the final "CreateWorkOrder" request and reads the new work order id from the response. The
 * request is built from the wizard state string, the attachments, both sets of custom fields and
 * the chosen post-creation action. A blackout-date server error is turned into a flag that callers
 * test. Any other error goes to the base handler.
 */
package com.mibetro.customerportal.ui.createwo.review;

import com.mibetro.customerportal.network.ServerErrorCode;
import com.mibetro.customerportal.network.ServerException;
import com.mibetro.customerportal.network.ServerExceptionHelper;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;
import com.mibetro.customerportal.ui.createwo.Attachment;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.confirmation.PostCreationAction;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

public class CreateWoMessage extends BaseJsonMessage {
    private final CreateWoDataHolder wizardData;
    private final PostCreationAction postCreationAction;

    private int woId;
    private boolean isWorkOrderDateMustNotBeBlackoutDateError;

    public CreateWoMessage(final CreateWoDataHolder wizardData, final PostCreationAction _postCreationAction) {
        this.wizardData = wizardData;
        postCreationAction = _postCreationAction;
    }

    public void fillRequest(final JsonNodeWriter jsonNodeWriter) {
        // Items and contact details are not sent separately here; the request carries only the
        // wizard state string for them.
        jsonNodeWriter.put("woWizardState", wizardData.getWoWizardState());

        final List<JsonNode> attachmentNodes = new ArrayList<JsonNode>();
        for (final Attachment attachment : wizardData.getAttachments()) {
            // Each attachment is sent as a one-element chunk list holding its uploaded file id.
            // The file content itself is not part of this request, only its id plus title, name
            // and type ids.
            final List<String> chunks = new ArrayList<String>();
            chunks.add(attachment.getUploadedFileId());
            final JsonNodeWriter attachmentJsonNodeWriter = new JsonNodeWriter();
            attachmentJsonNodeWriter.putStrings("chunkList", chunks);
            attachmentJsonNodeWriter.put("title", attachment.getTitle());
            attachmentJsonNodeWriter.put("fileNameWithoutExtension", attachment.getFileName());
            attachmentJsonNodeWriter.put("documentTypeId", attachment.getDocumentType().getId());
            attachmentJsonNodeWriter.put("documentExtensionId", attachment.getDocumentExt().getId());
            attachmentNodes.add(attachmentJsonNodeWriter.getData());
        }
        // When there are no attachments the key is left out entirely rather than sent as an empty
        // array. Both custom field lists below follow the same rule.
        if (attachmentNodes.size() > 0) {
            jsonNodeWriter.putNodes("attachments", attachmentNodes);
        }

        final List<JsonNode> customFieldNodes = new ArrayList<JsonNode>();
        // A null custom field container is treated as having no fields, and so is the contact
        // container below.
        if (wizardData.getWoCustomFields() != null) {
            for (final CustomFieldData field : wizardData.getWoCustomFields().getDataHolders()) {
                final JsonNodeWriter customFieldJsonNodeWriter = new JsonNodeWriter();
                field.fillJson(customFieldJsonNodeWriter);
                customFieldNodes.add(customFieldJsonNodeWriter.getData());
            }
        }
        if (customFieldNodes.size() > 0) {
            jsonNodeWriter.putNodes("workOrderCustomFields", customFieldNodes);
        }

        final List<JsonNode> contactCustomFieldNodes = new ArrayList<JsonNode>();
        if (wizardData.getContactCustomFields() != null) {
            for (final CustomFieldData field : wizardData.getContactCustomFields().getDataHolders()) {
                final JsonNodeWriter customFieldJsonNodeWriter = new JsonNodeWriter();
                field.fillJson(customFieldJsonNodeWriter);
                contactCustomFieldNodes.add(customFieldJsonNodeWriter.getData());
            }
        }

        if (contactCustomFieldNodes.size() > 0) {
            jsonNodeWriter.putNodes("contactCustomFields", contactCustomFieldNodes);
        }

        // postCreationAction is read without a null check, so the message must be built with a
        // non-null action.
        jsonNodeWriter.put("postCreateAction", postCreationAction.getId());
    }

    public void handleError(ServerException serverException, JsonNode data) {
        // When the helper matches the blackout-date code, the flag is set and the base handler is
        // skipped. Every other error goes to super.handleError.
        if (ServerExceptionHelper.hasSomeOfListedErrorsAndNoOthers(serverException, ServerErrorCode.WORK_ORDER_DATE_MUST_NOT_BE_BLACKOUT_DATE)) {
            isWorkOrderDateMustNotBeBlackoutDateError = true;
        } else {
            super.handleError(serverException, data);
        }
    }

    public void handleResponse(final JsonNodeParser jsonNodeParser) {
        super.handleResponse(jsonNodeParser);
        // The id is read after base handling. If no response was handled, getWoId returns the
        // field's default of 0.
        woId = jsonNodeParser.getInteger("workOrderId");
    }

    public String getWebMethodName() {
        return "CreateWorkOrder";
    }

    public int getWoId() {
        return woId;
    }

    public boolean isWorkOrderDateMustNotBeBlackoutDateError() {
        return isWorkOrderDateMustNotBeBlackoutDateError;
    }
}
