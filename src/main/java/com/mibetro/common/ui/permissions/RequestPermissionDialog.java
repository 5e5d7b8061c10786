/*
 * Rationale dialog for a pending request, titled and worded from the permission's request texts.
 * Its Grant button asks the activity to request the permission again, and the shared cancel button
 * drops the request.
 */
package com.mibetro.common.ui.permissions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.customerportal.R;

import java.util.List;

public class RequestPermissionDialog<ActivityT extends BaseActivity>
        extends BaseRequestPermissionDialog<ActivityT> {

    public RequestPermissionDialog(PermissionRequest<ActivityT> permissionRequest) {
        super(permissionRequest, permissionRequest.getPermission().getRequestPermissionTitle(),
                permissionRequest.getPermission().getRequestPermissionMsg());
    }

    private RequestPermissionDialog(ParcelReader parcelReader) {
        super(parcelReader);
    }

    @Override
    public void createDialogButtons(List<DialogButton<? super ActivityT>> buttonsList) {
        // Hands the same PermissionRequest back to the activity, so that the new system prompt's
        // result reaches the manager under the same request code.
        buttonsList.add(new DialogButton<>(R.string.Cmn_DlgBtn_Grant,
                (activity) -> activity.requestPermission(getPermissionRequest())));

        addCancelDialogButton(buttonsList);
    }

}
