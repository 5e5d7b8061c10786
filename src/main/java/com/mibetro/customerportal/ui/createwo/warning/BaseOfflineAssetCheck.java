/*
 * Shared base for checks that warn about an offline asset. It only forwards construction from a
 * data holder or a parcel to Check, and it supplies one ready-made warning result that the
 * offline-asset subclasses return from their own doCheck when their test fails.
 */
package com.mibetro.customerportal.ui.createwo.warning;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.checks.Check;
import com.mibetro.customerportal.ui.checks.CheckResult;

public abstract class BaseOfflineAssetCheck<ActivityT extends ActivityWithDataSource<?, ?>, DataHolderT extends
        MibetroParcelable> extends Check<ActivityT, DataHolderT> {
    public BaseOfflineAssetCheck(DataHolderT dataHolder) {
        super(dataHolder);
    }

    public BaseOfflineAssetCheck(ParcelReader parcelReader) {
        super(parcelReader);
    }

    /**
     * Builds a fresh result on each call with the generic warning title, the offline-asset message
     * and an OK dismiss button.
     */
    public CheckResult<ActivityT> getWarningResult() {
        return CheckResult.<ActivityT>warningResultBuilder()
                .setTitle(R.string.Cmn_DlgTitle_Warning)
                .setMessage(R.string.CreateWo_DlgMsg_OfflineAsset)
                .setDismissButtonLabel(DialogButton.OK_LABEL)
                .build();
    }

}
