/*
 * Shown when a permission can no longer be requested directly. Its first button opens the system
 * app-details screen for this package, and the shared cancel button drops the request. Settings is
 * launched for a result with the permission's request code, and
 * PermissionRequestsManager.handleActivityResult later matches that code and re-checks the real
 * grant state.
 */
package com.mibetro.common.ui.permissions;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.customerportal.R;

import java.util.List;

public class ShowAppSettingsDialog<ActivityT extends BaseActivity>
            extends BaseRequestPermissionDialog<ActivityT> {

    public ShowAppSettingsDialog(PermissionRequest<ActivityT> permissionRequest) {
        super(permissionRequest, permissionRequest.getPermission().getShowAppSettingsTitle(),
                permissionRequest.getPermission().getShowAppSettingsMsg());
    }

    private ShowAppSettingsDialog(ParcelReader parcelReader) {
        super(parcelReader);
    }

    @Override
    public void createDialogButtons(List<DialogButton<? super ActivityT>> buttonsList) {
        buttonsList.add(new DialogButton<>(R.string.Cmn_DlgBtn_AppInfo, (activity) -> {
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package URI with this app's package name tells the details screen which app to
            // open.
            final Uri uri = Uri.fromParts("package", activity.getPackageName(), null);

            intent.setData(uri);
            // Using the permission's request code as the activity request code lets the return
            // from settings be routed to the pending PermissionRequest.
            activity.startActivityForResult(intent, getPermissionRequest().getPermission().getRequestCode());
        }));

        addCancelDialogButton(buttonsList);
    }

}
