/*
 * Asks the SendAssistedLoginLink web method to send an assisted-login link for a user and company.
 * It is the only message in this document that returns true from isLegacyLoginControllerMethod. No
 * response content is read.
 */
package com.mibetro.customerportal.network.messages;

import com.mibetro.customerportal.network.json.JsonNodeWriter;

/**
 * Login controller method
 */
public class RequestTempTokenMessage extends BaseJsonMessage
{
    private final String _company;
    private final String _username;

    /**
     * @param username contact info of the user
     * @param company company name
     */
    public RequestTempTokenMessage(String username, String company)
    {
        _username = username;
        _company = company;
    }

    @Override
    public void fillRequest(JsonNodeWriter sink)
    {
        // The username argument is sent under the key contactInfo.
        sink.put("contactInfo", _username);
        sink.put("companyName", _company);
    }

    @Override
    public String getWebMethodName()
    {
        return "SendAssistedLoginLink";
    }

    @Override
    public boolean isLegacyLoginControllerMethod()
    {
        return true;
    }
}
