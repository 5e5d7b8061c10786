/*
 * Bundles what to ask for, with a Permission and a PermissionRequestMode, and what to do
 * afterwards, with a granted action and a denied action, into one parcelable unit.
 * PermissionRequestsManager stores it by the permission's request code and runs its actions when a
 * result comes back. The dialogs carry it so that their buttons can retry or cancel. Fields are
 * parcelled in declaration order.
 */
package com.mibetro.common.ui.permissions;

import androidx.appcompat.app.AppCompatActivity;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;

public class PermissionRequest<ActivityT extends AppCompatActivity & MibetroActivity>
        implements MibetroParcelable {

    private final Permission _permission;
    private final ParcelableActivityAction<? super ActivityT> _permissionGrantedAction;
    /**
     * The denied action may be null. The cancel button checks for that and falls back to a Cancel
     * label. The granted action has no such check in PermissionRequestsManager.
     */
    private final ParcelableActivityAction<? super ActivityT> _permissionDeniedAction;
    private final PermissionRequestMode _requestMode;

    public PermissionRequest(final Permission permission,
            ParcelableActivityAction<? super ActivityT> permissionGrantedAction,
            ParcelableActivityAction<? super ActivityT> permissionDeniedAction,
            PermissionRequestMode requestMode) {
        _permission = permission;
        _permissionGrantedAction = permissionGrantedAction;
        _permissionDeniedAction = permissionDeniedAction;
        _requestMode = requestMode;
    }

    /**
     * Each read mirrors writeToParcel in order. The mode enum is sent as a Serializable, and the
     * rest as MibetroParcelables.
     */
    private PermissionRequest(final ParcelReader parcelReader) {
        _permission = parcelReader.readMibetroParcelable();
        _permissionGrantedAction = parcelReader.readMibetroParcelable();
        _permissionDeniedAction = parcelReader.readMibetroParcelable();
        _requestMode = parcelReader.readSerializable();
    }

    @Override
    public void writeToParcel(final ParcelWriter parcelWriter) {
        parcelWriter.writeMibetroParcelable(_permission);
        parcelWriter.writeMibetroParcelable(_permissionGrantedAction);
        parcelWriter.writeMibetroParcelable(_permissionDeniedAction);
        parcelWriter.writeSerializable(_requestMode);
    }

    public Permission getPermission() {
        return _permission;
    }

    public ParcelableActivityAction<? super ActivityT> getPermissionDeniedAction() {
        return _permissionDeniedAction;
    }

    public ParcelableActivityAction<? super ActivityT> getPermissionGrantedAction() {
        return _permissionGrantedAction;
    }

    public PermissionRequestMode getRequestMode() {
        return _requestMode;
    }
}
