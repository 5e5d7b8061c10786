/*
 * Pre-login screen that, on its first resume, captures the last login context and login time, logs
 * the user out and runs a ReLoginTask with a NavigateToSafeScreen helper. A flag guarded by a
 * lock, and written to and read back from saved state, makes any later resume skip this sequence,
 * including one after the activity is recreated.
 */
package com.mibetro.common.ui.core;

import android.content.Intent;
import android.util.Log;

import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.customerportal.ui.asynctask.ReLoginHelper;
import com.mibetro.customerportal.ui.asynctask.ReLoginTask;
import com.mibetro.customerportal.ui.login.LoginContext;

public class ReLoginActivity extends BaseActivity {
    private static final String IS_RE_LOGIN_STARTED_STATE_KEY = "isReLoginStarted";
    private final Object _lock = new Object();
    private boolean _isReLoginStarted = false;

    public ReLoginActivity() {
        super(false);
    }

    public static void show(BaseActivity anotherActivity) {
        anotherActivity.startActivity(new Intent(anotherActivity, ReLoginActivity.class));
    }

    @Override
    public boolean isPreLoginActivity() {
        return true;
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        synchronized (_lock) {
            // A resume after the first, including one after recreation that restored a true flag,
            // returns here without starting a second re-login.
            if (_isReLoginStarted) {
                Log.d(TAG, "Skip duplicated re-login");
                return;
            }
            // The flag is set inside the lock before any work starts, so a repeated resume sees it
            // and stops.
            _isReLoginStarted = true;
            // Both values are read before logout(true), so the task receives the session data as
            // it stood before the logout.
            final LoginContext lastLoginContext = getContext().getLastLoginContext();
            final long lastLoginDateTime = getContext().getUserData().getLastLoginDateTime();
            getContext().logout(true);
            executeTask(new ReLoginTask(lastLoginContext, lastLoginDateTime,
                    new ReLoginHelper.NavigateToSafeScreen()));
        }
    }

    @Override
    public void restoreDataState(BundleReader savedInstanceState) {
        super.restoreDataState(savedInstanceState);
        synchronized (_lock) {
            _isReLoginStarted = savedInstanceState.getBoolean(IS_RE_LOGIN_STARTED_STATE_KEY);
        }
    }

    @Override
    public void saveDataState(BundleWriter outState) {
        super.saveDataState(outState);
        synchronized (_lock) {
            outState.putBoolean(IS_RE_LOGIN_STARTED_STATE_KEY, _isReLoginStarted);
        }
    }
}
