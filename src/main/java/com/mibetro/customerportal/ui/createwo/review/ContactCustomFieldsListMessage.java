/*
 * Requests the "GetContactCustomFields" list and parses the response's "items" array into
 * CustomFieldData entries.
 */
package com.mibetro.customerportal.ui.createwo.review;

import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

public class ContactCustomFieldsListMessage extends SimpleOnlineListMessage<CustomFieldData> {
    public ContactCustomFieldsListMessage() {
        super("GetContactCustomFields", CustomFieldData.class, "items");
    }
}
