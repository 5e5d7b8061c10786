/*
 * Turns a scanned tag, read either as an NFC tag or as a barcode through ZXing, into an
 * asynchronous lookup task that the subclass builds and that reports to the stored result handler.
 * Barcode scans go out under this handler's request code. handleOnOkResult accepts only results
 * with that code, warns about an empty or otherwise invalid tag id, and otherwise schedules the
 * task with a QrTagParser. NFC tags skip validation and run straight away through an NfcTagParser.
 * The request code and result handler are written and read in the same order, so the whole handler
 * can travel as a parcel.
 */
package com.mibetro.customerportal.ui.tags.scan;

import android.content.Intent;
import android.nfc.Tag;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.corrigonet.ui.barcode.ZXingHelper;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.tags.ScanNfcTagActivity;
import com.mibetro.customerportal.ui.tags.lookup.handler.TagLookupResultHandler;
import com.mibetro.customerportal.ui.tags.lookup.result.BaseTagLookupResult;
import com.mibetro.customerportal.ui.tags.parser.NfcTagParser;
import com.mibetro.customerportal.ui.tags.parser.QrTagParser;
import com.mibetro.customerportal.ui.tags.parser.TagParser;

public abstract class BaseScanTagHandler<ActivityT extends ActivityWithDataSource<?, ?>, LookupResultT extends BaseTagLookupResult> implements MibetroParcelable {

    public static final String STATE_KEY_SCAN_HANDLER = "scanTagHandler";
    /**
     * Request code that the company-detection and report-issue handlers pass to this class.
     */
    protected static final int ACTION_SCAN_BARCODE = RequestCodes.SCAN_BARCODE;

    /**
     * Evaluated per instance, so each subclass logs under its own runtime class name.
     */
    protected final String TAG = getClass().getSimpleName();
    private final int _requestCode;
    private final TagLookupResultHandler<ActivityT, LookupResultT> _resultHandler;

    public BaseScanTagHandler(int requestCode, TagLookupResultHandler<ActivityT, LookupResultT> resultHandler) {
        _requestCode = requestCode;
        _resultHandler = resultHandler;
    }

    /**
     * Reads fields in the order writeToParcel writes them: the request code first, then the result
     * handler.
     */
    public BaseScanTagHandler(ParcelReader reader) {
        _requestCode = reader.readInt();
        _resultHandler = reader.readMibetroParcelable();
    }

    /**
     * An empty tag id is rejected here, so getValidationMsgImpl only ever sees non-empty ids.
     * handleOnOkResult treats any message that Tools.isEmpty reports as empty as acceptance, and
     * the subclasses shown return null.
     */
    private LS getValidationMsg(ActivityT activity, String tagId) {
        if (Tools.isEmpty(tagId)) {
            return LS.fromResId(R.string.Cmn_Scan_DlgMsg_EmptyTag);
        } else {
            return getValidationMsgImpl(activity, tagId);
        }
    }

    /**
     * Each subclass chooses the lookup task type here. The parameter is the handler stored in this
     * base class, passed in from the two scan paths.
     */
    public abstract MibetroAsyncTask<ActivityT, ?> createHandleResultTask(TagParser tagParser, TagLookupResultHandler<ActivityT, LookupResultT> _resultHandler);

    public abstract LS getValidationMsgImpl(ActivityT activity, String tagId);

    /**
     * NFC path: no tag-id validation takes place, and the task goes through executeTaskOrSkip
     * rather than being scheduled.
     */
    public void handleNfcTag(BaseActivity activity, Tag nfcTag) {
        activity.executeTaskOrSkip(createHandleResultTask(new NfcTagParser(nfcTag), _resultHandler));
    }

    /**
     * Results with another request code are ignored, so an activity can forward every OK result to
     * this handler without checking the code itself.
     */
    public void handleOnOkResult(ActivityT activity, int requestCode, Intent data) {
        if (_requestCode != requestCode) {
            return;
        }
        String tagId = ZXingHelper.getBarCodeFromZXingIntent(data);
        LS validationMsg = getValidationMsg(activity, tagId);
        if (!Tools.isEmpty(activity, validationMsg)) {
            activity.warning(validationMsg);
        } else {
            QrTagParser tagParser = new QrTagParser(tagId);
            // Unlike the NFC path, the barcode task is scheduled as a delayed task rather than
            // executed directly.
            activity.scheduleDelayedTask(createHandleResultTask(tagParser, _resultHandler));
        }
    }

    public void scanBarCode(BaseActivity activity) {
        activity.getContext().getUserPrefManager().setLastResumedAcivity(false);
        ZXingHelper.showScanBarcode(activity, _requestCode, false);
    }

    public void scanNfcTag(BaseActivity activity) {
        ScanNfcTagActivity.show(activity, this);
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        // The write order must match the ParcelReader constructor: int first, then the result
        // handler.
        writer.writeInt(_requestCode);
        writer.writeMibetroParcelable(_resultHandler);
    }
}
