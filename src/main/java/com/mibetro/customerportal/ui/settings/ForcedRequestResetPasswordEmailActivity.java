/*
 * Opens the reset-password email request screen in its forced form. show passes the login context
 * and user name into the intent through the base class's fillIntent, and isForced returns true.
 */
package com.mibetro.customerportal.ui.settings;

import android.content.Intent;

import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.ui.login.LoginContext;

public class ForcedRequestResetPasswordEmailActivity extends BaseRequestResetPasswordEmailActivity{

    public static void show(BaseActivity activity, LoginContext loginContext, String userName) {

        Intent intent = new Intent(activity, ForcedRequestResetPasswordEmailActivity.class);

        // Puts the login context and user name into the intent before it is started, so the new
        // screen can read them.
        BaseRequestResetPasswordEmailActivity.fillIntent(intent, loginContext, userName);

        activity.startActivity(intent);
    }

    @Override
    public boolean isForced() {
        return true;
    }
}
