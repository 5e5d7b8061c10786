/*
 * Background LOAD task for single sign-on login that adds SSO-specific error handling. Two
 * LoginException cases get their own dialogs, and every other exception falls through to the base
 * handling. OpenUrlAction is the parcelable action behind the self-registration dialog's OK
 * button, so its URL is written and read together with the action.
 */
package com.mibetro.customerportal.ui.asynctask;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.dialogs.OkCancelDialog;
import com.mibetro.common.ui.helpers.ActionViewHelper;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.LoginException;
import com.mibetro.customerportal.ui.login.LoginContext;

public class LoginWithSsoTask extends BaseLoginTask {

    public LoginWithSsoTask(BaseLoginHelper helper) {
        super(AsyncTaskKind.LOAD, helper);
    }

    public LoginWithSsoTask(LoginContext loginContext) {
        super(AsyncTaskKind.LOAD, new LoginWithSsoHelper(loginContext));
    }

    @Override
    public void handleExceptionImpl(BaseActivity activity, LoginContext loginContext, Exception e) {
        if (e instanceof LoginException) {
            LoginException loginException = (LoginException) e;

            // The SSO account is unknown, so the dialog offers an OK button relabelled to create
            // an account, which opens the SSO root URL from the LoginContext in the browser.
            if (loginException.isSsoGoToSelfRegistration()) {
                final String ssoRootUrl = loginContext.getSsoRootUrl();

                OkCancelDialog dialog = new OkCancelDialog(R.string.Login_DlgTitle_LoginFailed, R.string.Login_DlgMsg_SelfRegistration,
                        new OpenUrlAction(ssoRootUrl));
                dialog.setOkName(R.string.Login_Btn_CreateAccount);
                activity.showDialog(dialog);
                return;
            } else if (loginException.isSsoLoginFailedUserNotFound()) {
                LS msg = loginException.getErrorMessage();
                LS title = LS.fromResId(R.string.Login_DlgTitle_LoginFailed);
                activity.alert(title, msg.isEmpty(activity) ? LS.fromResId(R.string.Login_DlgMsg_NoAccountInSystem) : msg);
                return;
            }
        }

        // Any other exception, including other LoginException cases, goes to the base class's
        // general handling.
        super.handleException(e, activity);

    }

    @Override
    public void handleForcedChangePassword(BaseActivity activity, LoginContext loginContext, LoginException e) {
        activity.error(e.getErrorMessage());
    }


    public static final class OpenUrlAction extends SimpleActivityAction<BaseActivity> {

        private final String _url;

        /**
         * Reads the URL after the base state, mirroring the order in writeToParcel; the two must
         * stay in step.
         */
        private OpenUrlAction(ParcelReader reader) {
            super(reader);
            _url = reader.readString();
        }

        public OpenUrlAction(String url) {
            _url = url;
        }

        @Override
        public void onAction(BaseActivity activity) {
            ActionViewHelper.showUrlInBrowser(activity, _url);
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeString(_url);
        }
    }

}
