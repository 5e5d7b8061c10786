/*
 * An ErrorDialog that keeps the inherited buttons and adds one that sends the log, then carries
 * out the navigation action from getNavigationAction.
 */
package com.mibetro.common.ui.dialogs;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.lifecycle.SendLogHelper;
import com.mibetro.customerportal.R;

import java.util.List;

public class ReportableErrorDialog extends ErrorDialog {

    public ReportableErrorDialog(LS title, LS message, boolean gotoHome) {
        super(title, message, gotoHome);
    }

    public ReportableErrorDialog(LS message, boolean gotoHome) {
        super(message, gotoHome);
    }

    public ReportableErrorDialog(ParcelReader reader) {
        super(reader);
    }

    /**
     * The send-log button is appended after the inherited buttons; on click it passes the activity
     * and its navigation action to SendLogHelper.sendLogAndNavigate.
     */
    @Override
    public void createDialogButtons(List<DialogButton<? super BaseActivity>> dialogButtons) {
        super.createDialogButtons(dialogButtons);
        dialogButtons.add(new DialogButton<BaseActivity>(R.string.Cmn_DlgBtn_SendLog, new DialogButton.OnDialogButtonClickListener<BaseActivity>() {
            @Override
            public void onClick(BaseActivity activity) {
                SendLogHelper.sendLogAndNavigate(activity, getNavigationAction(activity));
            }
        }));
    }
}
