/*
 * Receives the app's SSO callback links and turns each into a dispatch step. init checks the
 * scheme and authority, then sends the login path to handleLoginUrl and the logout-complete path
 * to handleLogoutCompleteUrl; any other link throws. A login link sets the action field only when
 * no one is signed in, and getDetailsAction hands that field to the dispatch base. A logout link
 * navigates straight to login and leaves the action null. The nested action completes the login
 * only when the last login context shows an SSO login with its root URL and secret present.
 */
package com.mibetro.customerportal.ui.login;

import android.content.Intent;
import android.net.Uri;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;
import com.mibetro.common.ui.delegatedactions.SimpleDelegatedUIAction;
import com.mibetro.common.ui.lifecycle.LifeCycleActivitiesHelper;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.ui.notifications.BaseNotificationsDispatchActivity;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.asynctask.LoginWithSsoTask;

/**
 * Handles opening URLs of the following forms:
 *  mibetro-cc://sso/login?ssoLoginToken="....."
 *  mibetro-cc://sso/logoutComplete
 */
public class SsoDispatchActivity extends BaseNotificationsDispatchActivity<EmptyDataSource.SimpleEmptyDataSource, IDataHolder> {

    /**
     * Null unless a login link arrived while no one was signed in; getDetailsAction returns it as
     * is.
     */
    private ParcelableDelegatedUIAction<? extends ActivityWithDataSource<?, ?>> _action;

    private void handleLoginUrl(Uri url) {
        final String ssoLoginToken = url.getQueryParameter("ssoLoginToken");
        // Only an absent parameter throws; an empty value passes this check and is stored in the
        // action.
        if (ssoLoginToken == null) {
            throw new RuntimeException("SsoDispatchActivity: Missing the required \"ssoLoginToken\" parameter.");
        } else {
            final MibetroContext context = getContext();
            if (context.isLoggedIn()) {
                // Already logged in: nothing to do
                return;
            }
            _action = new SsoLoginAction(ssoLoginToken);
        }
    }

    private void handleLogoutCompleteUrl() {
        final MibetroContext context = getContext();
        final LifeCycleActivitiesHelper lifeCycleActivitiesHelper = context.getLifeCycleActivitiesHelper();
        // Navigates to login directly from init, without setting an action.
        lifeCycleActivitiesHelper.navigateToLogin(this);
    }

    @Override
    public EmptyDataSource.SimpleEmptyDataSource createDataSource(Intent intent) {
        return new EmptyDataSource.SimpleEmptyDataSource();
    }

    @Override
    public ParcelableDelegatedUIAction<? extends ActivityWithDataSource<?, ?>> getDetailsAction() {
        return _action;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        final Uri ssoUrl = intent.getData();
        // Anything other than scheme "mibetro-cc" with authority "sso" throws rather than being
        // ignored.
        if (ssoUrl == null ||
            !"mibetro-cc".equals(ssoUrl.getScheme()) ||
            !"sso".equals(ssoUrl.getAuthority())) {
            throw new RuntimeException("SsoDispatchActivity: Unexpected intent data.");
        } else {
            // getPath keeps the leading slash, so the comparisons below include it.
            final String path = ssoUrl.getPath();
            if ("/login".equals(path)) { // The expected URL is like this one: mibetro-cc://sso/login?ssoLoginToken=aBc
                handleLoginUrl(ssoUrl);
            } else if ("/logoutComplete".equals(path)) { // The expected URL is like this one: mibetro-cc://sso/logoutComplete
                handleLogoutCompleteUrl();
            } else {
                throw new RuntimeException("SsoDispatchActivity: Unexpected \"mibetro-cc://sso/[...]\" intent.");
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

    public static class SsoLoginAction extends SimpleDelegatedUIAction<ActivityWithDataSource<?, ?>> {
        private final String _ssoLoginToken;

        /**
         * Reads the fields in the order writeToParcel writes them: base fields first, then the
         * token.
         */
        public SsoLoginAction(ParcelReader reader) {
            super(reader);
            _ssoLoginToken = reader.readString();
        }

        public SsoLoginAction(String ssoLoginToken) {
            _ssoLoginToken = ssoLoginToken;
        }

        @Override
        public void showUI(ActivityWithDataSource<?, ?> activity) {
            final MibetroContext context = activity.getContext();
            // The signed-in check is repeated here because the session may have changed between
            // init and the moment the action is shown.
            if (context.isLoggedIn()) {
                return;
            } else {
                final LoginContext lastLoginContext = context.getLastLoginContext();
                // Only continue an SSO login that was started from this device
                if ((lastLoginContext.getLoginMethod() == LoginMethod.SSO) &&
                    !Tools.isEmpty(lastLoginContext.getSsoRootUrl()) &&
                    !Tools.isEmpty(lastLoginContext.getSsoLoginSecretValue())) {

                    // The token is stored in the last login context before the task is scheduled,
                    // so the task receives a context that already holds it.
                    lastLoginContext.setSsoLoginTokenAndNormalize(_ssoLoginToken);
                    activity.scheduleDelayedTask(new LoginWithSsoTask(lastLoginContext));
                } else {
                    // Any other state, such as a different login method or a missing root URL or
                    // secret, shows the generic error naming the app.
                    activity.error(LS.fromResId(R.string.Cmn_Error_Generic, LS.fromResId(R.string.Cmn_Value_AppName)));
                }
            }
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeString(_ssoLoginToken);
        }
    }
}
