/*
 * Dialog base for permission prompts that carries the PermissionRequest it was built for, so
 * button handlers can act on that request after the dialog is rebuilt from a parcel. Subclasses
 * supply the title, message and main button, and call addCancelDialogButton to add the shared
 * cancel path. The request is written after the superclass fields, and the parcel constructor
 * reads it back in that same order.
 */
package com.mibetro.common.ui.permissions;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.customerportal.R;

import java.util.List;

public abstract class BaseRequestPermissionDialog<ActivityT extends BaseActivity>
        extends PersistentAlertDialog<ActivityT> {

    private final PermissionRequest<ActivityT> _permissionRequest;

    public BaseRequestPermissionDialog(PermissionRequest<ActivityT> permissionRequest,
            LS dialogTitle,
            LS dialogMessage) {
        super(dialogTitle, dialogMessage);
        _permissionRequest = permissionRequest;
    }

    /**
     * The superclass must consume its own fields first so that the reader is positioned at the
     * request, which writeToParcel writes last.
     */
    public BaseRequestPermissionDialog(ParcelReader parcelReader) {
        super(parcelReader);
        _permissionRequest = parcelReader.readMibetroParcelable();
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
        super.writeToParcel(parcelWriter);
        parcelWriter.writeMibetroParcelable(_permissionRequest);
    }

    /**
     * The label is Skip when the request has a denied action and Cancel when it has none. Pressing
     * the button always drops the pending request from the activity, and then runs the denied
     * action only if one exists.
     */
    public void addCancelDialogButton(List<DialogButton<? super ActivityT>> buttonsList) {
        int btnMsgId = getPermissionRequest().getPermissionDeniedAction() != null ?
                       R.string.Cmn_Value_Skip :
                       R.string.Cmn_Value_Cancel;
        buttonsList.add(new DialogButton<>(btnMsgId,
                (activity) -> {
                    // The activity tracks pending requests by request code, so the entry is
                    // removed with the permission's code before any denied action runs.
                    activity.removePermissionRequest(_permissionRequest.getPermission()
                                                                       .getRequestCode());

                    if (_permissionRequest.getPermissionDeniedAction() != null) {
                        _permissionRequest.getPermissionDeniedAction().onAction(activity);
                    }
                }));
    }

    public PermissionRequest<ActivityT> getPermissionRequest() {
        return _permissionRequest;
    }
}
