/*
 * Fetches the language list by configuring SimpleOnlineListMessage with GetLanguages,
 * LanguageListItem and the string languages.
 */
package com.mibetro.customerportal.network.messages;

import com.mibetro.common.messages.SimpleOnlineListMessage;

public final class LanguageListMessage extends SimpleOnlineListMessage<LanguageListItem>
{
    public LanguageListMessage()
    {
        super("GetLanguages", LanguageListItem.class, "languages");
    }
}
