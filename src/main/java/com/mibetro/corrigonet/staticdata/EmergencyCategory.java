/*
 * Adds no state to StaticData: both constructors only defer to the base class, so it parcels and
 * persists just the base fields.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class EmergencyCategory extends StaticData implements MibetroParcelable
{
    public EmergencyCategory()
    {
    }

    public EmergencyCategory(final ParcelReader reader)
    {
        super(reader);
    }
}
