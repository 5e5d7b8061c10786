/*
 * Immutable result of parsing a scanned tag: the raw text, scan medium, optional company info,
 * extracted tag ID, conference-room flag, origin and server type. The reader constructor reads the
 * fields in exactly the order writeToParcel writes them, so adding or reordering a field means
 * changing both together.
 */
package com.mibetro.customerportal.ui.tags.data;

import androidx.annotation.Keep;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.login.CompanyInfo;

public class TagData implements MibetroParcelable
{
    public static final String INTEL_CONF_ROOM_AV = "/conference-room/av-issue/c/";
    private final String _plainString;
    private final TagMediaType _tagMediaType;
    /**
     * The parsers in this package set this only when the user is signed out.
     */
    private final CompanyInfo _companyInfo;
    /**
     * This may be null, for example for a portal URL without tagid, or a report-tool URL whose
     * last fragment segment is empty.
     */
    private final String _tagId;
    private final boolean _isIntelConfRoom;
    private final TagOrigin _tagOrigin;
    private final TagServerType _tagServerType;

    @Keep
    private TagData(final ParcelReader reader)
    {
        _plainString = reader.readString();
        // Enums go through Java serialization, which matches constants by name, so renaming or
        // removing a constant breaks reading a parcel that holds it.
        _tagMediaType = (TagMediaType) reader.readSerializable();
        _companyInfo = reader.readMibetroParcelable();
        _tagId = reader.readString();
        _isIntelConfRoom = reader.readBool();
        _tagOrigin = (TagOrigin) reader.readSerializable();
        _tagServerType = (TagServerType) reader.readSerializable();
    }

    public TagData(final String plainString, final TagMediaType tagMediaType, final CompanyInfo companyInfo, final String tagId, final boolean isIntelConfRoom, final TagOrigin tagOrigin, final TagServerType tagServerType)
    {
        _plainString = plainString;
        _tagMediaType = tagMediaType;
        _companyInfo = companyInfo;
        _tagId = tagId;
        _isIntelConfRoom = isIntelConfRoom;
        _tagOrigin = tagOrigin;
        _tagServerType = tagServerType;
    }

    public CompanyInfo getCompanyInfo()
    {
        return _companyInfo;
    }

    public String getPlainString()
    {
        return _plainString;
    }

    public String getTagId()
    {
        return _tagId;
    }

    public TagOrigin getTagOrigin()
    {
        return _tagOrigin;
    }

    public TagServerType getTagServerType()
    {
        return _tagServerType;
    }

    public TagMediaType getTagType()
    {
        return _tagMediaType;
    }

    public boolean isIntelConfRoom()
    {
        return _isIntelConfRoom;
    }

    @Override
    public void writeToParcel(final ParcelWriter writer)
    {
        writer.writeString(_plainString);
        writer.writeSerializable(_tagMediaType);
        writer.writeMibetroParcelable(_companyInfo);
        writer.writeString(_tagId);
        writer.writeBool(_isIntelConfRoom);
        writer.writeSerializable(_tagOrigin);
        writer.writeSerializable(_tagServerType);
    }
}
