/*
 * Looks up the asset a scanned tag points to, which is the start of the create-work-order
 * drill-down. It sends one server message for the tag ID and wraps the asset ID, parents, access
 * level and work zone into a CreateWoTagLookupResult. Unhandled lookup failures show an
 * asset-not-found alert.
 */
package com.mibetro.customerportal.ui.tags.lookup;

import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.createwo.drilldown.CurrentAssetDataHolder;
import com.mibetro.customerportal.ui.login.InvalidTagException;
import com.mibetro.customerportal.ui.tags.GetDrillDownStartAssetByTagMessage;
import com.mibetro.customerportal.ui.tags.data.TagData;
import com.mibetro.customerportal.ui.tags.lookup.handler.TagLookupResultHandler;
import com.mibetro.customerportal.ui.tags.lookup.result.CreateWoTagLookupResult;
import com.mibetro.customerportal.ui.tags.parser.TagParser;

public class CreateWoTagLookupTask<ActivityT extends BaseActivity> extends BaseTagLookupTask<ActivityT, CreateWoTagLookupResult> {

    public CreateWoTagLookupTask(TagParser tagParser, TagLookupResultHandler<ActivityT, CreateWoTagLookupResult> resultHandler) {
        super(tagParser, resultHandler);
    }

    @Override
    public CreateWoTagLookupResult performTagLookup(TagData tagData) throws InvalidTagException {
        // A tag without an ID cannot be sent to the server, so it is reported as an unknown tag.
        if (tagData.getTagId() == null)
            throw new InvalidTagException(tagData.getPlainString(), tagData.getTagOrigin());
        GetDrillDownStartAssetByTagMessage msg = new GetDrillDownStartAssetByTagMessage(tagData.getTagId());
        getContext().getHttpClient().sendMessage(msg);
        // Only a logged-in user gets the unknown-tag path for a missing asset; otherwise the
        // result is built from whatever the message returned.
        if (getContext().isLoggedIn() && !msg.isAssetFound())
            throw new InvalidTagException(tagData.getPlainString(), tagData.getTagOrigin());
        // The limited-access flag is the inverse of the server's full-access flag.
        CurrentAssetDataHolder currentAssetDataHolder = new CurrentAssetDataHolder(msg.getAssetId(), msg.getParents(), !msg.isFullAccess());
        return new CreateWoTagLookupResult(tagData, msg.getWorkZone(), currentAssetDataHolder);
    }

    /**
     * Claims every exception that reaches the hook, so those show this alert instead of the base
     * error handling.
     */
    @Override
    public boolean handleTagNotFound(ActivityT activity) {
        activity.alert(R.string.CreateWo_DlgMsg_AssetNotFound);
        return true;
    }

}
