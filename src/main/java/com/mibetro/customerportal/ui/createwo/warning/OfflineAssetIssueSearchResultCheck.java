/*
 * Applies the shared offline-asset warning to an issue search result. It relies on the result's
 * own offline flag rather than testing terminal or online status itself, and it hands the search
 * result's offline-asset warning data to the caller.
 */
package com.mibetro.customerportal.ui.createwo.warning;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.ui.checks.BaseWarningData;
import com.mibetro.customerportal.ui.checks.CheckResult;
import com.mibetro.customerportal.ui.createwo.search.IssueSearchResult;

/**
 * Check for an issue search result.
 * If the result's asset is offline it shows
 * the offline asset warning.
 */
public class OfflineAssetIssueSearchResultCheck<ActivityT extends ActivityWithDataSource<?, ?>>
        extends BaseOfflineAssetCheck<ActivityT, IssueSearchResult> {
    private OfflineAssetIssueSearchResultCheck(ParcelReader parcelReader) {
        super(parcelReader);
    }

    public OfflineAssetIssueSearchResultCheck(IssueSearchResult issueSearchResult) {
        super(issueSearchResult);
    }

    @Override
    public CheckResult<ActivityT> doCheck(MibetroContext mibetroContext) {
        IssueSearchResult issueSearchResult = getDataHolder();
        // The search result alone decides; when its asset is not flagged offline, a success result
        // is returned.
        if (issueSearchResult.isAssetOffline()) {
            return getWarningResult();

        } else {
            return CheckResult.successResult();
        }
    }

    @Override
    public BaseWarningData getWarningData() {
        // Returned even when the check passes, so callers see the search result's data in either
        // case.
        return getDataHolder().getOfflineAssetWarningData();
    }
}
