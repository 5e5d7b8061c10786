/*
 * Login helper for the user-name and password path: it pairs a LoginContext with a NavigateToHome
 * step and performs the call through MibetroContext.loginWithCredentials. A re-login hands the
 * given helper to a fresh LoginWithCredentialsTask.
 */
package com.mibetro.customerportal.ui.asynctask;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.network.LoginException;
import com.mibetro.customerportal.ui.login.LoginContext;

public class LoginWithCredentialsHelper extends BaseLoginHelper {

    /**
     * Rebuilds the helper from a parcel; it has no fields of its own, so the base class reads all
     * of its state.
     */
    private LoginWithCredentialsHelper(ParcelReader reader) {
        super(reader);
    }

    public LoginWithCredentialsHelper(LoginContext loginContext) {
        super(loginContext, new NavigateToHome());
    }

    @Override
    public void login(final MibetroContext context, LoginContext loginContext) throws LoginException {
        context.loginWithCredentials(loginContext);
    }

    @Override
    public void reLogin(BaseActivity activity, BaseLoginHelper helper) {
        super.reLogin(activity, helper);
        activity.executeTask(new LoginWithCredentialsTask(helper));
    }
}
