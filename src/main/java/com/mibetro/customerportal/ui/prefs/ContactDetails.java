/*
 * Holds one contact's profile: names, phone numbers, e-mail addresses, language, a concurrency id,
 * custom fields, customer groups and a few flags. It is built either from a server JSON node
 * through the public parser constructor, or from a parcel through the private reader constructor.
 * writeToParcel writes every field in the same order that the reader constructor reads them, so
 * the two must always change together. The setters let callers edit values, and
 * UpdateCurrentContactDetailsMessage reads them back through the getters to send the changes.
 */
package com.mibetro.customerportal.ui.prefs;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;

import java.util.List;

public class ContactDetails implements MibetroParcelable {
    /**
     * Sentinel for "no default customer". The JSON constructor falls back to it when
     * defaultCustomerId is missing, and hasDefaultCustomer compares against it, so a real id of 0
     * also reads as no default.
     */
    private static final int NO_DEFAULT_CUSTOMER_ID = 0;
    private int _id;
    private String _firstName;
    private String _lastName;
    private String _phone;
    private String _mobilePhone;
    private String _homePhone;
    private String _altPhone;
    private String _fax;
    private String _email;
    private String _email2;
    private String _email3;
    private int _languageId;
    /**
     * Taken from the server and sent back unchanged by UpdateCurrentContactDetailsMessage; there
     * is no setter for it.
     */
    private int _concurrencyId;
    private int _defaultCustomerId;
    private List<CustomFieldData> _customFields;
    private List<CustomerGroup> _customerGroups;
    private boolean _alwaysConfirmLocation;
    private int _preferredLocationId;
    private boolean _sendPasswordExpirationEmails;

    public ContactDetails() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go in at the
     * same position in both methods, or every later field is read from the wrong slot.
     */
    private ContactDetails(ParcelReader r) {
        _id = r.readInt();
        _firstName = r.readString();
        _lastName = r.readString();
        _phone = r.readString();
        _mobilePhone = r.readString();
        _homePhone = r.readString();
        _altPhone = r.readString();
        _fax = r.readString();
        _email = r.readString();
        _email2 = r.readString();
        _email3 = r.readString();
        _languageId = r.readInt();
        _concurrencyId = r.readInt();
        _defaultCustomerId = r.readInt();
        _customFields = r.readTypedList();
        _customerGroups = r.readTypedList();
        _alwaysConfirmLocation = r.readBool();
        _preferredLocationId = r.readInt();
        _sendPasswordExpirationEmails = r.readBool();
    }

    public ContactDetails(JsonNodeParser parser) {
        _id = parser.getInteger("id");
        _firstName = parser.getString("firstName");
        _lastName = parser.getString("lastName");
        _phone = parser.getString("phoneNumber");
        _mobilePhone = parser.getString("mobilePhone");
        _homePhone = parser.getString("homePhone");
        _altPhone = parser.getString("altPhone");
        _fax = parser.getString("fax");
        _email = parser.getString("email");
        _email2 = parser.getString("email2");
        _email3 = parser.getString("email3");
        _languageId = parser.getInteger("languageId");
        _concurrencyId = parser.getInteger("concurrencyId");
        // When the key is missing the field becomes 0, and hasDefaultCustomer then returns false.
        _defaultCustomerId = parser.getInteger("defaultCustomerId", NO_DEFAULT_CUSTOMER_ID);
        _customFields = parser.parseList("customFields", CustomFieldData.class);
        _customerGroups = parser.parseList("customerGroups", CustomerGroup.class);
        _alwaysConfirmLocation = parser.getBoolean("isConfirmLocation", false);
        _preferredLocationId = parser.getInteger("preferredLocationId", 0);
        // The server stores the negated flag. With the key missing, getBoolean gives false, so
        // sending e-mails defaults to true; UpdateCurrentContactDetailsMessage negates it again
        // when writing.
        _sendPasswordExpirationEmails = !parser.getBoolean("disablePasswordExpirationAlert", false);
    }

    public String getAltPhone() {
        return _altPhone;
    }

    public int getConcurrencyId() {
        return _concurrencyId;
    }

    public List<CustomFieldData> getCustomFields() {
        return _customFields;
    }

    public List<CustomerGroup> getCustomerGroups() {
        return _customerGroups;
    }

    public String getEmail() {
        return _email;
    }

    public String getEmail2() {
        return _email2;
    }

    public String getEmail3() {
        return _email3;
    }

    public String getFax() {
        return _fax;
    }

    public String getFirstName() {
        return _firstName;
    }

    public String getHomePhone() {
        return _homePhone;
    }

    public int getId() {
        return _id;
    }

    public int getLanguageId() {
        return _languageId;
    }

    public String getLastName() {
        return _lastName;
    }

    public String getMobilePhone() {
        return _mobilePhone;
    }

    public String getPhone() {
        return _phone;
    }

    public int getPreferredLocationId() {
        return _preferredLocationId;
    }

    /**
     * True for any id other than 0, negative ids included.
     */
    public boolean hasDefaultCustomer() {
        return _defaultCustomerId != NO_DEFAULT_CUSTOMER_ID;
    }

    public boolean isAlwaysConfirmLocation() {
        return _alwaysConfirmLocation;
    }

    public boolean isSendPasswordExpirationEmails() {
        return _sendPasswordExpirationEmails;
    }

    public void setAltPhone(String altPhone) {
        _altPhone = altPhone;
    }

    /**
     * Stores the given list reference itself, so later changes the caller makes to that list show
     * up here.
     */
    public void setCustomFields(List<CustomFieldData> customFields) {
        _customFields = customFields;
    }

    public void setEmail(String email) {
        _email = email;
    }

    public void setEmail2(String email2) {
        _email2 = email2;
    }

    public void setEmail3(String email3) {
        _email3 = email3;
    }

    public void setFax(String fax) {
        _fax = fax;
    }

    public void setFirstName(String firstName) {
        _firstName = firstName;
    }

    public void setHomePhone(String homePhone) {
        _homePhone = homePhone;
    }

    public void setLanguageId(int languageId) {
        _languageId = languageId;
    }

    public void setLastName(String lastName) {
        _lastName = lastName;
    }

    public void setMobilePhone(String mobilePhone) {
        _mobilePhone = mobilePhone;
    }

    public void setPhone(String phone) {
        _phone = phone;
    }

    public void setSendPasswordExpirationEmails(boolean enabled) {
        _sendPasswordExpirationEmails = enabled;
    }

    @Override
    public void writeToParcel(ParcelWriter w) {
        w.writeInt(_id);
        w.writeString(_firstName);
        w.writeString(_lastName);
        w.writeString(_phone);
        w.writeString(_mobilePhone);
        w.writeString(_homePhone);
        w.writeString(_altPhone);
        w.writeString(_fax);
        w.writeString(_email);
        w.writeString(_email2);
        w.writeString(_email3);
        w.writeInt(_languageId);
        w.writeInt(_concurrencyId);
        w.writeInt(_defaultCustomerId);
        w.writeTypedList(_customFields);
        w.writeTypedList(_customerGroups);
        w.writeBool(_alwaysConfirmLocation);
        w.writeInt(_preferredLocationId);
        w.writeBool(_sendPasswordExpirationEmails);
    }

}
