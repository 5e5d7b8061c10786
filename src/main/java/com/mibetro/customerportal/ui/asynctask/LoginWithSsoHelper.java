/*
 * Login helper for single sign-on with the same shape as the credentials helper: login goes
 * through MibetroContext.loginWithSso, and a re-login runs a new LoginWithSsoTask with the given
 * helper after the base class's own reLogin step.
 */
package com.mibetro.customerportal.ui.asynctask;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.network.LoginException;
import com.mibetro.customerportal.ui.login.LoginContext;

public class LoginWithSsoHelper extends BaseLoginHelper {

    /**
     * Parcel constructor; there are no own fields to restore.
     */
    private LoginWithSsoHelper(ParcelReader reader) {
        super(reader);
    }

    public LoginWithSsoHelper(LoginContext loginContext) {
        super(loginContext, new NavigateToHome());
    }

    @Override
    public void login(final MibetroContext context, LoginContext loginContext) throws LoginException {
        context.loginWithSso(loginContext);
    }

    @Override
    public void reLogin(BaseActivity activity, BaseLoginHelper helper) {
        super.reLogin(activity, helper);
        activity.executeTask(new LoginWithSsoTask(helper));
    }
}
