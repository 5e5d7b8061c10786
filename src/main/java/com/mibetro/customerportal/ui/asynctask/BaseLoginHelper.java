/*
 * Holds the state a login flow carries between screens: the login context, a re-login flag and the
 * navigation to run afterwards. It writes that state through ParcelWriter, so it can travel inside
 * parcelable actions and dialogs. Subtypes supply login. finishLoginAndNavigate runs the
 * post-login initialization in a background task and then applies the stored navigation, logging
 * the client out if that initialization throws. NavigateToHome is a root navigation that opens the
 * home screen with whichever start action applies.
 */
package com.mibetro.customerportal.ui.asynctask;

import com.mibetro.common.Log;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.BaseRootTargetNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.network.LoginException;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.login.LoginContext;
import com.mibetro.customerportal.ui.login.PostLoginNavHelper;

public abstract class BaseLoginHelper implements MibetroParcelable {

    /**
     * Uses the runtime class name, so log lines carry the concrete subtype's name rather than
     * BaseLoginHelper.
     */
    private final String TAG = getClass().getSimpleName();

    private final LoginContext _loginContext;
    private final CompoundNavigation _afterLoginNavigation;
    /**
     * Starts false and is set only by reLogin. Because it is parcelled, the flag survives when the
     * helper is carried inside a serialized action or dialog.
     */
    private boolean _isReLogin;

    public BaseLoginHelper(LoginContext loginContext,
                           CompoundNavigation afterLoginNavigation) {
        _loginContext = loginContext;
        _afterLoginNavigation = afterLoginNavigation;
        _isReLogin = false;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (context, flag, navigation).
     * Changing one side without the other would misread the parcel.
     */
    public BaseLoginHelper(ParcelReader reader) {
        _loginContext = reader.readMibetroParcelable();
        _isReLogin = reader.readBool();
        _afterLoginNavigation = reader.readMibetroParcelable();
    }

    public LoginContext getLoginContext() {
        return _loginContext;
    }

    public boolean isReLogin() {  return _isReLogin; }

    /**
     * Runs postLoginInit on the activity's context off the UI thread, passing the task itself. The
     * navigation given at construction is applied only when that job returns without throwing.
     */
    public void finishLoginAndNavigate(final BaseActivity activity) {
        activity.executeTask(new MibetroAsyncTask<BaseActivity, Void>(AsyncTaskKind.LOAD) {

            @Override
            public void handleException(Exception ex, BaseActivity contextActivity) {
                Log.e(TAG, "Exception during post login init. Mark client as not logged in.", ex);

                // Logging out before the default exception handling keeps a half-initialized
                // session from staying marked as logged in.
                contextActivity.getContext().logout(true);
                super.handleException(ex, contextActivity);
            }

            @Override
            public void handleResult(Void param, BaseActivity contextActivity) {
                contextActivity.applyCompoundNavigation(_afterLoginNavigation);
            }

            @Override
            public Void makeBackgroundJob() {
                MibetroContext mibetroContext = activity.getContext();

                mibetroContext.postLoginInit(mibetroContext.getUserData(), this, false);

                return null;
            }
        });
    }

    public abstract void login(MibetroContext mibetroContext, LoginContext loginContext) throws LoginException;

    /**
     * The base implementation only records that a re-login is under way; it does not use the
     * activity or helper arguments.
     */
    public void reLogin(BaseActivity activity, BaseLoginHelper loginHelper) {
        _isReLogin = true;
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        out.writeMibetroParcelable(_loginContext);
        out.writeBool(_isReLogin);
        out.writeMibetroParcelable(_afterLoginNavigation);
    }

    public static class NavigateToHome extends BaseRootTargetNavigation {

        public NavigateToHome() {
        }

        public NavigateToHome(ParcelReader reader) {
            super(reader);
        }

        /**
         * Picks the start action for home. A pending action from PostLoginNavHelper wins; without
         * one, the greeting action is used when the context requires a greeting; otherwise plain
         * home opens. Forward navigation is reported as done in every case.
         */
        @Override
        public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity activity) {
            ParcelableDelegatedUIAction action = PostLoginNavHelper.getAction(activity.getContext());
            if (action != null) {
                activity.getContext().getLifeCycleActivitiesHelper().navigateToHome(activity, action);
            } else {
                if (activity.getContext().isGreetingRequired()) {
                    activity.getContext().getLifeCycleActivitiesHelper().navigateToHome(activity,
                            new DashboardActivity.ShowGreetingAction());
                } else {
                    activity.getContext().getLifeCycleActivitiesHelper().
                            navigateToHome(activity);
                }
            }
            return CompoundNavigation.NavigationKind.ForwardNavigationDone;
        }

    }

}
