/*
 * Turns the helper's three-way unassigned work order verdict into a review-screen check result.
 * The helper decides from the data holder and theme settings. This check maps OK to success, and
 * maps WARNING and ERROR to a warning dialog titled as missing data that differs only in its
 * message text. Both non-OK outcomes use the warning builder, so the error wording alone does not
 * make the result a failure.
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
import com.mibetro.customerportal.ui.createwo.review.CreateWoReviewActivity;

// Validation of WO creation without an assignee.
public class UnassignedWoCheck extends Check<CreateWoReviewActivity, CreateWoDataHolder> {
    private UnassignedWoCheck(ParcelReader parcelReader) {
        super(parcelReader);
    }

    public UnassignedWoCheck(CreateWoDataHolder dataHolder) {
        super(dataHolder);
    }

    /**
     * Null stands for "no message"; doCheck treats a null text as a pass.
     */
    private LS getWarningText(UnassignedWoCheckHelper.CheckResult result) {
        switch (result) {
            case OK:
                return null;
            case WARNING:
                return LS.fromResId(R.string.CreateWo_Validation_UnassignedWoWarning);
            case ERROR:
                return LS.fromResId(R.string.CreateWo_Validation_UnassignedWoError);
            default:
                // Cannot be reached with the three current enum values; a value added to the
                // helper enum must be mapped here, or doCheck will throw.
                throw new RuntimeException("An incorrect \"UnassignedWoCheckHelper.CheckResult\" value.");
        }
    }

    @Override
    public CheckResult<CreateWoReviewActivity> doCheck(MibetroContext mibetroContext) {
        UnassignedWoCheckHelper.CheckResult checkResult = UnassignedWoCheckHelper.check(getDataHolder(), mibetroContext.getThemeSettings());
        LS warningText = getWarningText(checkResult);
        // A non-null text means WARNING or ERROR; e.g. ERROR yields the error text inside a
        // warning result with an OK button.
        if (warningText != null) {
            return CheckResult.<CreateWoReviewActivity>warningResultBuilder()
                    .setTitle(R.string.Cmn_DlgTitle_MissingData)
                    .setMessage(warningText)
                    .setDismissButtonLabel(R.string.Cmn_Value_Ok)
                    .build();
        } else {
            return CheckResult.successResult();
        }
    }

    @Override
    public LS getDisplayableName() {
        return LS.fromResId(R.string.CreateWo_Btn_MissingAssignmentWarning);
    }

    @Override
    public BaseWarningData getWarningData() {
        return null;
    }
}
