/*
 * Accepts an incoming link whose host is "login", takes its temporary token from the query, and
 * hands a delegated action carrying that token to the dispatch base class through
 * getDetailsAction. init stores the token only when it is non-empty and a token login is currently
 * permitted. createUI closes the screen at once when a token login is not permitted. The nested
 * action later runs on an activity. If someone is signed in, it logs out and navigates to login,
 * passing itself along. If no one is signed in, it logs in by token against the last chosen
 * company.
 */
package com.mibetro.customerportal.ui.login;

import android.content.Intent;
import android.net.Uri;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;
import com.mibetro.common.ui.delegatedactions.SimpleDelegatedUIAction;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.ui.notifications.BaseNotificationsDispatchActivity;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.asynctask.LoginWithTokenTask;

/**
 * This class handles opening login URLs carrying a "temptoken" query parameter,
 * i.e. URLs whose host is "login".
 */

public class LoginTokenDispatchActivity extends BaseNotificationsDispatchActivity<EmptyDataSource.SimpleEmptyDataSource, IDataHolder> {

    private static final String LOGIN_HOST = "login";
    /**
     * Stays null when the link is not for the login host, has no token, or a token login is not
     * permitted; the action then reports the link as expired.
     */
    private String _tempToken;

    /**
     * A token login is permitted when no one is signed in, or when the last login context records
     * the token method. A session opened any other way blocks it.
     */
    private boolean isLoginByTempTokenAllowed() {
        final MibetroContext context = getContext();
        final LoginContext lastLoginContext = context.getLastLoginContext();
        return !context.isLoggedIn() || lastLoginContext.getLoginMethod() == LoginMethod.TOKEN;
    }

    @Override
    public EmptyDataSource.SimpleEmptyDataSource createDataSource(Intent intent) {
        return new EmptyDataSource.SimpleEmptyDataSource();
    }

    @Override
    public void createUI() {
        super.createUI();
        // The permission is checked again here as well as in init. When it fails, the activity
        // finishes with an OK result.
        if (!isLoginByTempTokenAllowed()) {
            finishWithOK();
        }
    }

    @Override
    public ParcelableDelegatedUIAction<? extends ActivityWithDataSource<?, ?>> getDetailsAction() {
        // The token may be null here; showUI treats a null or empty token as an expired link.
        return new LoginWithTempTokenAction(_tempToken);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        final Uri intentData = intent.getData();
        if ((intentData != null) && (LOGIN_HOST.equals(intentData.getHost()))) {
            final String tempToken = intentData.getQueryParameter("temptoken");
            if (!Tools.isEmpty(tempToken) && isLoginByTempTokenAllowed()) {
                _tempToken = tempToken;
            }
        }

    }

    @Override
    public boolean isPreLoginActivity() {
        return true;
    }

    @Override
    public boolean isPreLoginDetailsAction() {
        return true;
    }

    public static class LoginWithTempTokenAction extends SimpleDelegatedUIAction<ActivityWithDataSource<?, ?>> {

        private final String _tempToken;

        private LoginWithTempTokenAction(ParcelReader reader) {
            super(reader);
            _tempToken = reader.readString();
        }

        public LoginWithTempTokenAction(String tempToken) {
            _tempToken = tempToken;
        }

        private void showLinkExpiredError(BaseActivity activity) {
            activity.error(LS.fromResId(R.string.Enum_XlrCode_TempTokenExpired, LS.fromResId(R.string.Cmn_Value_AppName)));
        }

        @Override
        public void showUI(ActivityWithDataSource<?, ?> activity) {
            final MibetroContext context = activity.getContext();
            if (context.isLoggedIn()) {
                // log out and show relogin
                context.logout();
                // Passes this same action, token included, to the login navigation together with
                // the activity.
                context.getLifeCycleActivitiesHelper().navigateToLogin(activity, this);
            }
            else {
                final LoginContext lastLoginContext = context.getLastLoginContext();
                // With no previously chosen company there is nothing to log in against, and with
                // no token nothing to log in with, so the link is reported as expired.
                if (lastLoginContext.getCompanyInfo() == null || Tools.isEmpty(_tempToken)) {
                    showLinkExpiredError(activity);
                }
                else {
                    // try to login with last chosen company
                    lastLoginContext.setLoginMethod(LoginMethod.TOKEN);
                    activity.scheduleDelayedTask(new LoginWithTokenTask(lastLoginContext, _tempToken));
                }
            }
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            // The write order must match the reader constructor: base fields first, then the
            // token.
            super.writeToParcel(writer);
            writer.writeString(_tempToken);
        }
    }

}
