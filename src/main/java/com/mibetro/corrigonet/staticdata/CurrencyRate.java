/*
 * Holds a conversion rate for one currency as a persisted StaticData record, linked to the
 * currency by an int id stored in a named column. The rate is a BigDecimal and crosses a parcel as
 * a serializable object, read back in the same order it is written after the base state.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable
public class CurrencyRate extends StaticData implements MibetroParcelable
{
    /**
     * Exposes the column name so database queries can filter rates by currency id.
     */
    public static final String CURRENCY_ID_FIELD = "currencyId";

    @DatabaseField(columnName = CURRENCY_ID_FIELD)
    private int _currencyId;

    @DatabaseField
    private BigDecimal _rate;

    public CurrencyRate()
    {
    }

    private CurrencyRate(final ParcelReader reader)
    {
        super(reader);
        _currencyId = reader.readInt();
        _rate = (BigDecimal) reader.readSerializable();
    }

    public BigDecimal getRate()
    {
        return _rate;
    }

    @Override
    public void initializeUnknownObject(final MibetroContext context, final int serverId)
    {
        super.initializeUnknownObject(context, serverId);
        _currencyId = 0;
        // With BigDecimal.ONE, any amount multiplied by the rate comes out unchanged, e.g. 25.00
        // stays 25.00.
        _rate = BigDecimal.ONE;
    }

    @Override
    public void updateFromJson(final JsonNodeParser jp)
    {
        super.updateFromJson(jp);
    }

    @Override
    public void writeToParcel(final ParcelWriter writer)
    {
        super.writeToParcel(writer);
        //noinspection ConstantConditions
        writer.writeInt(_currencyId);
        writer.writeSerializable(_rate);
    }
}
