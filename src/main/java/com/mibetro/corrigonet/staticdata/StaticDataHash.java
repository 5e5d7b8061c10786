/*
 * Database row that stores the last hash received for a named static data request. It is keyed by
 * that request name, so saving a new hash for the same name replaces the old one.
 */
package com.mibetro.corrigonet.staticdata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class StaticDataHash {

    @DatabaseField
    private String _hash;

    @DatabaseField(columnName = REQUEST_NAME_FIELD, id = true)
    private String _requestMethodName;

    public static final String REQUEST_NAME_FIELD = "requestName";

    public String getHash() {
        return _hash;
    }

    public void setHash(String hash) {
        _hash = hash;
    }

    public void setRequestMethodName(String methodName) {
        _requestMethodName = methodName;
    }
}
