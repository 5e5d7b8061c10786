/*
 * Timeline action handler for a work order the provider rejected, which starts the reassignment
 * wizard for it. The wizard is built in a background task that the activity runs, and the
 * delegated UI action this produces is returned from that task. The work order is parceled after
 * the base handler's data.
 */
package com.mibetro.customerportal.ui.wo.timeline;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.customerportal.ui.wo.WoTimeline;
import com.mibetro.customerportal.ui.wo.assignee.ReAssignWizard;
import com.mibetro.customerportal.ui.wo.assignee.WoReAssignData;
import com.mibetro.customerportal.ui.wo.assignee.WoReAssignResultHandler;

public class WoRejectedActionHandler extends WoTimelineActionHandler {

    private final WoTimeline _wo;

    public WoRejectedActionHandler(ParcelReader reader) {
        super(reader);
        _wo = reader.readMibetroParcelable();
    }

    public WoRejectedActionHandler(WoTimeline wo) {
        _wo = wo;
    }

    public void handleAction(final BaseActivity activity) {
        // The activity is final so the anonymous task can use it; makeBackgroundJob gets its
        // loading context from the task.
        activity.executeTask(new DelegatedUIActionAsyncTask() {
            @Override
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                // The activity's class, the task's loading context, the work order's reassignment
                // data and a result handler are passed to the wizard.
                return ReAssignWizard.startWizard(
                        activity.getClass(),
                        loadingContext,
                        new WoReAssignData(_wo),
                        new WoReAssignResultHandler(_wo.getId(), _wo.getConcurrencyId()));
            }
        });
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_wo);
    }

}
