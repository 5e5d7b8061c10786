/*
 * Persistent alert dialog that asks the user to rate past work orders before starting a new one.
 * Both buttons start the create-work-order wizard for the held work zone, passing the activity's
 * own class. The neutral-rating button first sends a BulkVerify request. The zone is written after
 * the base dialog state, so a recreated dialog still has it.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.customerportal.R;

import java.util.List;

public class BulkVerifyDialog extends PersistentAlertDialog<BaseActivity> {
    private final WorkZoneWrapper _workZoneWrapper;

    public BulkVerifyDialog(final ParcelReader in) {
        super(in);
        _workZoneWrapper = in.readMibetroParcelable();
    }

    public BulkVerifyDialog(final WorkZoneWrapper workZoneWrapper) {
        super(R.string.CreateWo_DlgTitle_RatePastWorkOrders, R.string.CreateWo_DlgMsg_RatePastWorkOrders);
        _workZoneWrapper = workZoneWrapper;
    }

    @Override
    public void createDialogButtons(final List<DialogButton<? super BaseActivity>> buttons) {
        // Skipping sends nothing to the server and goes straight to the wizard in a background
        // task.
        buttons.add(new DialogButton<>(R.string.CreateWo_DlgBtn_SkipRating, activity -> activity.executeTask(new DelegatedUIActionAsyncTask() {
            @Override
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(final DataSourceLoadingContext loadingContext) {
                return CreateWoWizard.startWizard(activity.getClass(), loadingContext, _workZoneWrapper);
            }
        })));

        buttons.add(new DialogButton<>(R.string.CreateWo_DlgBtn_RateAsNeutral, activity -> activity.executeTask(new DelegatedUIActionAsyncTask() {
            @Override
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(final DataSourceLoadingContext loadingContext) {
                // The BulkVerify message is sent before the wizard starts, and its response is not
                // read here; if sendMessage throws, startWizard is never reached.
                getContext().getHttpClient().sendMessage(new BulkVerifyMessage());
                return CreateWoWizard.startWizard(activity.getClass(), loadingContext, _workZoneWrapper);
            }
        })));
    }

    @Override
    public void writeToParcel(final ParcelWriter out) {
        super.writeToParcel(out);
        out.writeMibetroParcelable(_workZoneWrapper);
    }
}
