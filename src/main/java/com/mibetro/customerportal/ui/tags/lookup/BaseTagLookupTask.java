/*
 * Runs a tag lookup as a background load task: the job reads the raw tag text from the TagParser,
 * parses it into TagData and passes that to the subclass's performTagLookup. The result goes to
 * the TagLookupResultHandler given at construction. The current entry point URL is read before
 * parsing and written back if any step throws. Failures reach handleException: InvalidTagException
 * goes to the handler's unknown-tag path, OfflineException shows an offline alert, and any other
 * exception goes to the base task unless the handleTagNotFound hook claims it.
 */
package com.mibetro.customerportal.ui.tags.lookup;

import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.ServerException;
import com.mibetro.customerportal.ui.login.InvalidTagException;
import com.mibetro.customerportal.ui.tags.data.TagData;
import com.mibetro.customerportal.ui.tags.data.TagDataParser;
import com.mibetro.customerportal.ui.tags.data.TagOrigin;
import com.mibetro.customerportal.ui.tags.lookup.handler.TagLookupResultHandler;
import com.mibetro.customerportal.ui.tags.lookup.result.BaseTagLookupResult;
import com.mibetro.customerportal.ui.tags.parser.TagParser;

public abstract class BaseTagLookupTask<ActivityT extends BaseActivity, LookupResultT extends BaseTagLookupResult> extends MibetroAsyncTask<ActivityT, LookupResultT> {

    private final String TAG = BaseTagLookupTask.class.getSimpleName();

    private final TagParser _tagParser;

    private final TagLookupResultHandler<ActivityT, LookupResultT> _resultHandler;

    public BaseTagLookupTask(TagParser tagParser, TagLookupResultHandler<ActivityT, LookupResultT> resultHandler) {
        super(AsyncTaskKind.LOAD);
        _tagParser = tagParser;
        _resultHandler = resultHandler;
    }

    @Override
    public LookupResultT makeBackgroundJob() throws InvalidTagException {
        PrefManager prefManager = getContext().getPrefManager();
        // Restored if the lookup fails, since parsing the tag may switch the entry point
        String backupEntryPointUrl = prefManager.getCurrentEntryPointUrl();
        try {
            String tagData = _tagParser.getPlainTagData();
            // A missing tag text is reported as an invalid tag with no string and an UNKNOWN
            // origin, so it takes the unknown-tag path rather than the generic error path.
            if (tagData == null)
                throw new InvalidTagException(null, TagOrigin.UNKNOWN);
            TagData tagDataParsed = TagDataParser.getInstance(getContext(), tagData, _tagParser.getTagMediaType()).getTagData();
            return performTagLookup(tagDataParsed);
        }
        catch (Exception ex) {
            // The restore runs before rethrowing on every failure, including InvalidTagException.
            // Java's precise rethrow lets this catch-all compile under the throws clause.
            prefManager.setCurrentEntryPointUrl(backupEntryPointUrl);
            throw ex;
        }
    }

    /**
     * Runs inside the background job with already parsed data; throwing InvalidTagException sends
     * the failure to the handler's handleUnknownTag.
     */
    public abstract LookupResultT performTagLookup(TagData tagData) throws InvalidTagException;

    /**
     * Final so that subclasses cannot bypass the result handler; they shape results only through
     * performTagLookup.
     */
    @Override
    public final void handleResult(LookupResultT result, ActivityT actionActivity) {
        _resultHandler.handleResult(result, actionActivity);
    }

    /**
     * Hook for exceptions other than invalid tag, offline and server errors: returning true means
     * the subclass has shown its own message and the base handling is skipped.
     */
    public boolean handleTagNotFound(ActivityT activity) {
        return false;
    }

    @Override
    public final void handleException(Exception ex, ActivityT activity) {
        if (ex instanceof InvalidTagException) {
            InvalidTagException invalidTagEx = (InvalidTagException) ex;
            _resultHandler.handleUnknownTag(activity, invalidTagEx.getTagData(), invalidTagEx.getTagOrigin());
        }
        else if (ex instanceof OfflineException) {
            activity.alert(R.string.Login_DlgMsg_ServerOffline);
        }
        else if (ex instanceof ServerException || !handleTagNotFound(activity)) {
            super.handleException(ex, activity);
        }
    }

}
