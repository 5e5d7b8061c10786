/*
 * Scan handler that pairs the shared ACTION_SCAN_BARCODE request code with a new
 * ReportIssueLookupResultHandler and looks up every scanned tag with a TagLookupTask. Apart from
 * the base class's empty-id check, barcodes are not validated.
 */
package com.mibetro.customerportal.ui.tags.scan;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.customerportal.ui.tags.lookup.TagLookupTask;
import com.mibetro.customerportal.ui.tags.lookup.handler.ReportIssueLookupResultHandler;
import com.mibetro.customerportal.ui.tags.lookup.handler.TagLookupResultHandler;
import com.mibetro.customerportal.ui.tags.lookup.result.TagLookupResult;
import com.mibetro.customerportal.ui.tags.parser.TagParser;

public class ReportIssueScanTagHandler<ActivityT extends ActivityWithDataSource<?, ?>> extends BaseScanTagHandler<ActivityT, TagLookupResult> {

    public ReportIssueScanTagHandler() {
        super(ACTION_SCAN_BARCODE, new ReportIssueLookupResultHandler());
    }

    /**
     * Private restore constructor. The base class reads the request code, then the result handler.
     */
    private ReportIssueScanTagHandler(ParcelReader reader){
        super(reader);
    }

    @Override
    public MibetroAsyncTask<ActivityT, ?> createHandleResultTask(TagParser tagParser, TagLookupResultHandler<ActivityT, TagLookupResult> _resultHandler) {
        return new TagLookupTask<>(tagParser, _resultHandler);
    }

    @Override
    public LS getValidationMsgImpl(ActivityT activity, String tagId) {
        return null;
    }
}
