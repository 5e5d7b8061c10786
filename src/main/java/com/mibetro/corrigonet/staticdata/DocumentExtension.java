/*
 * Maps a file extension to a document type and a MIME type in a StaticData record filled from
 * server JSON. The document type crosses a parcel as a serializable enum value. The ParcelReader
 * constructor reads extension, type and MIME type in the order writeToParcel writes them, after
 * the base state. initializeUnknownObject sets fixed values after the base initialization.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.attachment.DocumentType;
import com.j256.ormlite.field.DatabaseField;

@SuppressWarnings("ConstantConditions")
public class DocumentExtension extends StaticData implements MibetroParcelable
{
    @DatabaseField
    private String _extension;

    @DatabaseField
    private DocumentType _documentType;

    @DatabaseField
    private String _mimeType;

    public DocumentExtension()
    {
    }

    private DocumentExtension(final ParcelReader reader)
    {
        super(reader);
        _extension = reader.readString();
        _documentType = (DocumentType) reader.readSerializable();
        _mimeType = reader.readString();
    }

    public DocumentType getDocumentType()
    {
        return _documentType;
    }

    public String getExtension()
    {
        return _extension;
    }

    public String getMimeType()
    {
        return _mimeType;
    }

    @Override
    public void initializeUnknownObject(final MibetroContext context, final int serverId)
    {
        super.initializeUnknownObject(context, serverId);
        _extension = ".unk";
        // A generic binary MIME type and the UNKNOWN document type mean callers of the getters
        // still get non-null values.
        _documentType = DocumentType.UNKNOWN;
        _mimeType = "application/octet-stream";
    }

    @Override
    public void updateFromJson(final JsonNodeParser jp)
    {
        super.updateFromJson(jp);
        _extension = jp.getString("extension");
        // The server sends the type as an integer, which DocumentType.fromInt converts to the
        // enum.
        _documentType = DocumentType.fromInt(jp.getInteger("documentTypeId"));
        _mimeType = jp.getString(("mimeType"));
    }

    @Override
    public void writeToParcel(final ParcelWriter writer)
    {
        super.writeToParcel(writer);
        writer.writeString(_extension);
        writer.writeSerializable(_documentType);
        writer.writeString(_mimeType);
    }
}
