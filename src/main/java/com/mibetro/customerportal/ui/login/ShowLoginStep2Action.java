/*
 * Decides how the second login step starts for a stored login context. If the company info allows
 * only SSO, it starts the SSO login directly; otherwise it opens the step-two login activity with
 * the context. The context is its only state and is parcelled after the base fields.
 */
package com.mibetro.customerportal.ui.login;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;

public class ShowLoginStep2Action extends SimpleActivityAction<BaseActivity> {

    private final LoginContext _loginContext;

    private ShowLoginStep2Action(ParcelReader reader) {
        super(reader);
        _loginContext = reader.readMibetroParcelable();
    }

    public ShowLoginStep2Action(LoginContext loginContext) {
        _loginContext = loginContext;
    }

    @Override
    public void onAction(BaseActivity activity) {
        if (SsoHelper.isSsoTheOnlySupportedLoginMethod(_loginContext.getCompanyInfo())) {
            SsoHelper.startSsoLogin(activity, _loginContext);
        } else {
            LoginStep2Activity.show(activity, _loginContext);
        }
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_loginContext);
    }
}
