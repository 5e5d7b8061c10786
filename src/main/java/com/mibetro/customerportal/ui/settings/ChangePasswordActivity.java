/*
 * Non-forced change-password screen: isForced is false, and show starts it with only the password
 * policy in the intent.
 */
package com.mibetro.customerportal.ui.settings;

import android.content.Intent;

import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.network.PasswordPolicy;

/**
 * @noinspection UnusedDeclaration
 */
public class ChangePasswordActivity extends BaseChangePasswordActivity {

    @Override
    public boolean isForced() {
        return false;
    }

    public static void show(BaseActivity activity, PasswordPolicy passwordPolicy) {
        Intent intent = new Intent(activity, ChangePasswordActivity.class);
        fillIntent(intent, passwordPolicy);
        activity.startActivity(intent);
    }
}
