/*
 * Login helper that signs in with a temporary token kept alongside the LoginContext. login passes
 * both to MibetroContext.loginWithTempToken, and a re-login starts a LoginWithTokenTask with the
 * given helper.
 */
package com.mibetro.customerportal.ui.asynctask;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.network.LoginException;
import com.mibetro.customerportal.ui.login.LoginContext;

public class LoginWithTokenHelper extends BaseLoginHelper {

    private final String _tempToken;

    /**
     * Restores the token after the base fields. The read order must match writeToParcel, which
     * writes the base state first and the token last.
     */
    private LoginWithTokenHelper(ParcelReader reader) {
        super(reader);
        _tempToken = reader.readString();
    }

    public LoginWithTokenHelper(LoginContext loginContext, String tempToken) {
        super(loginContext, new NavigateToHome());
        _tempToken = tempToken;
    }

    @Override
    public void login(MibetroContext context, LoginContext loginContext) throws LoginException {
        context.loginWithTempToken(_tempToken, loginContext);
    }

    @Override
    public void reLogin(BaseActivity activity, BaseLoginHelper helper) {
        super.reLogin(activity, helper);
        activity.executeTask(new LoginWithTokenTask(helper));
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeString(_tempToken);
    }
}
