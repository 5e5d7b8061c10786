/*
 * Builds the request that attaches one already-uploaded file to an existing work order under
 * AddAttachmentsToWorkOrder. The document type and extension are sent as their numeric ids. The
 * upload identifier is sent as the only element of a chunk list.
 */
package com.mibetro.customerportal.ui.attachment;

import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

public class WoAttachDocumentMessage extends BaseJsonMessage {
    private final int _woId;
    private final String _uploadedFileId;
    private final String _title;
    private final String _fileName;
	private final DocumentType _documentType;
	private final DocumentExt _documentExt;


    public WoAttachDocumentMessage(int woId, String uploadedFileId, String title, String fileName, DocumentType documentType, DocumentExt documentExt) {
        _woId = woId;
        _uploadedFileId = uploadedFileId;
        _title = title;
        _fileName = fileName;
	    _documentType = documentType;
	    _documentExt = documentExt;
    }

    @Override
    public void fillRequest(JsonNodeWriter writer) {
        writer.put("workOrderId", _woId);
        List<JsonNode> attachments = new ArrayList<JsonNode>();
            JsonNodeWriter w = new JsonNodeWriter();
            w.put("title", _title);
            w.put("fileNameWithoutExtension",  _fileName);
			// getId() is called on both enums, so a null documentType or documentExt throws
			// NullPointerException here, when the request is built.
			w.put("documentTypeId", _documentType.getId());
			w.put("documentExtensionId", _documentExt.getId());

            List<String> chunkList = new ArrayList<String>();
            // The whole upload is referenced as a single chunk, by the identifier that
            // UploadAttachmentMessage received.
            chunkList.add(_uploadedFileId);
            w.putStrings("chunkList", chunkList);

            attachments.add(w.getData());
        if (attachments.size() > 0)
            writer.putNodes("attachments", attachments);
    }

    @Override
    public String getWebMethodName() {
        return "AddAttachmentsToWorkOrder";
    }
}
