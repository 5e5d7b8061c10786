/*
 * Asks the server for asset information about a parsed tag and returns a TagLookupResult holding
 * the tag data and, when the asset exists, an AssetInfo.
 */
package com.mibetro.customerportal.ui.tags.lookup;

import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.network.messages.AssetInfoMessage;
import com.mibetro.customerportal.ui.login.AssetInfo;
import com.mibetro.customerportal.ui.login.InvalidTagException;
import com.mibetro.customerportal.ui.tags.data.TagData;
import com.mibetro.customerportal.ui.tags.lookup.handler.TagLookupResultHandler;
import com.mibetro.customerportal.ui.tags.lookup.result.TagLookupResult;
import com.mibetro.customerportal.ui.tags.parser.TagParser;

public class TagLookupTask<ActivityT extends BaseActivity> extends BaseTagLookupTask<ActivityT, TagLookupResult> {

    public TagLookupTask(TagParser tagParser, TagLookupResultHandler<ActivityT, TagLookupResult> resultHandler) {
        super(tagParser, resultHandler);
    }

    @Override
    public TagLookupResult performTagLookup(TagData tagData) throws InvalidTagException {
        // Uses the company from the tag when it carries one, else the logged-in user's database
        // ID; a tag with company ID 12 is looked up under 12 whatever the user's ID is.
        int companyId = tagData.getCompanyInfo() == null ? getContext().getUserData().getDatabaseId() : tagData.getCompanyInfo().getCompanyId();
        AssetInfoMessage msg = new AssetInfoMessage(companyId, tagData.getTagId());
        getContext().getHttpClient().sendMessage(msg);
        // Null means the server did not find the asset.
        AssetInfo assetInfo = msg.isAssetFound() ? new AssetInfo(tagData.getTagId(), msg.isAnonymousSubmissionAllowed()) : null;
        // A logged-in user gets the unknown-tag path; when not logged in the result goes on with
        // null asset info.
        if (getContext().isLoggedIn() && assetInfo == null)
            throw new InvalidTagException(tagData.getPlainString(), tagData.getTagOrigin());
        return new TagLookupResult(tagData, assetInfo);
    }

}
