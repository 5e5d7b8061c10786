/*
 * Tracks pending permission requests keyed by request code, and turns a result into an action. A
 * grant runs the granted action and forgets the request. A denial records a forever-denied flag
 * when no rationale can be shown, then either runs the denied action or shows a retry or
 * app-settings dialog. Results arrive either pre-packaged as a DelayedPermissionResult or, after
 * returning from app settings, through handleActivityResult, which re-reads the real grant state.
 * The map is the only state, and it is parcelled whole.
 */
package com.mibetro.common.ui.permissions;

import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;

import java.util.HashMap;

/** Wraps logic of permission request: from handling result to managed permission requests map. */
public class PermissionRequestsManager<ActivityT extends BaseActivity>
        implements MibetroParcelable {

    /**
     * At most one request per request code. Adding a second request for the same Permission
     * replaces the first one.
     */
    private final HashMap<Integer, PermissionRequest<ActivityT>> _permissionRequests;

    public PermissionRequestsManager() {
        _permissionRequests = new HashMap<>();
    }

    private PermissionRequestsManager(ParcelReader parcelReader) {
        _permissionRequests = parcelReader.readMibetroParcelableHashMap();
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
        parcelWriter.writeMibetroParcelableHashMap(_permissionRequests);
    }

    public void addRequest(final PermissionRequest<ActivityT> permissionRequest) {
        _permissionRequests.put(permissionRequest.getPermission().getRequestCode(), permissionRequest);
    }

    /**
     * Only the first grant result is looked at. For LOCATION, [GRANTED, DENIED] counts as granted,
     * while [DENIED, GRANTED] does not. An empty array counts as denied. An unknown request code
     * yields null rather than a result.
     */
    public DelayedPermissionResult<ActivityT> getDelayedPermissionsResult(final int requestCode,
            final String[] permissions, final int[] grantResults) {
        final PermissionRequest<ActivityT> permissionRequest = _permissionRequests.get(requestCode);

        return permissionRequest != null ? new DelayedPermissionResult<>(permissionRequest,
                grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) : null;
    }

    /** Handles request granted result by grantRequest from _permissionRequests.
      * @param activity Owner of request
      * @param grantRequest Processed request
      * @param isPermissionGranted Whether the permission has been granted */
    private void handleResult(final ActivityT activity,
            final PermissionRequest<ActivityT> grantRequest,
            final boolean isPermissionGranted) {

        // The entry is removed only on grant. On denial it stays in the map, so a retry or a
        // return from the settings screen can still find it by code.
        if (isPermissionGranted) {
            grantRequest.getPermissionGrantedAction().onAction(activity);
            _permissionRequests.remove(grantRequest.getPermission().getRequestCode());
        } else {
            // Forever denied means the rationale check fails for at least one permission name,
            // because the helper below requires all of them to allow a rationale.
            final boolean isPermissionForeverDenied =
                    !shouldShowRequestPermissionRationale(activity,
                            grantRequest.getPermission().getPermissions());
            if (isPermissionForeverDenied) {
                activity.getContext().getPrefManager()
                        .setPermissionForeverDenied(grantRequest.getPermission(), true);
            }

            // The modes that show a rationale before requesting stop at the denied action when one
            // exists. Other cases, including a null denied action, show RequestPermissionDialog if
            // a rationale is still allowed, otherwise ShowAppSettingsDialog.
            if (grantRequest.getRequestMode().isRationaleShownBeforeRequest()
                    && grantRequest.getPermissionDeniedAction() != null) {
                grantRequest.getPermissionDeniedAction().onAction(activity);
            } else {
                final BaseRequestPermissionDialog<ActivityT> dialog = !isPermissionForeverDenied ?
                        new RequestPermissionDialog<>(grantRequest) :
                        new ShowAppSettingsDialog<>(grantRequest);
                activity.showDialog(dialog);
            }
        }
    }

    public static <ActivityT extends AppCompatActivity & MibetroActivity>
        boolean shouldShowRequestPermissionRationale(
            final ActivityT activity, final String[] permissions) {
        // Return true only if for every permission
        // shouldShowRequestPermissionRationale for particular activity is true

        for (final String p : permissions) {
            // Any name without a rationale makes the whole result false. An empty array returns
            // true.
            if (!activity.shouldShowRequestPermissionRationale(p)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Matched by the request code that ShowAppSettingsDialog uses when opening settings. It
     * re-checks the grant through Permission.isGranted, and returns false when the code is not a
     * pending request.
     */
    public boolean handleActivityResult(ActivityT activity, int requestCode) {
        PermissionRequest<ActivityT> grantRequest = _permissionRequests.get(requestCode);

        if (grantRequest != null) {
            handleResult(activity, grantRequest, grantRequest.getPermission().isGranted(activity));
            return true;
        }

        return false;
    }

    public void handleDelayedPermissionsResult(final ActivityT activity,
            final DelayedPermissionResult<ActivityT> permissionResult) {
        // Uses the request stored inside the result and not a map lookup, so it works even if the
        // map was restored separately.
        handleResult(activity, permissionResult.getPermissionRequest(), permissionResult.isGranted());
    }

    public void removeRequest(int requestCode) {
        _permissionRequests.remove(requestCode);
    }
}
