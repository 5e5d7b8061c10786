/*
 * Company lookup that identifies the company by the name the user typed. Parsing of the response
 * is inherited.
 */
package com.mibetro.customerportal.network.messages;

import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class CompanyNameLookupMessage extends BaseCompanyLookupMessage {
    private final String _companyName;

    public CompanyNameLookupMessage(String companyName) {
        _companyName = companyName;
    }

    @Override
    public void fillRequest(JsonNodeWriter sink) {
        sink.put("companyName", _companyName);
    }
}
