/*
 * Alert with a fixed title and one OK button that logs the user out through the activity's context
 * and then navigates to the home screen.
 */
package com.mibetro.common.ui.dialogs;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.customerportal.R;

import java.util.List;

/**
 * Informs the user about a forced logout; on OK logs out and navigates to the home screen.
 */
public class ForcedLogoutDialog extends PersistentAlertDialog<BaseActivity> {

    public ForcedLogoutDialog(LS message) {
        super(R.string.Cmn_DlgTitle_ForcedLogout, message);
    }

    @Override
    public void createDialogButtons(List<DialogButton<? super BaseActivity>> buttons) {
        buttons.add(new DialogButton<>(DialogButton.OK_LABEL, new DialogButton.OnDialogButtonClickListener<MibetroActivity>() {
            @Override
            public void onClick(MibetroActivity activity) {
                // Logout runs before navigateToHome, so the home navigation happens with the user
                // already logged out.
                activity.getContext().logout();
                activity.getContext().getLifeCycleActivitiesHelper().navigateToHome(activity);
            }
        }));
    }

    /**
     * Has no fields of its own, so only the superclass state is read.
     */
    private ForcedLogoutDialog(ParcelReader reader) {
        super(reader);
    }
}
