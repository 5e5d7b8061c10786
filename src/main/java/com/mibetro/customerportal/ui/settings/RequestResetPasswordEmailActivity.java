/*
 * Opens the reset-password email request screen in its unforced form. show starts it with a bare
 * intent, and isForced returns false.
 */
package com.mibetro.customerportal.ui.settings;

import android.content.Intent;

import com.mibetro.common.ui.core.BaseActivity;

public class RequestResetPasswordEmailActivity extends BaseRequestResetPasswordEmailActivity{

    public static void show(BaseActivity activity) {

        // Unlike the forced variant, no login context or user name is put into the intent.
        Intent intent = new Intent(activity, RequestResetPasswordEmailActivity.class);

        activity.startActivity(intent);
    }

    @Override
    public boolean isForced() {
        return false;
    }
}
