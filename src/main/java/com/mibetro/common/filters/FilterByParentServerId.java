/*
 * Filters by a parent's integer server id and treats a chosen sentinel value, 0 unless given, as
 * having no parent. It parcels the base attribute name, then the id, then the sentinel.
 */
package com.mibetro.common.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

/**
 * Adds the attribute with the server id, unless the server id equals the empty server id.
 */
public class FilterByParentServerId extends SingleAttributeMessageFilter {
    private final int _serverId;
    private final int _emptyServerId;

    public FilterByParentServerId(String xmlAttrName, int serverId) {
        // With the default sentinel 0, a serverId of 0 sends nothing and a serverId of 5 sends 5.
        this(xmlAttrName, serverId, 0);
    }

    public FilterByParentServerId(String xmlAttrName, int serverId, int emptyServerId) {
        super(xmlAttrName);
        _serverId = serverId;
        _emptyServerId = emptyServerId;
    }

    /**
     * Reads the id and then the sentinel after the base class has read the name, the order
     * writeToParcel uses.
     */
    private FilterByParentServerId(ParcelReader parcelReader) {
        super(parcelReader);
        _serverId = parcelReader.readInt();
        _emptyServerId = parcelReader.readInt();
    }

    @Override
    public void toJson(BaseContext ctx, JsonNodeWriter jsonNodeWriter) {
        // Example: serverId -1 with sentinel -1 is omitted, while serverId 0 with sentinel -1 is
        // sent as 0.
        if (_serverId != _emptyServerId) {
            jsonNodeWriter.put(getXmlAttributeName(), _serverId );
        }
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
        super.writeToParcel(parcelWriter);
        parcelWriter.writeInt(_serverId);
        parcelWriter.writeInt(_emptyServerId);
    }
}
