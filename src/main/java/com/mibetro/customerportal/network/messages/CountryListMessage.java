/*
 * Fetches the country list by configuring SimpleOnlineListMessage with GetCountries,
 * CountryListItem and the string countries.
 */
package com.mibetro.customerportal.network.messages;

import com.mibetro.common.messages.SimpleOnlineListMessage;

public final class CountryListMessage extends SimpleOnlineListMessage<CountryListItem>
{
    public CountryListMessage()
    {
        super("GetCountries", CountryListItem.class, "countries");
    }
}
