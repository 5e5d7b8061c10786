package com.mibetro.customerportal.ui.createwo.warning;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.ui.checks.BaseWarningData;
import com.mibetro.customerportal.ui.checks.CheckResult;
import com.mibetro.customerportal.ui.createwo.search.AssetDisambiguationInfo;
import com.mibetro.customerportal.ui.createwo.search.AssetDisambiguationResult;

/**
 * Check for disambiguation result.
 * If a single asset was found and it is not ONLINE it shows
 * the offline asset warning.
 */
public class OfflineDisambiguationResultCheck<ActivityT extends ActivityWithDataSource<?, ?>>
        extends BaseOfflineAssetCheck<ActivityT, AssetDisambiguationResult> {
    private OfflineDisambiguationResultCheck(ParcelReader parcelReader) {
        super(parcelReader);
    }

    public OfflineDisambiguationResultCheck(AssetDisambiguationResult assetDisambiguationResult) {
        super(assetDisambiguationResult);
    }

    @Override
    public CheckResult<ActivityT> doCheck(MibetroContext mibetroContext) {
        // The disambiguation info is dereferenced without a null check, so the result must carry
        // it.
        AssetDisambiguationInfo assetDisambiguationInfo = getDataHolder().getAssetDisambiguationInfo();
        // For disambiguation if asset is not single found, then there is no warning check.
        if (assetDisambiguationInfo.isSingleAssetFound() && !assetDisambiguationInfo.isOnline()) {
            return getWarningResult();

        } else {
            return CheckResult.successResult();
        }
    }

    @Override
    public BaseWarningData getWarningData() {
        // Returns the result's offline asset warning data whether or not doCheck found the asset
        // offline.
        return getDataHolder().getOfflineAssetWarningData();
    }
}
