/*
 * Identifies a stored entity by one int plus a flag saying whether it is a local or a server ID,
 * and turns that pair into an equality condition on the matching ConcurrencyObject column.
 * Equality and hashing cover both parts, so the same number used as a local ID and as a server ID
 * stays distinct.
 */
package com.mibetro.common.storage;

import com.mibetro.common.persistence.StatementBuilder;
import com.mibetro.common.persistence.Where;

import java.io.Serializable;

public class StorageId implements Serializable {
    private static final long serialVersionUID = 3146147268003008938L;
    
    private int _id;
    private boolean _isLocalId;
    
    public StorageId(int id, boolean isLocalId) {
        _id = id;
        _isLocalId = isLocalId;
    }
    
    public static StorageId fromLocalId(int localId) {
        return new StorageId(localId, true);
    }
    
    public static StorageId fromServerId(int serverId) {
        return new StorageId(serverId, false);
    }
    
    public void addToStatementBuilder(StatementBuilder sb) {
        addToWhere(sb.andWhere());
    }
    
    /**
     * Local IDs filter on the localId column and server IDs on serverId; addToStatementBuilder
     * reaches this method through an AND clause.
     */
    public void addToWhere(Where where) {
        if (_isLocalId) {
            where.eq(ConcurrencyObject.LOCAL_ID_FIELD, _id);
        }
        else {
            where.eq(ConcurrencyObject.SERVER_ID_FIELD, _id);
        }
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof StorageId)) {
            return false;
        }
        StorageId entityId = (StorageId)obj;
        return this._id == entityId._id && this._isLocalId == entityId._isLocalId;
    }
    
    public int getId() {
        return _id;
    }

    @Override
    public int hashCode() {
        // Negating local IDs keeps equal numbers apart in hash tables: local 5 hashes to -5, and
        // server 5 hashes to 5.
        return _id * ( _isLocalId ? -1 : 1);
    }
    
    public boolean isLocalId() {
        return _isLocalId;
    }
    
    public boolean isServerId() {
        return !_isLocalId;
    }

    @Override
    public String toString() {
        return "StorageId{_id=" + _id + ", _isLocalId=" + _isLocalId + "}";
    }

}
