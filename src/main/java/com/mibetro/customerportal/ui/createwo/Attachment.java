/*
 * Holds one file attached to a work order that is being created: its uploaded file id, title, file
 * name, document type, extension and content Uri. The object travels between screens through
 * MibetroParcelable. The reader constructor and writeToParcel must keep the same field order:
 * uploaded id, title, file name, type, extension, then Uri. A change to one without the other
 * would read values into the wrong fields.
 */
package com.mibetro.customerportal.ui.createwo;

import android.net.Uri;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.attachment.DocumentExt;
import com.mibetro.customerportal.ui.attachment.DocumentType;

public class Attachment implements MibetroParcelable {
    private final DocumentExt _documentExt;
    private final DocumentType _documentType;
    private final String _fileName;
    private final String _title;
    private final String _uploadedFileId;
    private final Uri _uri;

    public Attachment(final ParcelReader in) {
        _uploadedFileId = in.readString();
        _title = in.readString();
        _fileName = in.readString();
        // Type and extension are written as Serializable values and cast back here, so the objects
        // that were written must be exactly these types or the cast fails.
        _documentType = (DocumentType)in.readSerializable();
        _documentExt = (DocumentExt)in.readSerializable();
        _uri = in.readParcelable();
    }

    public Attachment(final String uploadedFileId, final String title, final String fileName,
                      final DocumentType documentType, final DocumentExt documentExt, final Uri uri) {
        _uploadedFileId = uploadedFileId;
        _title = title;
        _fileName = fileName;
        _documentType = documentType;
        _documentExt = documentExt;
        _uri = uri;
    }

    public DocumentExt getDocumentExt() {
        return _documentExt;
    }

    public DocumentType getDocumentType() {
        return _documentType;
    }

    public String getFileName() {
        return _fileName;
    }

    public String getTitle() {
        return _title;
    }

    public String getUploadedFileId() {
        return _uploadedFileId;
    }

    public Uri getUri() {
        return _uri;
    }

    @Override
    public void writeToParcel(final ParcelWriter out) {
        out.writeString(_uploadedFileId);
        out.writeString(_title);
        out.writeString(_fileName);
        out.writeSerializable(_documentType);
        out.writeSerializable(_documentExt);
        // The Uri is written as a Parcelable with flags 0 and read back by readParcelable, the
        // last read in the reader constructor.
        out.writeParcelable(_uri, 0);
    }
}
