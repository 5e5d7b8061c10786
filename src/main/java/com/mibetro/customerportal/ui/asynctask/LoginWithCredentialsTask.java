/*
 * Background LOAD task for credential login, built either around an existing helper, as reLogin
 * does, or around a new credentials helper for a given LoginContext.
 */
package com.mibetro.customerportal.ui.asynctask;

import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.network.LoginException;
import com.mibetro.customerportal.ui.login.LoginContext;

public class LoginWithCredentialsTask extends BaseLoginTask {

    public LoginWithCredentialsTask(BaseLoginHelper helper) {
        super(AsyncTaskKind.LOAD, helper);
    }

    public LoginWithCredentialsTask(LoginContext loginContext) {
        super(AsyncTaskKind.LOAD, new LoginWithCredentialsHelper(loginContext));
    }

    /**
     * A forced password change leads the user into the change-or-reset password flow inherited
     * from the base task.
     */
    @Override
    public void handleForcedChangePassword(BaseActivity activity, LoginContext loginContext, LoginException e) {
        showChangeOrResetPassword(activity, loginContext, e);
    }

}
