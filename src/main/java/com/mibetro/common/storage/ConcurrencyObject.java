/*
 * Base for ORMLite-persisted entities that carry a generated local ID, a server ID, a concurrency
 * ID and a soft-delete flag. updateFromXml copies IDs from a server response element. getStorageId
 * turns whichever ID is set into a StorageId, which in turn builds query conditions on the column
 * names declared here. Static helpers drop soft-deleted objects from collections and order objects
 * by their IDs.
 */
package com.mibetro.common.storage;

import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.utils.tools.Predicate;
import com.j256.ormlite.field.DatabaseField;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public abstract class ConcurrencyObject {
    /**
     * Column names shared with StorageId.addToWhere, so renaming one changes both the schema and
     * every lookup by ID.
     */
    public static final String LOCAL_ID_FIELD = "localId";
    public static final String SERVER_ID_FIELD = "serverId";
    public static final String DELETED_FIELD = "deleted";
    
    @DatabaseField(generatedId = true, columnName = LOCAL_ID_FIELD)
    private int _localId;
    @DatabaseField(columnName = SERVER_ID_FIELD)
    private int _serverId;
    @DatabaseField
    private int _concurrencyId;
    @DatabaseField(columnName = DELETED_FIELD)
    private boolean _deleted;
    
    /**
     * Returns the objects whose deleted flag is false; soft-deleted rows stay stored but are left
     * out here.
     */
    public static <T extends ConcurrencyObject> List<T> filterNonDeleted(Collection<T> col) {
        return Tools.filter(col, new Predicate<T>() {
            @Override
            public boolean matches(T obj) {
                return !obj.isDeleted();
            }
        });
    }

    /**
     * Server IDs decide only when both objects have a positive server ID and those IDs differ;
     * otherwise local IDs decide, compared without their sign. For example, server IDs 5 and 0
     * skip the server step entirely, and the order comes from the local IDs.
     */
    public static int compareById(ConcurrencyObject a, ConcurrencyObject b) {
        if (a.isCreatedOnServer() && b.isCreatedOnServer()) {
            int sid = Tools.compare(a.getServerId(), b.getServerId());
            if (sid != 0) {
                return sid;
            }
        }
        return Tools.compare(Math.abs(a.getLocalId()), Math.abs(b.getLocalId()));
    }

    /**
     * The server ID is always overwritten from the id attribute. The concurrency ID keeps its old
     * value when its attribute is absent, and a non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void updateFromXml(XmlResponseElement xml) {
        _serverId = xml.getIntAttribute("id");
        String concurrencyId = xml.getAttributeValue("concurrencyId");
        if (concurrencyId != null) {
            _concurrencyId = Integer.parseInt(concurrencyId);
        }
    }
    
    final public int getLocalId() {
        return _localId;
    }
    
    final public int getServerId() {
        return _serverId;
    }
    
    final public int getConcurrencyId() {
        return _concurrencyId;
    }
    
    final public boolean isDeleted() {
        return _deleted;
    }
    
    final public StorageId getStorageId() {
        // The local ID wins when it is set. An object with localId 0 and serverId 42 yields a
        // server StorageId of 42, and one with both IDs zero throws.
        if (_localId != 0) {
            return StorageId.fromLocalId(_localId);
        }
        if (_serverId == 0) {
            throw new IllegalStateException("Can't get storage ID of object without local and server IDs");
        }
        return StorageId.fromServerId(_serverId);
    }
    
    public boolean isCreatedOnServer() {
        return _serverId > 0;
    }
    
    final public void setConcurrencyId(int value) {
        _concurrencyId = value;
    }
    
    final public void setServerId(int value) {
        _serverId = value;
    }
    
    final public void setDeleted(boolean value) {
        _deleted = value;
    }
    
    /**
     * Compares the provided ID with this object's local or server ID,
     * depending on whether the provided ID is local or server.
     */
    final public boolean isSameStorageId(StorageId entityId) {
        if (entityId.isLocalId()) {
            return _localId == entityId.getId();
        }
        else {
            return _serverId == entityId.getId();
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "{%s, localId=%d, serverId=%d, cid=%d, deleted=%s}",
                getClass().getSimpleName(), _localId, _serverId, _concurrencyId, _deleted);
    }
}
