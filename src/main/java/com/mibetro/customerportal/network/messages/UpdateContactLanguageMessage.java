/*
 * Sends the user's chosen locale id to SetContactLanguage under the key languageId. It does not
 * override response handling, so the base's empty handleResponse applies and nothing is read back.
 */
package com.mibetro.customerportal.network.messages;

import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class UpdateContactLanguageMessage extends BaseJsonMessage
{
    private final int _userLanguageLocaleId;

    public UpdateContactLanguageMessage(int userLanguageLocaleId)
    {
        _userLanguageLocaleId = userLanguageLocaleId;
    }

    @Override
    public void fillRequest(JsonNodeWriter sink)
    {
        sink.put("languageId", _userLanguageLocaleId);
    }

    @Override
    public String getWebMethodName()
    {
        return "SetContactLanguage";
    }
}
