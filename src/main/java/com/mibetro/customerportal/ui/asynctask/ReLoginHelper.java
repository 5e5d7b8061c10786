/*
 * Login helper for repeating a login from the UI: it makes sure the LoginContext has company info,
 * then calls MibetroContext.reLoginFromUi with the stored time of the last login. The caller
 * supplies the navigation to run afterwards. NavigateToSafeScreen is one such navigation, which
 * either shows the home screen with a greeting or reloads the current screen. Both the helper and
 * its navigation are parcelable, so their state must be written and read in matching order.
 */
package com.mibetro.customerportal.ui.asynctask;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.network.LoginException;
import com.mibetro.customerportal.network.messages.CompanyNameLookupMessage;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.login.CompanyInfo;
import com.mibetro.customerportal.ui.login.LoginContext;

public class ReLoginHelper extends BaseLoginHelper {

    /**
     * Time of the previous login, passed unchanged to reLoginFromUi and kept through parceling.
     */
    private final long _lastLoginDateTime;

    private ReLoginHelper(ParcelReader reader) {
        super(reader);
        _lastLoginDateTime = reader.readLong();
    }

    public ReLoginHelper(LoginContext loginContext, long lastLoginDateTime, CompoundNavigation navigation) {
        super(loginContext, navigation);
        _lastLoginDateTime = lastLoginDateTime;
    }

    @Override
    public void login(MibetroContext context, LoginContext loginContext) throws LoginException {
        // Without company info, the company name is first looked up on the server. The sent
        // message then feeds a new CompanyInfo, which is stored on the context before the re-login
        // call.
        if (loginContext.getCompanyInfo() == null) {
            CompanyNameLookupMessage msg = new CompanyNameLookupMessage(loginContext.getCompanyName());
            context.getHttpClient().sendMessage(msg);
            loginContext.setCompanyInfo(new CompanyInfo(msg));
        }
        context.reLoginFromUi(loginContext, _lastLoginDateTime);
    }

    @Override
    public void reLogin(BaseActivity activity, BaseLoginHelper helper) {
        super.reLogin(activity, helper);
        activity.executeTask(new ReLoginTask(helper));
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeLong(_lastLoginDateTime);
    }

    public static class NavigateToSafeScreen implements CompoundNavigation {

        public NavigateToSafeScreen() {
        }

        public NavigateToSafeScreen(ParcelReader reader) {
        }

        @Override
        public NavigationKind doForwardNavigation(BaseActivity activity) {
            // This runs after a re-login, so an activity that is not logged in here trips the
            // assertion.
            Tools.assertTrue("Expected to be logged in after re-login", activity.isLoggedIn());
            if (activity.getContext().isGreetingRequired()) {
                activity.getContext().getLifeCycleActivitiesHelper().navigateToHome(activity, new DashboardActivity.ShowGreetingAction());
            } else {
                activity.loadDataAndUpdateUI();
            }
            return NavigationKind.ForwardNavigationDone;
        }

        @Override
        public boolean isTargetActivity(BaseActivity activity) {
            return activity.isSafeAfterReLoginActivity();
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
        }
    }
}
