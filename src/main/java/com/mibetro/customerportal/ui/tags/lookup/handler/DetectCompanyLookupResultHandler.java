/*
 * Handles a tag lookup result on the login screens. The tag's company info and the lookup result
 * are stored in the last login context, which is saved back before navigation. Navigation then
 * goes to LoginStep1Activity, fills in the company name and runs the next action: the anonymous
 * request dialog when anonymous reporting is allowed, otherwise login step 2. An unknown tag shows
 * a fixed not-recognized alert. The navigation is parcelable, and its parcel constructor reads
 * fields in the order writeToParcel writes them.
 */
package com.mibetro.customerportal.ui.tags.lookup.handler;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.delegatedactions.BaseSimpleTargetNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.login.CompanyInfo;
import com.mibetro.customerportal.ui.login.LoginContext;
import com.mibetro.customerportal.ui.login.LoginStep1Activity;
import com.mibetro.customerportal.ui.login.ShowAnonymousRequestDialogAction;
import com.mibetro.customerportal.ui.login.ShowLoginStep2Action;
import com.mibetro.customerportal.ui.tags.data.TagOrigin;
import com.mibetro.customerportal.ui.tags.lookup.result.TagLookupResult;

public class DetectCompanyLookupResultHandler<ActivityT extends ActivityWithDataSource<?,?>> extends TagLookupResultHandler<ActivityT, TagLookupResult> {

    public DetectCompanyLookupResultHandler() {
    }

    /**
     * Restores the handler from a parcel; it has no fields of its own, so only the base state is
     * read.
     */
    private DetectCompanyLookupResultHandler(ParcelReader in) {
        super(in);
    }

    @Override
    public void handleResult(TagLookupResult result, ActivityT fromActivity) {
        CompanyInfo companyInfo = result.getTagData().getCompanyInfo();
        LoginContext loginContext = fromActivity.getContext().getLastLoginContext();
        loginContext.setCompanyInfo(companyInfo);
        loginContext.setTagLookupResult(result);
        // Saves the changed context so it is kept as the last login context.
        fromActivity.getContext().updateLastLoginContext(loginContext);
        // canReportAnonymously decides the screen after login step 1: true opens the anonymous
        // request dialog, false moves on to login step 2.
        SimpleActivityAction showNextScreenAction = result.canReportAnonymously()
                                                    ? new ShowAnonymousRequestDialogAction(loginContext)
                                                    : new ShowLoginStep2Action(loginContext);
        fromActivity.applyCompoundNavigation(new OnScannedTagNavigation(companyInfo, showNextScreenAction));
    }

    @Override
    public void handleUnknownTag(ActivityT fromActivity, String invalidTagString, TagOrigin tagOrigin) {
        // The tag string and origin are ignored; every unrecognized tag gets the same title and
        // message.
        fromActivity.alert(LS.fromResId(R.string.Cmn_DlgTitle_TagNotRecognized), LS.fromResId(R.string.Login_DlgMsg_TagNotRecognized));
    }

    /**
     * Navigation to LoginStep1Activity that shows the scanned company's name there and then runs
     * the chosen next-screen action.
     */
    public static class OnScannedTagNavigation extends BaseSimpleTargetNavigation {

        private final CompanyInfo _companyInfo;

        private final ParcelableActivityAction<BaseActivity> _navAction;

        public OnScannedTagNavigation(CompanyInfo companyInfo, ParcelableActivityAction<BaseActivity> navAction) {
            super(LoginStep1Activity.class);
            _companyInfo = companyInfo;
            _navAction = navAction;
        }

        /**
         * Reads base state, then company info, then action, the same order writeToParcel uses.
         */
        public OnScannedTagNavigation(ParcelReader in) {
            super(in);
            _companyInfo = in.readMibetroParcelable();
            _navAction = in.readMibetroParcelable();
        }

        @Override
        public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity activity) {
            // The cast relies on this navigation running on the target activity passed to super;
            // any other activity would throw ClassCastException.
            ActivityWithDataHolder<LoginStep1Activity.UIDataHolder, ?, ?> loginStep1Activity = (LoginStep1Activity) activity;
            // Edits a clone of the screen's data holder and sets it back, so the UI is rebuilt
            // with the company name.
            LoginStep1Activity.UIDataHolder holder = loginStep1Activity.getUiDataHolderClone();
            holder.setCompany(_companyInfo.getCompanyName());
            loginStep1Activity.setDataHolderAndRebuildUI(holder);
            // The next action runs only after the company name is on screen, and on the same
            // activity.
            _navAction.onAction(activity);
            return CompoundNavigation.NavigationKind.ForwardNavigationDone;
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            // Write order must match the parcel constructor: base, company info, action.
            super.writeToParcel(out);
            out.writeMibetroParcelable(_companyInfo);
            out.writeMibetroParcelable(_navAction);
        }
    }

}
