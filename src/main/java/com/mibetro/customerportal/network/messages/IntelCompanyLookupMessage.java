/*
 * Company lookup that sends only the isIntelCompany flag, without naming an id or company.
 */
package com.mibetro.customerportal.network.messages;

import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class IntelCompanyLookupMessage extends BaseCompanyLookupMessage {
    @Override
    public void fillRequest(JsonNodeWriter sink) {
        sink.put("isIntelCompany", true);
    }
}
