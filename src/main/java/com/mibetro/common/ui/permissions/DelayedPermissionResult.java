/*
 * Holds a permission request together with whether it was granted, so that handling the result can
 * be postponed and the pair can survive being parcelled. PermissionRequestsManager builds it from
 * raw grant results and later feeds it back through handleDelayedPermissionsResult. Fields are
 * written as request then flag, and read back in that same order.
 */
package com.mibetro.common.ui.permissions;

import androidx.appcompat.app.AppCompatActivity;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.MibetroActivity;

/**
 * Holds data about permission request result, used in case when result handling should be delayed.
 */
public class DelayedPermissionResult<ActivityT extends AppCompatActivity & MibetroActivity>
        implements MibetroParcelable {

    private final PermissionRequest<ActivityT> _permissionRequest;
    private final boolean _isGranted;

    public DelayedPermissionResult(final PermissionRequest<ActivityT> permissionRequest,
            final boolean isGranted) {
        _permissionRequest = permissionRequest;
        _isGranted = isGranted;
    }

    /**
     * The read order, request then boolean, must match writeToParcel, or the flag would be read
     * from the request's bytes.
     */
    private DelayedPermissionResult(final ParcelReader parcelReader) {
        _permissionRequest = parcelReader.readMibetroParcelable();
        _isGranted = parcelReader.readBool();
    }

    @Override
    public void writeToParcel(final ParcelWriter parcelWriter) {
        parcelWriter.writeMibetroParcelable(_permissionRequest);
        parcelWriter.writeBool(_isGranted);
    }

    public PermissionRequest<ActivityT> getPermissionRequest() {
        return _permissionRequest;
    }

    public boolean isGranted() {
        return _isGranted;
    }
}
