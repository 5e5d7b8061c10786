/*
 * Message that uploads one temporary file, naming it in the web method path rather than in the
 * JSON body. It then keeps the identifier that the response returns for that file.
 */
package com.mibetro.customerportal.ui.attachment;

import android.net.Uri;

import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

public class UploadAttachmentMessage extends BaseJsonMessage {
    private String _id;
    private final String _fileName;


    public UploadAttachmentMessage(String fileName) {
        _fileName = fileName;
    }

    /**
     * Intentionally leaves the JSON body empty; the file name travels in the URL path.
     */
    @Override
    public void fillRequest(JsonNodeWriter writer) {
    }

    /**
     * Returns null until handleResponse has run.
     */
    public String getId() {
        return _id;
    }

    @Override
    public String getWebMethodName() {
        // Uri.encode escapes reserved characters, so "my photo.jpg" becomes
        // "UploadTemporaryFile/my%20photo.jpg".
        return "UploadTemporaryFile/" + Uri.encode(_fileName);
    }

    @Override
    public void handleResponse(JsonNodeParser responseParser) {
        super.handleResponse(responseParser);
        // Read after super.handleResponse, so any processing the base class does on the response
        // happens first.
        _id = responseParser.getString("identifier");
    }
}
