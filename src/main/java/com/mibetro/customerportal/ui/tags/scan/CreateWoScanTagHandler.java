/*
 * Scan handler that sends every scanned tag to a CreateWoTagLookupTask. The caller supplies both
 * the request code and the result handler, unlike the other handlers that fix them. Its validation
 * hook returns null, so barcodes are only checked for an empty id in the base class.
 */
package com.mibetro.customerportal.ui.tags.scan;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.customerportal.ui.tags.lookup.CreateWoTagLookupTask;
import com.mibetro.customerportal.ui.tags.lookup.handler.TagLookupResultHandler;
import com.mibetro.customerportal.ui.tags.lookup.result.CreateWoTagLookupResult;
import com.mibetro.customerportal.ui.tags.parser.TagParser;

public class CreateWoScanTagHandler extends BaseScanTagHandler<ActivityWithDataSource<?, ?>, CreateWoTagLookupResult> {

    public CreateWoScanTagHandler(int requestCode, TagLookupResultHandler<ActivityWithDataSource<?, ?>, CreateWoTagLookupResult> resultHandler) {
        super(requestCode, resultHandler);
    }

    /**
     * Public restore constructor; the base class reads the request code and result handler from
     * the parcel.
     */
    public CreateWoScanTagHandler(ParcelReader reader) {
        super(reader);
    }

    @Override
    public MibetroAsyncTask<ActivityWithDataSource<?, ?>, ?> createHandleResultTask(TagParser tagParser, TagLookupResultHandler<ActivityWithDataSource<?, ?>, CreateWoTagLookupResult> _resultHandler) {
        return new CreateWoTagLookupTask<>(tagParser, _resultHandler);
    }

    @Override
    public LS getValidationMsgImpl(ActivityWithDataSource<?, ?> activity, String tagId) {
        return null;
    }
}
