/*
 * Defines the application-wide contract that the Android Application object implements: several
 * login paths, logout variants, re-login and post-login setup, session-expiry checks, and access
 * to preferences, static data, keys, analytics, big state storage and background services. It
 * extends BackgroundContext and redeclares several of its members so that callers see the app's
 * own manager types. Components such as the push messaging service reach it by casting
 * getApplication(), so the login and session checks declared here decide whether they act at all.
 */
package com.mibetro.corrigonet;

import com.mibetro.common.core.BackgroundContext;
import com.mibetro.common.crypt.KeyManager;
import com.mibetro.common.persistence.CommonPersistenceHelper;
import com.mibetro.common.serialization.bigstate.BigStateStorage;
import com.mibetro.common.services.BaseAlarmBackgroundService;
import com.mibetro.common.settings.UserSettingsManager;
import com.mibetro.common.ui.asynctask.TaskProgressDisplay;
import com.mibetro.common.ui.lifecycle.LifeCycleActivitiesHelper;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.corrigonet.preferences.UserPrefManager;
import com.mibetro.corrigonet.push.FcmInstanceIdManager;
import com.mibetro.corrigonet.staticdata.StaticDataCache;
import com.mibetro.corrigonet.staticdata.StaticDataManager;
import com.mibetro.customerportal.network.LoginException;
import com.mibetro.customerportal.network.ServerException;
import com.mibetro.customerportal.network.UserData;
import com.mibetro.customerportal.ui.login.CompanyInfo;
import com.mibetro.customerportal.ui.login.LoginContext;

import mibetro.corrigonet.library.analytics.platform.Analytics;

import java.util.Locale;

public interface MibetroContext extends BackgroundContext {
    UserPrefManager getUserPrefManager();
    void logout();
    void logoutFromUI();
    void logout(boolean keepLastLoginContext);
    /** Устанавливает последнее время действия на UI */
    void setLastActiveUiTimestamp(long newTimestamp);
    boolean isGreetingRequired();
    void loginWithCredentials(LoginContext loginContext) throws LoginException;
    void loginWithSso(LoginContext loginContext) throws LoginException;
    void loginWithTempToken(String tempToken, LoginContext originalContext) throws LoginException;
    void reLogin() throws LoginException;
    void reLoginFromUi(LoginContext loginContext, long lastLoginDateTime) throws LoginException;
    void postLoginInit(UserData userData, TaskProgressDisplay progressDisplay, boolean sameSession);
    void clearApplicationStateOnError();
    CompanyInfo getIntelCompanyInfo() throws ServerException;
    StaticDataCache getStaticDataCache();
    /**
     * The push service checks this after isLoggedIn and ignores the message when it returns true,
     * so a logged-in user can still be blocked here.
     */
    boolean isEnhancedSecuritySessionTimeoutExpired();
    Locale getFormatLocale();
    LifeCycleActivitiesHelper getLifeCycleActivitiesHelper();
    void prolongEmulatedSession();
    boolean isEmulatedSessionExpired();

    KeyManager getKeyManager();
    /**
     * Receives refreshed push tokens from MibetroFirebaseMessagingService.onNewToken.
     */
    FcmInstanceIdManager getInstanceIdManager();

    BigStateStorage getBigStateStorage();

    Analytics getAnalytics();

    BaseAlarmBackgroundService getGpsService();
    BaseAlarmBackgroundService getAlertPollService();

    /**
     * Paired with updateLastLoginContext below: one reads the stored login context and the other
     * replaces it.
     */
    LoginContext getLastLoginContext();
    void updateLastLoginContext(LoginContext loginContext);

    boolean isSendLogAllowed();

    boolean isLoggingEnabled();

    /**
     * Redeclared from BackgroundContext so that callers holding a MibetroContext get the app's own
     * manager types.
     */
    @Override
    StaticDataManager getStaticData();

    @Override
    PrefManager getPrefManager();

    @Override
    UserSettingsManager getUserSettingsManager();

    @Override
    CommonPersistenceHelper getDBHelper();

    /**
     * When this returns false, the push service drops incoming messages before making any network
     * call.
     */
    @Override
    boolean isLoggedIn();

    void resetDatabase(boolean deleteBigStates);
}
