/*
 * Background LOAD task for temporary-token login; the second constructor wraps the LoginContext
 * and token in a new LoginWithTokenHelper.
 */
package com.mibetro.customerportal.ui.asynctask;

import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.network.LoginException;
import com.mibetro.customerportal.ui.login.LoginContext;

public class LoginWithTokenTask extends BaseLoginTask {

    public LoginWithTokenTask(BaseLoginHelper helper) {
        super(AsyncTaskKind.LOAD, helper);
    }

    public LoginWithTokenTask(LoginContext loginContext, String tempToken) {
        super(AsyncTaskKind.LOAD, new LoginWithTokenHelper(loginContext, tempToken));
    }

    @Override
    public void handleForcedChangePassword(BaseActivity activity, LoginContext loginContext, LoginException e) {
        activity.error(e.getErrorMessage());
    }

}
