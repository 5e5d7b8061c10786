/*
 * Parcelable strategy that receives the bytes of a document to upload.
 */
package com.mibetro.customerportal.ui.attachment;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.corrigonet.MibetroContext;

public interface DocumentUploadHandler extends MibetroParcelable {
    void handleDocument(MibetroContext mibetroContext, byte[] content);
}
