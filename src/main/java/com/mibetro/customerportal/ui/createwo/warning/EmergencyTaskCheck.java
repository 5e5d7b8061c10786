/*
 * Decides whether a chosen task may be used for a new work order when the theme forbids emergency
 * requests. A non-emergency task, or a theme that allows emergency requests, passes. Otherwise a
 * theme with manual priority selection gets a cancellable warning offering to de-escalate, and any
 * other theme gets a blocking failure whose message may add the work zone's service phone. The
 * work zone wrapper goes through the parcel with the check, written after the base state and read
 * back in the same order.
 */
package com.mibetro.customerportal.ui.createwo.warning;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.checks.BaseWarningData;
import com.mibetro.customerportal.ui.checks.Check;
import com.mibetro.customerportal.ui.checks.CheckResult;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;

import java.util.ArrayList;
import java.util.List;

public class EmergencyTaskCheck<ActivityT extends ActivityWithDataSource<?, ?>> extends Check<ActivityT, TaskItem> {
    private final WorkZoneWrapper _workZoneWrapper;

    private EmergencyTaskCheck(ParcelReader parcelReader) {
        super(parcelReader);
        _workZoneWrapper = parcelReader.readMibetroParcelable();
    }

    public EmergencyTaskCheck(TaskItem task, WorkZoneWrapper workZoneWrapper) {
        super(task);
        _workZoneWrapper = workZoneWrapper;
    }

    @Override
    public CheckResult<ActivityT> doCheck(MibetroContext mibetroContext) {
        ThemeSettings settings = mibetroContext.getThemeSettings();
        // Only an emergency task under a theme that cannot create emergency requests is stopped;
        // e.g. canCreate false and isEmergency true takes this branch, while canCreate true passes
        // at once whatever the task is.
        if (!settings.canCreateEmergencyRequests() && getDataHolder().isEmergency()) {
            CheckResult.Init initResult;
            if (settings.isWoPriorityManualSelectionEnabled()) {
                initResult = CheckResult.<ActivityT>warningResultBuilder()
                        .setTitle(R.string.Cmn_DlgTitle_Warning)
                        .setMessage(R.string.CreateWo_DlgMsg_EmergencyTaskWarning)
                        .setDismissButtonLabel(R.string.CreateWo_DlgBtn_DeEscalate)
                        .setCancellable(true);
            } else {
                // Message parts are joined with a blank line between them. The blocking text
                // always comes first, and the phone line follows only when the theme uses property
                // service phones and the work zone has a non-empty number.
                List<LS> messageSuffixList = new ArrayList<LS>();
                messageSuffixList.add(LS.fromResId(R.string.CreateWo_DlgMsg_EmergencyTaskBlockingWarning));
                if (settings.isUsePropertyServicePhone()) {
                    if (!Tools.isEmpty(_workZoneWrapper.getWorkZone().getServicePhone())) {
                        messageSuffixList.add(LS.fromResId(R.string.CreateWo_DlgMsg_EmergencyCallPhone_2,
                                _workZoneWrapper.getWorkZone().getDisplayableName(),
                                _workZoneWrapper.getWorkZone().getServicePhone()));
                    }
                }
                // Unlike the warning branch, this failure sets no dismiss label or cancellable
                // flag.
                initResult = CheckResult.<ActivityT>failureResultBuilder()
                        .setTitle(R.string.Cmn_DlgTitle_Warning)
                        .setMessage(LS.join(LS.NEW_LINE_NEW_LINE, messageSuffixList));
            }
            return initResult.build();
        } else {
            return CheckResult.successResult();
        }
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
        super.writeToParcel(parcelWriter);
        // Must mirror the parcel constructor: base state first, then the wrapper, or reading back
        // would misalign.
        parcelWriter.writeMibetroParcelable(_workZoneWrapper);
    }

    @Override
    public BaseWarningData getWarningData() {
        // No extra warning data is attached for this check.
        return null;
    }
}
