/*
 * Company lookup that identifies the company by its numeric id. Parsing of the response is
 * inherited.
 */
package com.mibetro.customerportal.network.messages;

import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class CompanyIdLookupMessage extends BaseCompanyLookupMessage {
    private final int _companyId;

    public CompanyIdLookupMessage(int companyId) {
        _companyId = companyId;
    }

    @Override
    public void fillRequest(JsonNodeWriter sink) {
        sink.put("companyId", _companyId);
    }
}
