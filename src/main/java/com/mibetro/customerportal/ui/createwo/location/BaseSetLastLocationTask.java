/*
 * Async save task that records the chosen work zone as the last one used. In the background it
 * first sends a SetLastWorkZoneMessage with the zone's server id, then stores a LastWorkZone in
 * the local manager. When the task finishes, handleResult passes the same wrapper to the
 * subclass's handleResultImpl to decide what happens next.
 */
package com.mibetro.customerportal.ui.createwo.location;

import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.ui.createwo.LastWorkZone;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;
import com.mibetro.customerportal.ui.locations.SetLastWorkZoneMessage;

public abstract class BaseSetLastLocationTask extends SimpleAsyncTask {

    private final WorkZoneWrapper _workZoneWrapper;

    public BaseSetLastLocationTask(WorkZoneWrapper workZoneWrapper) {
        // Runs as a SAVE kind of async task.
        super(AsyncTaskKind.SAVE);
        _workZoneWrapper = workZoneWrapper;
    }

    @Override
    public final void handleResult(BaseActivity activity) {
        handleResultImpl(activity, _workZoneWrapper);
    }

    public abstract void handleResultImpl(BaseActivity activity, WorkZoneWrapper workZoneWrapper);

    @Override
    public void makeBackgroundJobImpl() {
        getContext().getHttpClient()
                .sendMessage(new SetLastWorkZoneMessage(_workZoneWrapper.getWorkZone().getServerId()));

        // The local last work zone is updated only after the server message call has returned.
        LastWorkZone lastWorkZone = new LastWorkZone(_workZoneWrapper.getWorkZone());
        getContext().getLastWorkZoneManager().setLastWorkZone(lastWorkZone);
    }
}
