/*
 * Opens the customer portal in the browser on a page for one looked-up tag. It takes the portal
 * base URL from the HTTP client and clears its path. It then appends a fixed value for c, plus the
 * company id, tag id and tag type, all read from the lookup result's tag data.
 */
package com.mibetro.customerportal.ui.login;

import android.net.Uri;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.helpers.ActionViewHelper;
import com.mibetro.customerportal.ui.tags.lookup.result.TagLookupResult;

public class ShowMibetroUrlInBrowser extends SimpleActivityAction<BaseActivity> {

    private final TagLookupResult _lookupResult;

    private ShowMibetroUrlInBrowser(ParcelReader reader) {
        super(reader);
        _lookupResult = reader.readMibetroParcelable();
    }

    public ShowMibetroUrlInBrowser(TagLookupResult lookupResult) {
        _lookupResult = lookupResult;
    }

    @Override
    public void onAction(BaseActivity activity) {
        final String baseUrl = activity.getContext().getHttpClient().getCustomerPortalUrl("");
        // For example, company id 7, tag id 42 and a type that prints as X give the base address
        // followed by "?c=12&ceid=7&tagid=42&type=X". appendQueryParameter encodes each value.
        final String mibetroUrl = Uri.parse(baseUrl).buildUpon()
                .path("")
                .appendQueryParameter("c", "12")
                .appendQueryParameter("ceid", String.valueOf(_lookupResult.getTagData().getCompanyInfo().getCompanyId()))
                .appendQueryParameter("tagid", String.valueOf(_lookupResult.getTagData().getTagId()))
                .appendQueryParameter("type", _lookupResult.getTagData().getTagType().toString())
                .build().toString();
        ActionViewHelper.showUrlInBrowser(activity, mibetroUrl);
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_lookupResult);
    }
}
