/*
 * Stores one key/value text label as an ORMLite row. updateFromJson fills both strings after the
 * base class reads its fields, and initializeUnknownObject sets both to the literal UNKNOWN as a
 * placeholder.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class UiLabel extends StaticData {
    @DatabaseField
    private String _key;
    @DatabaseField
    private String _value;

    public UiLabel() { }

    /**
     * Passes the reader to the base class only; this constructor assigns neither string itself.
     */
    private UiLabel(ParcelReader reader) {
        super(reader);
    }

    public String getKey() {
        return _key;
    }

    public String getValue() {
        return _value;
    }

    @Override
    public void initializeUnknownObject(MibetroContext context, int forId) {
        super.initializeUnknownObject(context, forId);
        _key = "UNKNOWN";
        _value = "UNKNOWN";
    }

    @Override
    public void updateFromJson(JsonNodeParser jnp) {
        super.updateFromJson(jnp);
        _key = jnp.getString("key");
        _value = jnp.getString("value");
    }
}
