/*
 * Sends an edited ContactDetails to ChangeCurrentContactDetails, wrapped in a "contactDetails"
 * node, then refreshes the context's contact preferences from the response. The request uses the
 * same keys the ContactDetails JSON constructor reads, except that defaultCustomerId,
 * isConfirmLocation and preferredLocationId are not written.
 */
package com.mibetro.customerportal.ui.prefs;

import com.mibetro.corrigonet.staticdata.ContactPreferences;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

public class UpdateCurrentContactDetailsMessage extends BaseJsonMessage {
    private final ContactDetails _contactDetails;

    public UpdateCurrentContactDetailsMessage(ContactDetails contactDetails) {
        _contactDetails = contactDetails;
    }

    @Override
    public void fillRequest(JsonNodeWriter requestWriter) {
        JsonNodeWriter contactWriter = new JsonNodeWriter();
        contactWriter.put("id", _contactDetails.getId());
        contactWriter.put("firstName", _contactDetails.getFirstName());
        contactWriter.put("lastName", _contactDetails.getLastName());
        contactWriter.put("phoneNumber", _contactDetails.getPhone());
        contactWriter.put("mobilePhone", _contactDetails.getMobilePhone());
        contactWriter.put("homePhone", _contactDetails.getHomePhone());
        contactWriter.put("altPhone", _contactDetails.getAltPhone());
        contactWriter.put("fax", _contactDetails.getFax());
        contactWriter.put("email", _contactDetails.getEmail());
        contactWriter.put("email2", _contactDetails.getEmail2());
        contactWriter.put("email3", _contactDetails.getEmail3());
        // Negates the flag back to the server's form: a contact that should receive the e-mails
        // sends false.
        contactWriter.put("disablePasswordExpirationAlert", !_contactDetails.isSendPasswordExpirationEmails());
        contactWriter.put("languageId", _contactDetails.getLanguageId());
        // Echoes the concurrency id exactly as it was received, since ContactDetails has no setter
        // for it.
        contactWriter.put("concurrencyId", _contactDetails.getConcurrencyId());
        List<JsonNode> customFields = new ArrayList<>();
        List<CustomFieldData> customFieldsList = _contactDetails.getCustomFields();
        // Each field writes its own {id, value} node through CustomFieldData.fillJson.
        for (CustomFieldData customField : customFieldsList) {
            JsonNodeWriter fillWriter = new JsonNodeWriter();
            customField.fillJson(fillWriter);
            customFields.add(fillWriter.getData());
        }
        contactWriter.putNodes("customFields", customFields);
        List<JsonNode> newCustomerGroupsChilds = new ArrayList<>();
        List<CustomerGroup> newCustomerGroups = _contactDetails.getCustomerGroups();
        // Only the id and the title string of each group are sent.
        for (CustomerGroup group : newCustomerGroups) {
            JsonNodeWriter customerGroupWriter = new JsonNodeWriter();
            customerGroupWriter.put("id", group.getServerId());
            customerGroupWriter.put("title", group.getStringValue());
            newCustomerGroupsChilds.add(customerGroupWriter.getData());
        }
        contactWriter.putNodes("customerGroups", newCustomerGroupsChilds);
        requestWriter.put("contactDetails", contactWriter.getData());
    }

    @Override
    public String getWebMethodName() {
        return "ChangeCurrentContactDetails";
    }

    @Override
    public void handleResponse(JsonNodeParser parser) {
        // Same preference refresh as in CurrentContactDetailsMessage, run after the base handling.
        super.handleResponse(parser);
        ContactPreferences contactPreferences = new ContactPreferences();
        contactPreferences.updateFromJson(parser);
        getContext().getStaticData().updateContactPreferences(contactPreferences);
    }
}
