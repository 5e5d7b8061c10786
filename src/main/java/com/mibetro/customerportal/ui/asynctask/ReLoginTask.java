/*
 * Background LOAD task for a re-login whose failure handling ends the session: most errors are
 * shown in a ForcedLogoutDialog, with the message taken from the exception type. Password-change
 * demands and SSL handshake failures are handled separately.
 */
package com.mibetro.customerportal.ui.asynctask;

import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.dialogs.ForcedLogoutDialog;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.LoginException;
import com.mibetro.customerportal.network.ServerException;
import com.mibetro.customerportal.network.SslHandshakeOrPeerUnverifiedException;
import com.mibetro.customerportal.ui.login.LoginContext;
import com.mibetro.customerportal.ui.login.LoginMethod;

public class ReLoginTask extends BaseLoginTask {

    public ReLoginTask(BaseLoginHelper helper) {
        super(AsyncTaskKind.LOAD, helper);
    }

    public ReLoginTask(LoginContext loginContext, long lastLoginDateTime, CompoundNavigation navigation) {
        super(AsyncTaskKind.LOAD, new ReLoginHelper(loginContext, lastLoginDateTime, navigation));
    }

    @Override
    public void handleExceptionImpl(BaseActivity activity, LoginContext loginContext, Exception e) {
        ForcedLogoutDialog dialog;
        // Types are tested in this order and the first match wins; a password-change demand
        // returns early without any logout dialog.
        if (e instanceof LoginException) {
            LoginException loginException = (LoginException) e;
            if (loginException.isPasswordChangeRequired()) {
                handleForcedChangePassword(activity, loginContext, loginException);
                return;
            }
            dialog = new ForcedLogoutDialog(loginException.getErrorMessage());
        } else if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            dialog = new ForcedLogoutDialog(LS.fromString(serverException.getErrorMessage()));
        } else if (e instanceof OfflineException) {
            OfflineException offlineException = (OfflineException) e;
            dialog = new ForcedLogoutDialog(offlineException.getGuiMessage());
        } else if (e instanceof SslHandshakeOrPeerUnverifiedException) {
            // SSL handshake or peer verification failures use the base task's handling instead of
            // a forced logout.
            super.handleExceptionImpl(activity, loginContext, e);
            return;
        } else {
            // Unknown errors show the generic task error text followed by a colon, a line break
            // and the exception's toString, for example its class name and message.
            LS guiMessage = LS.concat(LS.fromResId(R.string.Cmn_Error_AsyncTask), LS.fromString(":\n" + e));
            dialog = new ForcedLogoutDialog(guiMessage);
        }
        activity.showDialog(dialog);
    }

    @Override
    public void handleForcedChangePassword(BaseActivity activity, LoginContext loginContext, LoginException e) {
        // Only credential logins offer the change-or-reset flow; for any other login method
        // nothing is shown.
        if (LoginMethod.CREDENTIALS == loginContext.getLoginMethod()) {
            showChangeOrResetPassword(activity, loginContext, e);
        }
    }
}
