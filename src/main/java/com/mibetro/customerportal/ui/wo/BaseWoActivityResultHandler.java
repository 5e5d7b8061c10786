/*
 * Base for activity result handlers that save a work order change in the background and then
 * refresh the work order timeline. handleResult is final. It starts a SAVE task whose background
 * job calls the subclass's handleResultInTask with the stored work order id and cid. When the task
 * finishes, its handleResult applies RefreshWoTimelineNavigation. The two ids are parcelled after
 * the base state.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.ui.ActivityResultHandler;

public abstract class BaseWoActivityResultHandler<ResultT extends MibetroParcelable>
        extends ActivityResultHandler<ResultT> {
    private final int _woId;
    private final int _woCid;

    public BaseWoActivityResultHandler(int woId, int woCid) {
        _woId = woId;
        _woCid = woCid;
    }

    public BaseWoActivityResultHandler(ParcelReader reader) {
        super(reader);
        // Read after the base state in the order writeToParcel writes them, id then cid; both
        // sides must change together.
        _woId = reader.readInt();
        _woCid = reader.readInt();
    }

    @Override
    public final void handleResult(final BaseActivity baseActivity, final ResultT result) {
        baseActivity.executeTask(new SimpleAsyncTask(AsyncTaskKind.SAVE) {
            @Override
            public void handleResult(BaseActivity activity) {
                activity.applyCompoundNavigation(new RefreshWoTimelineNavigation());
            }

            @Override
            public void makeBackgroundJobImpl() {
                handleResultInTask(baseActivity, _woId, _woCid, result);
            }
        });
    }

    public abstract void handleResultInTask(BaseActivity baseActivity, int woId, int woCid, ResultT result);

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeInt(_woId);
        writer.writeInt(_woCid);
    }
}
