/*
 * Asks the user which kind of support they want and sends each choice through
 * NavigateToLoginAndShowInBrowser. That navigation wraps the stored action for the chosen type.
 * The two actions are kept as fields and written to and read from the parcel in a fixed order, so
 * a restored dialog routes to the same targets.
 */
package com.mibetro.customerportal.ui.dialogs;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.login.NavigateToLoginAndShowInBrowser;

import java.util.List;

public class IntelSupportTypeDialog extends PersistentAlertDialog<BaseActivity> {
    private final ParcelableActivityAction<BaseActivity> _maintenanceAction;
    private final ParcelableActivityAction<BaseActivity> _audioVisualAction;

    /**
     * Superclass state is read first, then the maintenance action and then the audio-visual
     * action, matching writeToParcel.
     */
    private IntelSupportTypeDialog(ParcelReader reader) {
        super(reader);
        //noinspection unchecked
        _maintenanceAction = reader.readMibetroParcelable();
        _audioVisualAction = reader.readMibetroParcelable();
    }

    public IntelSupportTypeDialog(ParcelableActivityAction<BaseActivity> maintenanceAction, ParcelableActivityAction<BaseActivity> audioVisualAction) {
        super(R.string.Cmn_DlgMsg_ChooseIntelSupportType);
        _maintenanceAction = maintenanceAction;
        _audioVisualAction = audioVisualAction;
    }

    @Override
    public void createDialogButtons(List<DialogButton<? super BaseActivity>> result) {
        // The buttons are added in the order audio-visual, dismiss, maintenance. Each listener
        // reads its action field when it is clicked, so after the dialog is restored it uses the
        // actions read back from the parcel.
        result.add(new DialogButton<>(R.string.Cmn_CellTitle_AudioVisualSupport, new DialogButton.OnDialogButtonClickListener<BaseActivity>() {
            @Override
            public void onClick(BaseActivity activity) {
                activity.applyCompoundNavigation(new NavigateToLoginAndShowInBrowser(_audioVisualAction));
            }
        }));
        result.add(new DialogButton.DismissButton(DialogButton.DISMISS_LABEL));
        result.add(new DialogButton<>(R.string.Cmn_CellTitle_MaintenanceSupport, new DialogButton.OnDialogButtonClickListener<BaseActivity>() {
            @Override
            public void onClick(BaseActivity activity) {
                activity.applyCompoundNavigation(new NavigateToLoginAndShowInBrowser(_maintenanceAction));
            }
        }));
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        // The superclass writes first, and the order of the two actions must match the reading
        // constructor.
        super.writeToParcel(dest);
        dest.writeMibetroParcelable(_maintenanceAction);
        dest.writeMibetroParcelable(_audioVisualAction);
    }
}
