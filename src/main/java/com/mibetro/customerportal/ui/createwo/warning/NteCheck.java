/*
 * Warns on the work order review screen when the not-to-exceed amount is over its limit and the
 * theme requires approval for the chosen priority. The check reads the NTE warning data and the
 * priority from the shared data holder. It picks the message by the holder's on-behalf-of flag and
 * exposes the same NTE data as its warning data.
 */
package com.mibetro.customerportal.ui.createwo.warning;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.checks.BaseWarningData;
import com.mibetro.customerportal.ui.checks.Check;
import com.mibetro.customerportal.ui.checks.CheckResult;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.nte.NteWarningData;
import com.mibetro.customerportal.ui.createwo.review.CreateWoReviewActivity;

public class NteCheck extends Check<CreateWoReviewActivity, CreateWoDataHolder> {
    private NteCheck(ParcelReader parcelReader) {
        super(parcelReader);
    }

    public NteCheck(CreateWoDataHolder createWoDataHolder) {
        super(createWoDataHolder);
    }

    private LS getNteWarningText(boolean isOnBehalfOf) {
        return isOnBehalfOf ? LS.fromResId(R.string.CreateWo_DlgMsg_NteWarningOnBehalfOf) :
                LS.fromResId(R.string.CreateWo_DlgMsg_NteWarning);
    }

    @Override
    public CheckResult<CreateWoReviewActivity> doCheck(MibetroContext mibetroContext) {
        CreateWoDataHolder dataHolder = getDataHolder();
        NteWarningData nteWarningData = dataHolder.getNteWarningData();
        // A priority must already be set in the UI state, since it is read before the NTE data is
        // tested for null.
        int priorityId = dataHolder.getUiState().getPriority().getServerId();

        // Missing NTE data counts as a pass. All three conditions must hold for the warning, which
        // is built with no title or dismiss label of its own.
        if (nteWarningData != null && nteWarningData.isNteExceedsLimit() && mibetroContext.getThemeSettings().isApproveRequired(priorityId)) {
            return CheckResult.<CreateWoReviewActivity>warningResultBuilder()
                    .setMessage(getNteWarningText(dataHolder.isOnBehalfOf()))
                    .build();
        } else {
            return CheckResult.successResult();
        }
    }

    @Override
    public LS getDisplayableName() {
        return LS.fromResId(R.string.CreateWo_Btn_NteWarning);
    }

    @Override
    public BaseWarningData getWarningData() {
        // Returned whether or not the warning fires.
        return getDataHolder().getNteWarningData();
    }
}
