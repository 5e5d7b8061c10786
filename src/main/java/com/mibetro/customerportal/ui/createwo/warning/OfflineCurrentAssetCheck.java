/*
 * Applies the shared offline-asset warning to the current asset. Any asset not reported online
 * gets the warning; there is no terminal test and no warning data.
 */
package com.mibetro.customerportal.ui.createwo.warning;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.ui.checks.BaseWarningData;
import com.mibetro.customerportal.ui.checks.CheckResult;
import com.mibetro.customerportal.ui.createwo.drilldown.CurrentAssetDataHolder;

/**
 * Check for current asset info.
 * If the current asset is not ONLINE it shows
 * the offline asset warning.
 */
public class OfflineCurrentAssetCheck<ActivityT extends ActivityWithDataSource<?, ?>>
        extends BaseOfflineAssetCheck<ActivityT, CurrentAssetDataHolder> {
    private OfflineCurrentAssetCheck(ParcelReader parcelReader) {
        super(parcelReader);
    }

    public OfflineCurrentAssetCheck(CurrentAssetDataHolder currentAssetDataHolder) {
        super(currentAssetDataHolder);
    }

    @Override
    public CheckResult<ActivityT> doCheck(MibetroContext mibetroContext) {
        CurrentAssetDataHolder currentAssetDataHolder = getDataHolder();
        // Only the online flag decides the result; an online asset passes with a success result.
        if (!currentAssetDataHolder.isOnline()) {
            return getWarningResult();

        } else {
            return CheckResult.successResult();
        }
    }

    @Override
    public BaseWarningData getWarningData() {
        // Null warning data: the dialog is built solely from getWarningResult.
        return null;
    }
}
