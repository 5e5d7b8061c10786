/*
 * Sends a document's bytes as an UploadAttachmentMessage carrying the file name and MIME type,
 * then keeps the message's id as the uploaded file id. getUploadedFileId is meaningful only after
 * handleDocument returns, unless the id came from a parcel. The parcel order is name, MIME type
 * (as Serializable), then id.
 */
package com.mibetro.customerportal.ui.attachment;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.MibetroContext;

import okhttp3.MediaType;

public class DefaultDocumentUploadHandler implements DocumentUploadHandler {
    private final String _fileName;
    private final String _mimeType;
    private String _uploadedFileId;

    /**
     * Reads fields in writeToParcel's order.
     */
    public DefaultDocumentUploadHandler(ParcelReader parcelReader) {
        _fileName = parcelReader.readString();
        _mimeType = (String) parcelReader.readSerializable();
        _uploadedFileId = parcelReader.readString();
    }

    public DefaultDocumentUploadHandler(String fileName, String mimeType) {
        _fileName = fileName;
        _mimeType = mimeType;
    }

    public String getUploadedFileId() {
        return _uploadedFileId;
    }

    @Override
    public void handleDocument(MibetroContext mibetroContext, byte[] content) {
        final MediaType mediaType = MediaType.parse(_mimeType);

        UploadAttachmentMessage message = new UploadAttachmentMessage(_fileName);
        message.setBinary(mediaType, content);

        mibetroContext.getHttpClient().sendMessage(message);
        // Read only after sendMessage returns.
        _uploadedFileId = message.getId();
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
        parcelWriter.writeString(_fileName);
        parcelWriter.writeSerializable(_mimeType);
        parcelWriter.writeString(_uploadedFileId);
    }
}
