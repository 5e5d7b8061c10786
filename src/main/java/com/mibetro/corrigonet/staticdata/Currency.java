/*
 * Describes a currency as a StaticData record with a symbol and a count of decimal digits, exposed
 * through CurrencyDataHolder. Values come from server JSON, and the ParcelReader constructor and
 * writeToParcel move them in matching order after the base state. initializeUnknownObject supplies
 * fixed values.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.currency.CurrencyDataHolder;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.j256.ormlite.field.DatabaseField;

public class Currency extends StaticData implements MibetroParcelable, CurrencyDataHolder
{
    @DatabaseField
    private String _symbol;

    @DatabaseField
    private int _decimalDigits;

    public Currency()
    {
    }

    private Currency(final ParcelReader reader)
    {
        super(reader);
        _symbol = reader.readString();
        _decimalDigits = reader.readInt();
    }

    @Override
    public int getDecimalDigits()
    {
        return _decimalDigits;
    }

    @Override
    public String getSymbol()
    {
        return _symbol;
    }

    @Override
    public int getWinLocaleId()
    {
        // The locale id handed to CurrencyDataHolder is this record's server id, so one number
        // identifies both.
        return getServerId();
    }

    @Override
    public void initializeUnknownObject(final MibetroContext context, final int serverId)
    {
        super.initializeUnknownObject(context, serverId);
        // Runs after the base initialization and sets the generic currency sign and two decimal
        // digits, so both getters return usable values.
        _symbol = "¤";
        _decimalDigits = 2;
    }

    @Override
    public void updateFromJson(final JsonNodeParser jp)
    {
        super.updateFromJson(jp);
        _symbol = jp.getString("currencySymbol");
        _decimalDigits = jp.getInteger("currencyDecimalDigits");
    }

    @Override
    public void writeToParcel(final ParcelWriter writer)
    {
        super.writeToParcel(writer);
        writer.writeString(_symbol);
        writer.writeInt(_decimalDigits);
    }
}
