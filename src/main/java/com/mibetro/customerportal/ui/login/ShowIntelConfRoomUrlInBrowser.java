/*
 * Opens a conference-room issue page in the browser for an Intel tag. It extracts the raw tag from
 * the tag data's plain string and builds a relative path ending in that tag as a separate URI.
 * That whole path becomes the fragment of a fixed https address, so the route travels after the
 * '#'. The tag data is the only parcelled state.
 */
package com.mibetro.customerportal.ui.login;

import android.net.Uri;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.helpers.ActionViewHelper;
import com.mibetro.customerportal.ui.tags.data.IntelTagDataParser;
import com.mibetro.customerportal.ui.tags.data.TagData;

public class ShowIntelConfRoomUrlInBrowser extends SimpleActivityAction<BaseActivity> {

    private final TagData _tagData;

    private ShowIntelConfRoomUrlInBrowser(ParcelReader reader) {
        super(reader);
        _tagData = reader.readMibetroParcelable();
    }

    public ShowIntelConfRoomUrlInBrowser(TagData intelTagData) {
        _tagData = intelTagData;
    }

    @Override
    public void onAction(BaseActivity activity) {
        String tagValue = IntelTagDataParser.getRawTagFromIntelUrl(_tagData.getPlainString());
        Uri.Builder dstUriBuilder = new Uri.Builder();
        // appendPath encodes the tag as a single segment, so a tag of "A 1" ends the path as
        // "A%201".
        dstUriBuilder.path("/conference-room/av-issue/c/").appendPath(tagValue);
        Uri.Builder independentUriBuilder = new Uri.Builder();
        // encodedFragment receives the path already encoded, so it is not escaped a second time.
        independentUriBuilder.scheme("https").authority("reporttool.customer.example").path("/").encodedFragment(dstUriBuilder.build().toString());
        ActionViewHelper.showUrlInBrowser(activity, independentUriBuilder.build().toString());
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_tagData);
    }
}
