/*
 * Requests the current contact's details with an empty request body. On response it parses the
 * same JSON node twice: once into a ContactDetails kept for getContactDetails, and once into a
 * ContactPreferences pushed into the context's static data. getContactDetails returns null until
 * handleResponse has run.
 */
package com.mibetro.customerportal.ui.prefs;

import com.mibetro.corrigonet.staticdata.ContactPreferences;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

public class CurrentContactDetailsMessage extends BaseJsonMessage {
    private ContactDetails _contactDetails;

    @Override
    public void fillRequest(JsonNodeWriter requestWriter) {
    }

    public ContactDetails getContactDetails() {
        return _contactDetails;
    }

    @Override
    public String getWebMethodName() {
        return "GetCurrentContactDetails";
    }

    @Override
    public void handleResponse(JsonNodeParser parser) {
        super.handleResponse(parser);
        // Runs after the base response handling, on the same parser.
        _contactDetails = new ContactDetails(parser);
        ContactPreferences contactPreferences = new ContactPreferences();
        contactPreferences.updateFromJson(parser);
        getContext().getStaticData().updateContactPreferences(contactPreferences);
    }
}
