/*
 * Base for one step in a CheckList. Each Check carries a parcelable data holder and exposes
 * optional warning data whose dismissed flag decides whether the list skips it. doCheck produces a
 * CheckResult. A failure is only shown as a warning message. A warning opens a CheckDialog that
 * knows the list and index, so it can resume the chain.
 */
package com.mibetro.customerportal.ui.checks;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.corrigonet.MibetroContext;

/**
 * One step run by CheckList. Its data holder is parceled along with it, so it must be a
 * MibetroParcelable.
 */
public abstract class Check<ActivityT extends ActivityWithDataSource<?,?>, DataHolderT extends MibetroParcelable> implements MibetroParcelable, Displayable {
    private final DataHolderT _dataHolder;

    public DataHolderT getDataHolder() {
        return _dataHolder;
    }

    //Deserialize constructor
    @SuppressWarnings("UnusedDeclaration")
    public Check(ParcelReader in) {
        _dataHolder = in.readMibetroParcelable();
    }

    public Check(DataHolderT dataHolder) {
        _dataHolder = dataHolder;
    }

    /**
     * Warning data may be null, and a check without it never counts as dismissed.
     */
    public final boolean isDismissedByUser() {
        BaseWarningData warningData = getWarningData();
        return warningData != null && warningData.isWarningDismissedByUser();
    }

    /**
     * Does nothing when getWarningData() returns null, so such a check is run again every time the
     * list reaches it.
     */
    public final void dismiss() {
        BaseWarningData warningData = getWarningData();
        if (warningData != null)
            warningData.setWarningDismissedByUser(true);

    }

    public abstract BaseWarningData getWarningData();

    @Override
    public LS getDisplayableName() {
        return null;
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        out.writeMibetroParcelable(_dataHolder);
    }

    /**
     * Called by CheckList with activity.getContext(); the returned code picks continue, stop or
     * dialog.
     */
    public abstract CheckResult<ActivityT> doCheck(MibetroContext context);


    public final void handleFailure(ActivityT activity, CheckResult<ActivityT> result) {
        // Only shows the message. The chain is not continued, so the all-passed action does not
        // run.
        activity.warning(result.getMessage());
    }

    public final void handleWarning(ActivityT activity, CheckResult<ActivityT> result, CheckList<ActivityT> checks, int checkIndex, boolean proceed) {
        // The dialog keeps the list and index so its buttons can call dismissCheck. proceed
        // decides whether the chain goes on after dismissal.
        activity.showDialog(new CheckDialog<>(result, checks, checkIndex, proceed));
    }
}
