/*
 * A delegated action that, when shown, schedules a re-login task built from a saved login context
 * and the last login time, passing a NavigateToHome helper as its follow-up. Both values survive
 * parceling. writeToParcel writes the base fields, then the context, then the long, and the
 * private reader constructor reads them back in that same order.
 */
package com.mibetro.customerportal.ui.login;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.delegatedactions.SimpleDelegatedUIAction;
import com.mibetro.customerportal.ui.asynctask.BaseLoginHelper;
import com.mibetro.customerportal.ui.asynctask.ReLoginTask;

public class ReLoginDelegatedUIAction extends SimpleDelegatedUIAction<ActivityWithDataSource<?, ?>> {

    private final LoginContext _loginContext;
    private final long _lastLoginDateTime;

    private ReLoginDelegatedUIAction(ParcelReader reader) {
        super(reader);
        _loginContext = reader.readMibetroParcelable();
        _lastLoginDateTime = reader.readLong();
    }

    public ReLoginDelegatedUIAction(LoginContext loginContext, long lastLoginDateTime) {
        _loginContext = loginContext;
        _lastLoginDateTime = lastLoginDateTime;
    }

    @Override
    public void showUI(ActivityWithDataSource<?, ?> activity) {
        activity.scheduleDelayedTask(new ReLoginTask(_loginContext, _lastLoginDateTime, new BaseLoginHelper.NavigateToHome()));
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_loginContext);
        writer.writeLong(_lastLoginDateTime);
    }

}
