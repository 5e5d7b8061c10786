/*
 * Stores a contact's profile as a persisted StaticData record: names, four phone numbers, a fax,
 * three e-mail addresses, location preferences and a few permission flags. updateFromJson fills
 * every field from server JSON, and the DatabaseField annotations persist them. writeToParcel and
 * the ParcelReader constructor carry fourteen of them across a parcel after the base state.
 * getDefaultContactAt prefers the server's explicit default and otherwise takes the first
 * non-empty field in a fixed priority.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.prefs.CustomerGroup;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

@DatabaseTable
public class ContactPreferences extends StaticData
{
    @DatabaseField private boolean _alwaysConfirmLocation;
    @DatabaseField private Integer _preferredLocationId;

    @DatabaseField private String _firstName;
    @DatabaseField private String _lastName;
    @DatabaseField private String _phone;
    @DatabaseField private String _mobilePhone;
    @DatabaseField private String _homePhone;
    @DatabaseField private String _altPhone;
    @DatabaseField private String _fax;
    @DatabaseField private String _email;
    @DatabaseField private String _email2;
    @DatabaseField private String _email3;
    @DatabaseField private boolean _hasCustomerGroups;
    @DatabaseField private boolean _canViewAllRequests;
    @DatabaseField private String _resetPasswordEmail;

    @DatabaseField private String _defaultContactAt;

    public ContactPreferences()
    {
    }

    /**
     * Reads the fourteen values in the exact order writeToParcel writes them: ten strings, two
     * booleans, then two strings.
     */
    public ContactPreferences(final ParcelReader reader)
    {
        super(reader);
        _firstName = reader.readString();
        _lastName = reader.readString();
        _phone = reader.readString();
        _mobilePhone = reader.readString();
        _homePhone = reader.readString();
        _altPhone = reader.readString();
        _fax = reader.readString();
        _email = reader.readString();
        _email2 = reader.readString();
        _email3 = reader.readString();
        _hasCustomerGroups = reader.readBool();
        _canViewAllRequests = reader.readBool();
        _resetPasswordEmail = reader.readString();
        _defaultContactAt = reader.readString();
    }

    /**
     * Checks _phone, _mobilePhone, _homePhone, _altPhone, _fax, then _email, _email2, _email3, and
     * returns the first non-empty one. For example, an empty _phone with a filled _mobilePhone
     * returns the mobile value, and eight empty fields return null.
     */
    private String getLegacyDefaultContactAt()
    {
        //initialize default data from priority fields
        if (!Tools.isEmpty(_phone))
        {
            return _phone;
        }

        if (!Tools.isEmpty(_mobilePhone))
        {
            return _mobilePhone;
        }

        if (!Tools.isEmpty(_homePhone))
        {
            return _homePhone;
        }

        if (!Tools.isEmpty(_altPhone))
        {
            return _altPhone;
        }

        if (!Tools.isEmpty(_fax))
        {
            return _fax;
        }

        if (!Tools.isEmpty(_email))
        {
            return _email;
        }

        if (!Tools.isEmpty(_email2))
        {
            return _email2;
        }

        if (!Tools.isEmpty(_email3))
        {
            return _email3;
        }

        return null;
    }

    public boolean canViewAllRequests()
    {
        return _canViewAllRequests;
    }

    public String getDefaultContactAt()
    {
        // A non-empty server-supplied value wins; only an empty one falls back to the priority
        // scan.
        if(!Tools.isEmpty(_defaultContactAt))
        {
            return _defaultContactAt;
        }

        return getLegacyDefaultContactAt();
    }

    public Integer getPreferredLocationId()
    {
        return _preferredLocationId;
    }

    public String getResetPasswordEmail()
    {
        return _resetPasswordEmail;
    }

    public String getUserName()
    {
        // Trims each name and passes the two, with a single-space separator, to
        // StringTools.joinCollection.
        return StringTools.joinCollection(Arrays.asList(_firstName.trim(), _lastName.trim()), " ");
    }

    public boolean hasCustomerGroups()
    {
        return _hasCustomerGroups;
    }

    public boolean isAlwaysConfirmLocation()
    {
        return _alwaysConfirmLocation;
    }

    @Override
    public void updateFromJson(final JsonNodeParser jp)
    {
        super.updateFromJson(jp);
        _firstName = jp.getString("firstName");
        _lastName = jp.getString("lastName");
        _phone = jp.getString("phoneNumber");
        _mobilePhone = jp.getString("mobilePhone");
        _homePhone = jp.getString("homePhone");
        _altPhone = jp.getString("altPhone");
        _fax = jp.getString("fax");
        _email = jp.getString("email");
        _email2 = jp.getString("email2");
        _email3 = jp.getString("email3");
        // Only the list size is kept: the flag is true when at least one customer group parses.
        _hasCustomerGroups = jp.parseList("customerGroups", CustomerGroup.class).size() > 0;
        _canViewAllRequests = jp.getBoolean("canViewAnyRequest");
        _alwaysConfirmLocation = jp.getBoolean("isConfirmLocation", false);
        // The null fallback leaves the Integer field null when the server sends no preferred
        // location, which keeps it distinct from an id of 0.
        _preferredLocationId = jp.getInteger("preferredLocationId", null);
        _resetPasswordEmail = jp.getString("resetPasswordEmail");
        _defaultContactAt = jp.getString("defaultContactAt");
    }

    @Override
    public void writeToParcel(final ParcelWriter writer)
    {
        super.writeToParcel(writer);
        writer.writeString(_firstName);
        writer.writeString(_lastName);
        writer.writeString(_phone);
        writer.writeString(_mobilePhone);
        writer.writeString(_homePhone);
        writer.writeString(_altPhone);
        writer.writeString(_fax);
        writer.writeString(_email);
        writer.writeString(_email2);
        writer.writeString(_email3);
        writer.writeBool(_hasCustomerGroups);
        writer.writeBool(_canViewAllRequests);
        writer.writeString(_resetPasswordEmail);
        writer.writeString(_defaultContactAt);
    }
}
