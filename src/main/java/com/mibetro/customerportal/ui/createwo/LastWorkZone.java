/*
 * Persists a snapshot of a work zone as an ORMLite table row. The WorkZone constructor copies the
 * server id, name, asset id, address and service phone into columns, and getWorkZone builds a new
 * WorkZone from them. The address is stored as a serialized object.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.customerportal.ui.AddressWrapper;
import com.mibetro.customerportal.ui.locations.WorkZone;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class LastWorkZone {
    public static final String LOCAL_ID_FIELD = "localId";

    /**
     * The generated local id is only the row key and is not copied into the WorkZone that
     * getWorkZone rebuilds.
     */
    @DatabaseField(generatedId = true, columnName = LOCAL_ID_FIELD)
    private int _localId;

    @DatabaseField
    private int _serverId;

    @DatabaseField
    private String _displayableName;

    @DatabaseField
    private int _assetId;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private AddressWrapper _addressWrapper;

    @DatabaseField
    private String _servicePhone;

    /* Default constructor needed for ORMLite */
    public LastWorkZone() {
    }

    public LastWorkZone(WorkZone workZone) {
        _serverId = workZone.getServerId();
        // The name is read through getStringValue but written back through setDisplayableName.
        _displayableName = workZone.getStringValue();
        _assetId = workZone.getAssetId();
        _addressWrapper = workZone.getAddressWrapper();
        _servicePhone = workZone.getServicePhone();
    }

    public WorkZone getWorkZone() {
        WorkZone ret = new WorkZone();
        ret.setServerId(_serverId);
        ret.setDisplayableName(_displayableName);
        ret.setAssetId(_assetId);
        ret.setServicePhone(_servicePhone);
        ret.setAddressWrapper(_addressWrapper);
        return ret;
    }
}
