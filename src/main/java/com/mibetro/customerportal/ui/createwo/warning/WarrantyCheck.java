/*
 * Warns on the review screen when the work order may be covered by an active warranty, and offers
 * a button to view those warranties. It reads the active warranties data from the shared data
 * holder. When possible warranties exist, it builds a warning whose text depends on the theme and
 * attaches a single ViewWarrantiesCheckAction built from the same holder. The same data is exposed
 * as the check's warning data.
 */
package com.mibetro.customerportal.ui.createwo.warning;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.staticdata.AssignmentMode;
import com.mibetro.corrigonet.staticdata.NteAccessRule;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.checks.BaseWarningData;
import com.mibetro.customerportal.ui.checks.Check;
import com.mibetro.customerportal.ui.checks.CheckAction;
import com.mibetro.customerportal.ui.checks.CheckResult;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.review.CreateWoReviewActivity;
import com.mibetro.customerportal.ui.createwo.warranty.ActiveWarrantiesWarningData;

import java.util.Collections;

public class WarrantyCheck extends Check<CreateWoReviewActivity, CreateWoDataHolder> {
    private WarrantyCheck(ParcelReader parcelReader) {
        super(parcelReader);
    }

    public WarrantyCheck(CreateWoDataHolder createWoDataHolder) {
        super(createWoDataHolder);
    }

    private LS getActiveWarrantiesWarningText(MibetroContext mibetroContext) {
        // The warranty message depends on the assignment mode and the Create WO NTE access rule:
        // with no assignment and NTE access disabled the plain warranty warning is used,
        // otherwise the warning also mentions possible adjustments.
        ThemeSettings themeSettings = mibetroContext.getThemeSettings();
        // e.g. NONE with any rule other than Disabled, or any other mode with Disabled, gets the
        // longer text with adjustments info.
        return themeSettings.getAssignmentMode() == AssignmentMode.NONE && themeSettings.getCreateWoNteAccessRule() == NteAccessRule.Disabled ?
                LS.fromResId(R.string.CreateWo_DlgMsg_WarrantyWarning) :
                LS.fromResId(R.string.CreateWo_DlgMsg_WarrantyWarningWithPossibleAdjustmentsInfo);
    }

    @Override
    public CheckResult<CreateWoReviewActivity> doCheck(MibetroContext mibetroContext) {
        CreateWoDataHolder dataHolder = getDataHolder();
        ActiveWarrantiesWarningData activeWarrantiesWarningData = dataHolder.getActiveWarrantiesWarningData();

        // Null data or no possible warranties passes, so the view action is only offered when
        // warranty data exists.
        if (activeWarrantiesWarningData != null && activeWarrantiesWarningData.isPossibleWarranties()) {
            return CheckResult.<CreateWoReviewActivity>warningResultBuilder()
                    .setMessage(getActiveWarrantiesWarningText(mibetroContext))
                    .setActions(Collections.<CheckAction<CreateWoReviewActivity>>singletonList(new ViewWarrantiesCheckAction(dataHolder)))
                    .build();
        } else {
            return CheckResult.successResult();
        }
    }

    @Override
    public LS getDisplayableName() {
        return LS.fromResId(R.string.CreateWo_Btn_WarrantyWarning);
    }

    @Override
    public BaseWarningData getWarningData() {
        // Returned even when the check passes, so callers may get null or data with no possible
        // warranties.
        return getDataHolder().getActiveWarrantiesWarningData();
    }
}
