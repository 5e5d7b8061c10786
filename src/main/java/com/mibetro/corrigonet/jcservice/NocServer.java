/*
 * Describes one server by type, optional localized display name, URL and a default-server flag,
 * all fixed at construction. It writes itself into a parcel and is rebuilt by the private parcel
 * constructor, which reads the same four values back.
 */
package com.mibetro.corrigonet.jcservice;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.ui.settings.ServerType;

import java.io.Serializable;

public class NocServer implements MibetroParcelable, Displayable, Serializable {
    private final LS _displayableName;
    private final ServerType _type;
    private final String _url;
    private final boolean _isIntelDefaultServer;

    /**
     * Reads type, name, URL and flag in exactly the order writeToParcel writes them; changing
     * either order alone would misassign the values.
     */
    private NocServer(ParcelReader parcel) {
        _type = (ServerType) parcel.readSerializable();
        _displayableName = (LS) parcel.readSerializable();
        _url = parcel.readString();
        _isIntelDefaultServer = parcel.readBool();
    }

    public NocServer(ServerType type, LS displayableName, String url, boolean isIntelDefaultServer) {
        _type = type;
        _displayableName = displayableName;
        _url = url;
        _isIntelDefaultServer = isIntelDefaultServer;
    }

    /**
     * Leaves the display name null, so getDisplayableName returns null for servers built this way.
     */
    public NocServer(ServerType type, String url, boolean isIntelDefaultServer) {
        this(type, null, url, isIntelDefaultServer);
    }

    @Override
    public LS getDisplayableName() {
        return _displayableName;
    }

    public ServerType getType() {
        return _type;
    }

    public String getUrl() {
        return _url;
    }

    public boolean isIntelDefaultServer() {
        return _isIntelDefaultServer;
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        // The display name is written even when null, keeping the field order fixed for the
        // reading constructor.
        parcel.writeSerializable(_type);
        parcel.writeSerializable(_displayableName);
        parcel.writeString(_url);
        parcel.writeBool(_isIntelDefaultServer);
    }
}
