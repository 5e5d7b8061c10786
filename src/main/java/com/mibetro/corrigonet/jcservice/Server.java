/*
 * Pairs a NocServer with the status of a lookup against it. Instances come only from the three
 * static factories, since both constructors are private, and name and URL are forwarded to the
 * wrapped NocServer. The object writes itself to a parcel as the nested NocServer followed by the
 * status, and the private parcel constructor reads them back in that order.
 */
package com.mibetro.corrigonet.jcservice;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.io.Serializable;

/**
 * Server entity holding in-memory
 */
public class Server implements MibetroParcelable, Displayable, Serializable {
    private final NocServer _nocServer;
    private final Status _status;

    /**
     * A Server holds exactly one of these values; each isX method tests for one of them.
     */
    public enum Status {
        COMPANY_FOUND,
        COMPANY_UNKNOWN,
        OFFLINE
    }

    /**
     * Must read the nested NocServer before the status, matching writeToParcel.
     */
    private Server(ParcelReader parcel) {
        _nocServer = parcel.readMibetroParcelable();
        _status = (Status) parcel.readSerializable();
    }

    private Server(NocServer nocServer, Status status) {
        _nocServer = nocServer;
        _status = status;
    }

    /**
     * Each factory fixes the status, so a caller cannot build a Server without one.
     */
    public static Server createCompanyFound(NocServer nocServer) {
        return new Server(nocServer, Status.COMPANY_FOUND);
    }

    public static Server createCompanyUnknown(NocServer nocServer) {
        return new Server(nocServer, Status.COMPANY_UNKNOWN);
    }

    public static Server createOffline(NocServer nocServer) {
        return new Server(nocServer, Status.OFFLINE);
    }

    @Override
    public LS getDisplayableName() {
        // Returns null when the wrapped NocServer was created without a display name.
        return _nocServer.getDisplayableName();
    }

    public boolean isCompanyFound() {
        return _status == Status.COMPANY_FOUND;
    }

    public boolean isCompanyUnknown() {
        return _status == Status.COMPANY_UNKNOWN;
    }

    public boolean isOffline() {
        return _status == Status.OFFLINE;
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        parcel.writeMibetroParcelable(_nocServer);
        parcel.writeSerializable(_status);
    }

    public String getUrl() {
        return _nocServer.getUrl();
    }
}
