package com.mibetro.customerportal.ui.createwo.warning;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.ui.checks.BaseWarningData;
import com.mibetro.customerportal.ui.checks.CheckResult;
import com.mibetro.customerportal.ui.createwo.drilldown.Asset;

/**
 * Check for assets that ensures that if an asset is Terminal
 * it has ONLINE status.
 * If an asset has isTerminal flag = true and ONLINE = false it shows
 * the offline asset warning.
 */
public class OfflineAssetCheck<ActivityT extends ActivityWithDataSource<?, ?>> extends BaseOfflineAssetCheck<ActivityT, Asset> {
    private OfflineAssetCheck(ParcelReader parcelReader) {
        super(parcelReader);
    }

    public OfflineAssetCheck(Asset asset) {
        super(asset);
    }

    @Override
    public CheckResult<ActivityT> doCheck(MibetroContext mibetroContext) {
        Asset asset = getDataHolder();
        // Only a terminal asset is flagged. A non-terminal asset passes even when it is offline.
        if (asset.isTerminal() && !asset.isOnline()) {
            return getWarningResult();

        } else {
            return CheckResult.successResult();
        }
    }

    @Override
    public BaseWarningData getWarningData() {
        // No extra warning data. The dialog text comes from the base class.
        return null;
    }
}
