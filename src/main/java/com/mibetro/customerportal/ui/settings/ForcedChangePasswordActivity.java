/*
 * Forced change-password screen: isForced is true, and show puts both the login context and the
 * password policy into the intent, because the forced flow requires the login context.
 */
package com.mibetro.customerportal.ui.settings;

import android.content.Intent;

import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.network.PasswordPolicy;
import com.mibetro.customerportal.ui.login.LoginContext;

/**
 * @noinspection UnusedDeclaration
 */
public class ForcedChangePasswordActivity extends BaseChangePasswordActivity {

    @Override
    public boolean isForced() {
        return true;
    }

    public static void show(BaseActivity activity, LoginContext loginContext,
                            PasswordPolicy passwordPolicy) {
        Intent intent = new Intent(activity, ForcedChangePasswordActivity.class);
        fillIntent(intent, loginContext, passwordPolicy);
        activity.startActivity(intent);
    }

}
