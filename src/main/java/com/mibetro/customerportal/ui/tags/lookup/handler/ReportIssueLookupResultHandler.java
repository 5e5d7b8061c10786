/*
 * Turns a tag lookup result into a report-issue page. ShowMibetroUrlInWebViewAction builds a
 * relative URL from the tag ID and server type and applies a navigation that goes to HomeActivity
 * and opens that URL in WebViewActivity. For conference-room tags a dialog first offers that
 * action or opening the room's URL in a browser. Each action and navigation is parcelable and
 * reads its fields back in write order.
 */
package com.mibetro.customerportal.ui.tags.lookup.handler;

import android.net.Uri;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.delegatedactions.BaseSimpleTargetNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.HomeActivity;
import com.mibetro.customerportal.ui.dialogs.IntelSupportTypeDialog;
import com.mibetro.customerportal.ui.login.ShowIntelConfRoomUrlInBrowser;
import com.mibetro.customerportal.ui.tags.data.TagData;
import com.mibetro.customerportal.ui.tags.lookup.result.TagLookupResult;
import com.mibetro.customerportal.ui.webview.WebViewActivity;

public class ReportIssueLookupResultHandler<ActivityT extends ActivityWithDataSource<?,?>> extends TagLookupResultHandler<ActivityT, TagLookupResult> {

    public ReportIssueLookupResultHandler() {
    }

    private ReportIssueLookupResultHandler(ParcelReader in) {
        super(in);
    }

    /**
     * Builds a relative URL with no scheme or host. For example, tag ID A1 and type value x give
     * /Wizard/AppMobile?tagid=A1&type=x, and Uri.Builder percent-encodes the query values.
     */
    private static String buildReportIssueUrl(TagData tagData) {
        Uri.Builder urlBuilder = new Uri.Builder();
        urlBuilder.path("/Wizard/AppMobile");
        urlBuilder.appendQueryParameter("tagid", tagData.getTagId());
        urlBuilder.appendQueryParameter("type", tagData.getTagServerType().getValue());
        return urlBuilder.build().toString();
    }

    @Override
    public void handleResult(TagLookupResult result, ActivityT fromActivity) {
        // The action is built in both branches so the dialog's first choice and the direct path
        // behave the same.
        ShowMibetroUrlInWebViewAction action = new ShowMibetroUrlInWebViewAction(result.getTagData());
        if (result.getTagData().isIntelConfRoom()) {
            fromActivity.showDialog(new IntelSupportTypeDialog(action, new ShowIntelConfRoomUrlInBrowser(result.getTagData())));
        }
        else
            action.onAction(fromActivity);
    }

    /**
     * Navigation that reaches HomeActivity and then opens the given relative URL in
     * WebViewActivity, titled with the new-request string.
     */
    public static class ShowUrlInWebViewFromHome extends BaseSimpleTargetNavigation {

        private final String _urlChunk;

        public ShowUrlInWebViewFromHome(String urlChunk) {
            super(HomeActivity.class);
            _urlChunk = urlChunk;
        }

        /**
         * Reads base state and then the URL chunk, the order writeToParcel uses.
         */
        public ShowUrlInWebViewFromHome(ParcelReader in) {
            super(in);
            _urlChunk = in.readString();
        }

        @Override
        public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity activity) {
            WebViewActivity.show(activity, _urlChunk, LS.fromResId(R.string.Home_Btn_NewRequest), true);
            return CompoundNavigation.NavigationKind.ForwardNavigationDone;
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            // Write order must match the parcel constructor: base, then URL chunk.
            super.writeToParcel(out);
            out.writeString(_urlChunk);
        }
    }

    /**
     * Parcelable action holding the tag data; the URL is built only when the action runs, not at
     * construction.
     */
    public static class ShowMibetroUrlInWebViewAction extends SimpleActivityAction<BaseActivity> {

        private final TagData _tagData;

        public ShowMibetroUrlInWebViewAction(TagData tagData) {
            super();
            _tagData = tagData;
        }

        private ShowMibetroUrlInWebViewAction(ParcelReader in) {
            super(in);
            _tagData = in.readMibetroParcelable();
        }

        @Override
        public void onAction(BaseActivity fromActivity) {
            // Wraps the URL in a navigation so the web view opens from HomeActivity, not from the
            // activity where the action was triggered.
            ShowUrlInWebViewFromHome showUrlInWebViewNav = new ShowUrlInWebViewFromHome(buildReportIssueUrl(_tagData));
            fromActivity.applyCompoundNavigation(showUrlInWebViewNav);
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            // Write order must match the private parcel constructor: base, then tag data.
            super.writeToParcel(out);
            out.writeMibetroParcelable(_tagData);
        }
    }

}
