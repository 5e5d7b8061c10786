/*
 * Runs the login in the background and, on success, walks the user through a chain of parcelable
 * actions that settle the app's language and format locales before login is finished.
 * HandleLanguageLocaleIssues may show a dialog, then passes a language id to
 * HandleFormatLocaleIssues, which adds a format id and calls ApplyLanguageAndFormatLocaleChanges.
 * That last step either starts a task that logs out, may update the server's contact language or
 * reset the database, and then calls reLogin, or it runs FinishLoginAndNavigateAction, possibly
 * behind the legal agreement screen. Every action carries the same BaseLoginHelper and writes its
 * fields to a parcel so dialogs and screens can hold and restore it.
 */
package com.mibetro.customerportal.ui.asynctask;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.OkDialog;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.locale.OverrideLocaleHelper;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.corrigonet.push.FcmInstanceIdManager;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.locale.MibetroLocaleRegistry;
import com.mibetro.customerportal.network.LoginException;
import com.mibetro.customerportal.network.LoginLocaleData;
import com.mibetro.customerportal.network.ServerException;
import com.mibetro.customerportal.network.UserData;
import com.mibetro.customerportal.network.messages.UpdateContactLanguageMessage;
import com.mibetro.customerportal.ui.legalagreement.LegalAgreementActivity;
import com.mibetro.customerportal.ui.login.CompanyInfo;
import com.mibetro.customerportal.ui.login.LoginContext;
import com.mibetro.customerportal.ui.login.LoginMethod;
import com.mibetro.customerportal.ui.settings.ForcedChangePasswordActivity;
import com.mibetro.customerportal.ui.settings.ForcedRequestResetPasswordEmailActivity;

import java.util.List;

/**
 * Subtypes only decide how a forced password change is presented; the exception entry point, the
 * result handling and the background job are final.
 */
public abstract class BaseLoginTask
    extends MibetroAsyncTask<BaseActivity, Void> {

    /**
     * Supplies the login context and the login call, and is passed unchanged to every follow-up
     * action and dialog in the locale chain.
     */
    private final BaseLoginHelper _loginHelper;

    public BaseLoginTask(AsyncTaskKind asyncTaskKind,
                         BaseLoginHelper loginHelper) {
        super(asyncTaskKind);
        _loginHelper = loginHelper;
    }

    /**
     * Returns null on ServerException so a failed company lookup never blocks login; a null result
     * later makes the intel-company flag false.
     */
    private CompanyInfo getIntelCompanyInfoIgnoringErrors() {
        try {
            return getContext().getIntelCompanyInfo();
        } catch (ServerException e) {
            return null;
        }
    }

    @Override
    public final void handleException(Exception ex, BaseActivity activity) {
        Log.e(TAG, "Exception during login. Mark client as not logged in.", ex);

        activity.getContext().logout(true);

        handleExceptionImpl(activity, _loginHelper.getLoginContext(), ex);
    }

    /**
     * A LoginException that requires a password change goes to the abstract hook, any other
     * LoginException shows its error message, and every other exception falls back to the
     * inherited default handling.
     */
    public void handleExceptionImpl(BaseActivity activity, LoginContext loginContext, Exception ex) {
        if (ex instanceof LoginException) {
            LoginException loginException = (LoginException)ex;
            if (loginException.isPasswordChangeRequired()) {
                handleForcedChangePassword(activity, loginContext, loginException);
            } else {
                activity.error(loginException.getErrorMessage());
            }
        } else {
            super.handleException(ex, activity);
        }
    }

    public abstract void handleForcedChangePassword(BaseActivity activity,
                                                    LoginContext loginContext,
                                                    LoginException loginException);

    @Override
    public final void handleResult(Void param, BaseActivity activity) {
        new HandleLanguageLocaleIssues(_loginHelper, activity.getContext().getUserData().getLoginLocaleData()).
            onAction(activity);
    }

    @Override
    public final Void makeBackgroundJob() throws LoginException {
        // The company lookup happens before the login call, and its errors are swallowed by the
        // helper.
        CompanyInfo companyInfo = getIntelCompanyInfoIgnoringErrors();

        LoginContext loginContext = _loginHelper.getLoginContext();
        _loginHelper.login(getContext(), loginContext);

        // After a successful login, the push token is sent to the server and the login context is
        // stored as the last one used.
        FcmInstanceIdManager.sendUpdatePushTokenMessage(getContext());

        getContext().updateLastLoginContext(loginContext);

        boolean sso = (LoginMethod.SSO == loginContext.getLoginMethod());
        // SSO logins store the current local time; any other login method stores 0, overwriting an
        // earlier SSO timestamp.
        long lastLoginTime = sso ? CurrentTimeProvider.currentLocalTime(): 0L;
        getContext().getPrefManager().setLastSsoLoginTime(lastLoginTime);

        UserData userData = getContext().getHttpClient().getUserData();
        // The flag is computed here only when ServerVersionHelper reports that the server does not
        // supply it at login. For example, companyId 42 with databaseId 42 gives true, and a null
        // companyInfo gives false. The updated user data is then stored back on the HTTP client.
        if (!ServerVersionHelper.isIntelCompanyOnLoginSupported(userData)) {

            userData.setIntelCompany(
                    companyInfo != null && companyInfo.getCompanyId() == userData.getDatabaseId());

            getContext().getHttpClient().setUserData(userData);
        }
        return null;
    }

    /**
     * Email-only mode opens the reset-email screen with the address carried by the exception; any
     * other mode opens the change-password screen with the password policy from the exception.
     */
    public final void showChangeOrResetPassword(BaseActivity activity,
                                                LoginContext loginContext,
                                                LoginException exLogin) {
        if (exLogin.getChangePasswordMode().isEmailOnlyMode()) {
            ForcedRequestResetPasswordEmailActivity.show(activity, loginContext, exLogin.getResetPasswordEmail());
        } else {
            ForcedChangePasswordActivity.show(activity, loginContext, exLogin.getPwdPolicy());
        }
    }


    /**
     * Last step of the locale chain. It writes any changed app locale preferences and then either
     * re-logins through a background task or finishes login and navigation.
     */
    public static class ApplyLanguageAndFormatLocaleChanges extends SimpleActivityAction<BaseActivity> {

        private final BaseLoginHelper _loginHelper;
        private final LoginLocaleData _loginLocaleData;
        /**
         * Both new ids use 0 for "leave unchanged", as decided by isLocaleIdChanged.
         */
        private final int _newLanguageLocaleId;
        private final int _newFormatLocaleId;

        /**
         * Reads in the same order writeToParcel writes (helper, locale data, language id, format
         * id).
         */
        private ApplyLanguageAndFormatLocaleChanges(ParcelReader in) {
            super(in);

            _loginHelper = in.readMibetroParcelable();
            _loginLocaleData = (LoginLocaleData)in.readSerializable();
            _newLanguageLocaleId = in.readInt();
            _newFormatLocaleId = in.readInt();
        }

        public ApplyLanguageAndFormatLocaleChanges(BaseLoginHelper loginHelper,
                                                   LoginLocaleData loginLocaleData,
                                                   int newLanguageLocaleId,
                                                   int newFormatLocaleId) {
            _loginHelper = loginHelper;
            _loginLocaleData = loginLocaleData;
            _newLanguageLocaleId = newLanguageLocaleId;
            _newFormatLocaleId = newFormatLocaleId;
        }

        // A new locale id of 0 means "no change requested"
        private static boolean isLocaleIdChanged(int currentLocaleId, int newLocaleId) {
            return (newLocaleId != 0) &&
                   (currentLocaleId != newLocaleId);
        }

        @Override
        public void onAction(BaseActivity activity) {
            PrefManager prefManager = activity.getContext().getPrefManager();

            int currentLanguageLocaleId = prefManager.getLanguageLocaleId();
            int currentFormatLocaleId = prefManager.getFormatLocaleId();
            int currentUserLanguageLocaleId = _loginLocaleData.getUserLanguageLocaleId();

            boolean languageLocaleIdChanged = isLocaleIdChanged(currentLanguageLocaleId, _newLanguageLocaleId);
            boolean formatLocaleIdChanged = isLocaleIdChanged(currentFormatLocaleId, _newFormatLocaleId);
            // Compares against the server's user language rather than the app preference. When
            // true, the new language is sent to the server as the contact language.
            boolean userLanguageLocaleIdChanged = isLocaleIdChanged(currentUserLanguageLocaleId, _newLanguageLocaleId);

            if (languageLocaleIdChanged) {
                prefManager.setLanguageLocaleId(_newLanguageLocaleId);

                OverrideLocaleHelper.overrideLocale(activity);
            }

            if (formatLocaleIdChanged) {
                prefManager.setFormatLocaleId(_newFormatLocaleId);
            }

            if (userLanguageLocaleIdChanged ||
                languageLocaleIdChanged ||
                formatLocaleIdChanged) {
                // The task is a SAVE only when the server is updated; a purely local change runs
                // as a LOAD.
                AsyncTaskKind asyncTaskKind = userLanguageLocaleIdChanged ? AsyncTaskKind.SAVE : AsyncTaskKind.LOAD;
                activity.executeTask(new SimpleAsyncTask(asyncTaskKind) {

                    @Override
                    public void makeBackgroundJobImpl() {
                        if (userLanguageLocaleIdChanged) {
                            UpdateContactLanguageMessage updateContactLanguageMessage =
                                    new UpdateContactLanguageMessage(_newLanguageLocaleId);
                            getContext().getHttpClient().sendMessage(updateContactLanguageMessage);
                        }

                        // Logout always happens before re-login. The database is reset only when
                        // an app-side locale preference changed, so an update to the server's
                        // language alone keeps local data.
                        getContext().logout(true);

                        if (languageLocaleIdChanged || formatLocaleIdChanged) {
                            getContext().resetDatabase(false);
                        }
                    }

                    @Override
                    public void handleResult(BaseActivity activity) {
                        // In BaseLoginHelper, reLogin sets the flag that
                        // HandleLanguageLocaleIssues checks. On the next pass, matching app and
                        // user languages then proceed without a dialog even when the app language
                        // is not in use.
                        _loginHelper.reLogin(activity, _loginHelper);
                    }


                    @Override
                    public void handleException(Exception ex, BaseActivity activity) {
                        super.handleException(ex, activity);

                        // Runs after the default handling, so a failed locale update still leaves
                        // the client logged out.
                        getContext().logout();
                    }
                });
            } else {
                // With nothing to change, login finishes. When the legal agreement still needs
                // accepting, the action is handed to that screen to run later instead of being run
                // now.
                FinishLoginAndNavigateAction finishLoginAndNavigateAction =
                        new FinishLoginAndNavigateAction(_loginHelper);
                if (prefManager.isLegalAgreementAcceptanceRequired()) {
                    LegalAgreementActivity.show(activity, finishLoginAndNavigateAction);
                } else {
                    finishLoginAndNavigateAction.onAction(activity);
                }
            }

        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            // The superclass state is written first, then the fields in the order the reading
            // constructor expects.
            super.writeToParcel(out);

            out.writeMibetroParcelable(_loginHelper);
            out.writeSerializable(_loginLocaleData);
            out.writeInt(_newLanguageLocaleId);
            out.writeInt(_newFormatLocaleId);
        }

    }


    /**
     * Parcelable wrapper around finishLoginAndNavigate, so it can be handed to another screen and
     * run there.
     */
    public static class FinishLoginAndNavigateAction extends SimpleActivityAction<BaseActivity> {

        private final BaseLoginHelper loginHelper;

        private FinishLoginAndNavigateAction(ParcelReader in) {
            super(in);

            this.loginHelper = in.readMibetroParcelable();
        }

        public FinishLoginAndNavigateAction(BaseLoginHelper loginHelper) {
            this.loginHelper = loginHelper;
        }

        @Override
        public void onAction(BaseActivity activity) {
            loginHelper.finishLoginAndNavigate(activity);
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);

            out.writeMibetroParcelable(loginHelper);
        }

    }


    /**
     * Picks the format locale and forwards both ids to ApplyLanguageAndFormatLocaleChanges. The
     * language id it carries may be 0, meaning no language change.
     */
    public static class HandleFormatLocaleIssues extends SimpleActivityAction<BaseActivity> {

        private final BaseLoginHelper _loginHelper;
        private final LoginLocaleData _loginLocaleData;
        private final int _newLanguageLocaleId;

        public HandleFormatLocaleIssues(ParcelReader in) {
            super(in);

            _loginHelper = in.readMibetroParcelable();
            _loginLocaleData = (LoginLocaleData)in.readSerializable();
            _newLanguageLocaleId = in.readInt();
        }

        public HandleFormatLocaleIssues(BaseLoginHelper loginHelper,
                                        LoginLocaleData loginLocaleData,
                                        int newLanguageLocaleId) {
            _loginHelper = loginHelper;
            _loginLocaleData = loginLocaleData;
            _newLanguageLocaleId = newLanguageLocaleId;
        }

        @Override
        public void onAction(BaseActivity activity) {
            MibetroLocaleRegistry localeRegistry = MibetroLocaleRegistry.getInstance();

            // Preference order is theme format, then instance format, then the fixed fallback. For
            // example, an unsupported theme format with a supported instance format yields the
            // instance id.
            int userFormatLocaleId = _loginLocaleData.getThemeFormatLocaleId();
            int instanceFormatLocaleId = _loginLocaleData.getInstanceFormatLocaleId();

            boolean userFormatLocaleSupported = localeRegistry.isFormatLocaleSupported(userFormatLocaleId);
            boolean instanceFormatLocaleSupported = localeRegistry.isFormatLocaleSupported(instanceFormatLocaleId);

            // Fall back to 1033 (en-US) when neither format locale is supported
            int newFormatLocaleId = 1033;
            if (userFormatLocaleSupported) {
                newFormatLocaleId = userFormatLocaleId;
            } else if (instanceFormatLocaleSupported) {
                newFormatLocaleId = instanceFormatLocaleId;
            }

            // Runs the next step at once instead of showing anything, so format choice never needs
            // user input.
            new ApplyLanguageAndFormatLocaleChanges(_loginHelper,
                                                    _loginLocaleData,
                                                    _newLanguageLocaleId,
                                                    newFormatLocaleId).onAction(activity);
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);

            out.writeMibetroParcelable(_loginHelper);
            out.writeSerializable(_loginLocaleData);
            out.writeInt(_newLanguageLocaleId);
        }

    }


    /**
     * Decides which language the app should use after login and explains that choice in a dialog,
     * or offers a choice between two languages. The chosen language id is handed on to
     * HandleFormatLocaleIssues.
     */
    public static class HandleLanguageLocaleIssues extends SimpleActivityAction<BaseActivity> {

        private final BaseLoginHelper _loginHelper;
        private final LoginLocaleData _loginLocaleData;

        public HandleLanguageLocaleIssues(ParcelReader in) {
            super(in);

            _loginHelper = in.readMibetroParcelable();
            _loginLocaleData = (LoginLocaleData)in.readSerializable();
        }

        public HandleLanguageLocaleIssues(BaseLoginHelper loginHelper,
                                          LoginLocaleData loginLocaleData) {
            _loginHelper = loginHelper;
            _loginLocaleData = loginLocaleData;
        }

        @Override
        public void onAction(BaseActivity activity) {
            PrefManager prefManager = activity.getContext().getPrefManager();
            MibetroLocaleRegistry localeRegistry = MibetroLocaleRegistry.getInstance();

            // Compares the app's current language preference with the user language the server
            // reports; the theme, instance and server-default ids are fallbacks.
            int currentLocaleId = prefManager.getLanguageLocaleId();
            int newLocaleId = _loginLocaleData.getUserLanguageLocaleId();
            int userLocaleId = _loginLocaleData.getThemeLanguageLocaleId();
            int instanceLocaleId = _loginLocaleData.getInstanceLanguageLocaleId();
            int serverDefaultLocaleId = _loginLocaleData.getServerDefaultLanguageLocaleId();

            // Display names for the dialog texts, each built from the server-provided name
            // together with its id.
            String currentLocaleName = localeRegistry.getLanguageLocaleNameOrTag(_loginLocaleData.getAppLanguageLocaleName(),
                                                                                 currentLocaleId);
            String newLocaleName = localeRegistry.getLanguageLocaleNameOrTag(_loginLocaleData.getUserLanguageLocaleName(),
                                                                             newLocaleId);
            String userLocaleName = localeRegistry.getLanguageLocaleNameOrTag(_loginLocaleData.getThemeLanguageLocaleName(),
                                                                             userLocaleId);
            String instanceLocaleName = localeRegistry.getLanguageLocaleNameOrTag(_loginLocaleData.getInstanceLanguageLocaleName(),
                                                                                  instanceLocaleId);
            String serverDefaultLocaleName = localeRegistry.getLanguageLocaleNameOrTag(_loginLocaleData.getServerDefaultLanguageLocaleName(),
                                                                                       serverDefaultLocaleId);

            // The three support checks apply, in order, to the server's user language, the theme
            // language and the instance language; the server default is used without a check.
            boolean userLocaleSupported = localeRegistry.isLanguageLocaleSupported(newLocaleId);
            boolean instanceLanguageLocaleSupported = localeRegistry.isLanguageLocaleSupported(userLocaleId);
            boolean defaultLocaleSupported = localeRegistry.isLanguageLocaleSupported(instanceLocaleId);

            PersistentAlertDialog alertDialog;

            // Equal ids need no language change, so 0 is passed on. A dialog is shown only when
            // the app language is not in use and this is not a re-login.
            if (currentLocaleId == newLocaleId) {
                if (_loginLocaleData.isAppLanguageLocaleInUse() || _loginHelper.isReLogin()) {
                    new HandleFormatLocaleIssues(_loginHelper,
                                                 _loginLocaleData,
                                                 0).onAction(activity);

                    return;
                } else {
                    alertDialog = new OkDialog<BaseActivity>(LS.fromResId(R.string.Login_DlgMsg_CurrentLanguageNotInUse,
                                                                          currentLocaleName,
                                                                          newLocaleName,
                                                                          serverDefaultLocaleName),
                                                             new HandleFormatLocaleIssues(_loginHelper,
                                                                                          _loginLocaleData,
                                                                                          0));
                }
            } else {
                // With the app language in use and a supported user language, the user chooses
                // between the two. An unsupported user language keeps the app language.
                if (_loginLocaleData.isAppLanguageLocaleInUse()) {
                    if (userLocaleSupported) {
                        alertDialog = new SelectLanguageLocaleDialog(_loginHelper,
                                                                     _loginLocaleData,
                                                                     currentLocaleId,
                                                                     newLocaleId,
                                                                     currentLocaleName,
                                                                     newLocaleName);
                    } else {
                        // Passing currentLocaleId leaves the app preference unchanged but differs
                        // from the server's user language. With current 5 and user 7, only
                        // userLanguageLocaleIdChanged is true, so the server is updated to 5 and
                        // the database is kept.
                        alertDialog = new OkDialog<BaseActivity>(LS.fromResId(R.string.Login_DlgMsg_AppLanguageWillBeUsed_2,
                                                                              newLocaleName,
                                                                              currentLocaleName),
                                                                 new HandleFormatLocaleIssues(_loginHelper,
                                                                                              _loginLocaleData,
                                                                                              currentLocaleId));
                    }
                } else if (userLocaleSupported) {
                    alertDialog = new OkDialog<BaseActivity>(LS.fromResId(R.string.Login_DlgMsg_DefaultLanguageWillBeUsed_2,
                                                                          currentLocaleName,
                                                                          newLocaleName),
                                                             new HandleFormatLocaleIssues(_loginHelper,
                                                                                          _loginLocaleData,
                                                                                          newLocaleId));
                } else if (instanceLanguageLocaleSupported) {
                    alertDialog = new OkDialog<BaseActivity>(LS.fromResId(R.string.Login_DlgMsg_ThemeLanguageWillBeUsed_2,
                                                                          newLocaleName,
                                                                          userLocaleName),
                                                             new HandleFormatLocaleIssues(_loginHelper,
                                                                                          _loginLocaleData,
                                                                                          userLocaleId));
                } else if (defaultLocaleSupported) {
                    alertDialog = new OkDialog<BaseActivity>(LS.fromResId(R.string.Login_DlgMsg_DefaultLanguageWillBeUsed_2,
                                                                          currentLocaleName,
                                                                          instanceLocaleName),
                                                             new HandleFormatLocaleIssues(_loginHelper,
                                                                                          _loginLocaleData,
                                                                                          instanceLocaleId));
                } else {
                    alertDialog = new OkDialog<BaseActivity>(LS.fromResId(R.string.Login_DlgMsg_DefaultLanguageWillBeUsed_2,
                                                                          currentLocaleName,
                                                                          serverDefaultLocaleName),
                                                             new HandleFormatLocaleIssues(_loginHelper,
                                                                                          _loginLocaleData,
                                                                                          serverDefaultLocaleId));
                }
            }

            // Every branch that reaches this point has assigned a dialog; only the
            // matching-language fast path returns earlier.
            activity.showDialog(alertDialog);
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);

            out.writeMibetroParcelable(_loginHelper);
            out.writeSerializable(_loginLocaleData);
        }

    }


    /**
     * Asks the user to keep the server's user language or the app's language. Each button
     * continues the chain with its id.
     */
    public static class SelectLanguageLocaleDialog extends PersistentAlertDialog<BaseActivity> {

        private final BaseLoginHelper _loginHelper;
        private final LoginLocaleData _loginLocaleData;
        private final int _appLanguageLocaleId;
        private final int _userLanguageLocaleId;
        private final String _appLanguageLocaleName;
        private final String _userLanguageLocaleName;

        /**
         * Reads in the same order writeToParcel writes (helper, locale data, both ids, both
         * names), so the dialog can be restored with its buttons intact.
         */
        public SelectLanguageLocaleDialog(ParcelReader in) {
            super(in);

            _loginHelper = in.readMibetroParcelable();
            _loginLocaleData = (LoginLocaleData)in.readSerializable();
            _appLanguageLocaleId = in.readInt();
            _userLanguageLocaleId = in.readInt();
            _appLanguageLocaleName = in.readString();
            _userLanguageLocaleName = in.readString();
        }

        public SelectLanguageLocaleDialog(BaseLoginHelper loginHelper,
                                          LoginLocaleData loginLocaleData,
                                          int appLanguageLocaleId,
                                          int userLanguageLocaleId,
                                          String appLanguageLocaleName,
                                          String userLanguageLocaleName) {
            super(LS.fromResId(R.string.Login_DlgMsg_DefaultOrAppLanguageSelection_2,
                               userLanguageLocaleName,
                               appLanguageLocaleName));

            _loginHelper = loginHelper;
            _loginLocaleData = loginLocaleData;
            _appLanguageLocaleId = appLanguageLocaleId;
            _userLanguageLocaleId = userLanguageLocaleId;
            _appLanguageLocaleName = appLanguageLocaleName;
            _userLanguageLocaleName = userLanguageLocaleName;
        }

        private HandleFormatLocaleIssues createHandleFormatLocaleIssues(int newLanguageLocaleId) {
            return new HandleFormatLocaleIssues(_loginHelper,
                                                _loginLocaleData,
                                                newLanguageLocaleId);
        }

        @Override
        public void createDialogButtons(List<DialogButton<? super BaseActivity>> buttons) {
            // Choosing the user language changes the app preference, which leads to a database
            // reset and re-login. Choosing the app language only updates the server's contact
            // language before re-login.
            buttons.add(new DialogButton<BaseActivity>(LS.fromResId(R.string.Login_DlgBtn_DefaultOrAppLanguageSelection_UseDefaultLanguage_1,
                                                      _userLanguageLocaleName),
                                                       new DialogButton.OnDialogButtonClickListener<BaseActivity>() {
                                                           @Override
                                                           public void onClick(BaseActivity activity) {
                                                               createHandleFormatLocaleIssues(_userLanguageLocaleId).onAction(activity);
                                                           }
                                                       }));
            buttons.add(new DialogButton<BaseActivity>(LS.fromResId(R.string.Login_DlgBtn_DefaultOrAppLanguageSelection_UseAppLanguage_1,
                                                      _appLanguageLocaleName),
                                                       new DialogButton.OnDialogButtonClickListener<BaseActivity>() {
                                                           @Override
                                                           public void onClick(BaseActivity activity) {
                                                               createHandleFormatLocaleIssues(_appLanguageLocaleId).onAction(activity);
                                                           }
                                                       }));
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);

            out.writeMibetroParcelable(_loginHelper);
            out.writeSerializable(_loginLocaleData);
            out.writeInt(_appLanguageLocaleId);
            out.writeInt(_userLanguageLocaleId);
            out.writeString(_appLanguageLocaleName);
            out.writeString(_userLanguageLocaleName);
        }

    }

}
