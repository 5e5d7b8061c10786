/*
 * Acts as the process-wide Android application object and as the shared context that the rest of
 * the app asks for managers, the HTTP client, databases, formatting and session state. onCreate
 * does only native, logging and Firebase setup, while the heavy setup runs lazily in initContext,
 * which any getter that calls ensureInitialized triggers under one lock. A login runs through the
 * HttpClient login methods and then postLoginInit, which builds the per-session managers, syncs
 * server data, saves the application state and starts background services. A later process start
 * restores that saved state in initContext, and logout reverses the sequence. UI activity tracking
 * feeds isUIStateActive and two package-scoped broadcasts.
 */
package com.mibetro.corrigonet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.webkit.CookieManager;

import com.bumptech.glide.Glide;
import com.mibetro.common.MibetroExceptionHandler;
import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.ErrorReporter;
import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.core.ContextInit;
import com.mibetro.common.crypt.KeyManager;
import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.localization.LS;
import com.mibetro.common.persistence.CommonPersistenceHelper;
import com.mibetro.common.serialization.bigstate.BigStateDbLifecycleHelper;
import com.mibetro.common.serialization.bigstate.BigStateStorage;
import com.mibetro.common.serialization.bigstate.DbBigStateStorage;
import com.mibetro.common.services.BackgroundService;
import com.mibetro.common.services.BaseAlarmBackgroundService;
import com.mibetro.common.services.WakefulIntentService;
import com.mibetro.common.settings.SharedPreferencesHelper;
import com.mibetro.common.settings.UserSettingsManager;
import com.mibetro.common.ui.asynctask.AsyncTasksQueue;
import com.mibetro.common.ui.asynctask.BackgroundTasksQueue;
import com.mibetro.common.ui.asynctask.TaskProgressDisplay;
import com.mibetro.common.ui.lifecycle.LifeCycleActivitiesHelper;
import com.mibetro.common.utils.concurrent.JoinedWaitable;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.jcservice.ApplicationState;
import com.mibetro.corrigonet.jcservice.ApplicationStateManager;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.locale.Formatter;
import com.mibetro.corrigonet.locale.FormatterFactory;
import com.mibetro.corrigonet.locale.OverrideLocaleHelper;
import com.mibetro.corrigonet.persistence.MainDbLifecycleHelper;
import com.mibetro.corrigonet.preferences.AutoLoginPrefsHelper;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.corrigonet.preferences.UserPrefManager;
import com.mibetro.corrigonet.push.FcmInstanceIdManager;
import com.mibetro.corrigonet.staticdata.CompanySettings;
import com.mibetro.corrigonet.staticdata.StaticDataCache;
import com.mibetro.corrigonet.staticdata.StaticDataManager;
import com.mibetro.corrigonet.staticdata.StaticDataTypes;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.CleanupHelper;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.locale.MibetroLocaleRegistry;
import com.mibetro.customerportal.network.HttpClient;
import com.mibetro.customerportal.network.LoginException;
import com.mibetro.customerportal.network.ServerException;
import com.mibetro.customerportal.network.UserData;
import com.mibetro.customerportal.network.messages.BaseCompanyLookupMessage;
import com.mibetro.customerportal.network.messages.IntelCompanyLookupMessage;
import com.mibetro.customerportal.network.messages.JsonMessage;
import com.mibetro.customerportal.notifications.WoNotificationsManager;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.HomeActivity;
import com.mibetro.customerportal.ui.WelcomeActivity;
import com.mibetro.customerportal.ui.createwo.LastWorkZoneManager;
import com.mibetro.customerportal.ui.locations.WorkZoneListMessage;
import com.mibetro.customerportal.ui.login.CompanyInfo;
import com.mibetro.customerportal.ui.login.LoginContext;
import com.mibetro.customerportal.ui.login.LoginStep1Activity;
import com.mibetro.customerportal.ui.notifications.NotificationsListMessage;
import com.mibetro.customerportal.workzone.WorkZoneSettingsManager;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import mibetro.corrigonet.library.analytics.platform.Analytics;
import mibetro.corrigonet.library.analytics.platform.AnalyticsImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import lombok.SneakyThrows;
import net.sqlcipher.database.SQLiteDatabase;

public class MibetroApplication extends Application implements MibetroContext, ContextInit {
    private static final String TAG = "MibetroApplication";

    /**
     * Created in onCreate, not in initContext, so getKeyManager works without triggering lazy
     * initialization.
     */
    private KeyManager _keyManager;

    private PrefManager _prefManager;
    private UserPrefManager _userPrefManager;
    private FcmInstanceIdManager _instanceIdManager;
    private String _firebaseInstanceId;
    private UserSettingsManager _settingsManager;
    private StaticDataManager _staticDataManager;
    private WoNotificationsManager _woNotificationsManager;
    private WorkZoneSettingsManager _workZoneSettingsManager;
    private LastWorkZoneManager _lastWorkZoneManager;
    private Formatter _formatter;
    /**
     * Time of the last UI activity in local milliseconds. isGreetingRequired compares its calendar
     * day with today, and postLoginInit sets it to 0 for a new user so the greeting is shown.
     */
    private long _lastActiveUiTimeStamp;

    private final Object _initLock = new Object();
    /**
     * Set to true partway through initContext, before the databases and saved state are set up.
     * Getters called during the rest of initialization therefore find it true and do not start
     * initialization again.
     */
    private volatile boolean _isInitialized = false;
    /**
     * Set only after initContext has finished, so the unlocked fast path in initContext skips the
     * lock only once setup is fully done.
     */
    private volatile boolean _isInitCompleted = false;
    private HttpClient _httpClient = null;
    /**
     * Synchronized list because start, stop and wait loops may run on different threads. Java
     * requires callers to lock the list while iterating, which these loops do not do.
     */
    private List<BackgroundService> _allServices = Collections.synchronizedList(new ArrayList<BackgroundService>());
    private ApplicationStateManager _appStateManager;
    private Analytics _analytics;
    /**
     * Captured when the object is constructed, before initContext applies the locale override, and
     * used to pick the default locale id.
     */
    private final Locale _systemDefaultLocale = Locale.getDefault();
    private boolean _isUIStateActive;
    private long _uiStateDeactivatedTime;
    private BigStateStorage _bigStateStorage;
    private MainDbLifecycleHelper _mainDbLifecycleHelper;
    private BigStateDbLifecycleHelper _bigUiStateDbLifecycleHelper;
    private StaticDataCache _staticDataCache;


    /**
     * Runs before each fresh credential, temp-token or SSO login so that no log entries from an
     * earlier session survive under enhanced security. reLogin does not call it.
     */
    private void clearLogOnLoginIfRequired() {
        if (getUserPrefManager().isEnhancedSecurityEnabled()) {
            Log.clear();
        }
    }

    /**
     * The flag passed in lets PrefManager apply the CP3-specific rules for the emulated session.
     * prolongEmulatedSession refreshes the interaction time that this check reads.
     */
    @Override
    public boolean isEmulatedSessionExpired() {
        return _prefManager.isEmulatedSessionExpired(isCP3Enabled());
    }

    @Override
    public boolean isEnhancedSecuritySessionTimeoutExpired() {
        // Expiry applies only when the server version supports SSO and CP3 is on. A last SSO login
        // time of 0 means no SSO login has been recorded, so the session is never treated as
        // expired. Example: last login at 1,000,000 ms with a 15-minute timeout gives 1,000,000 +
        // 900,000 = 1,900,000, so the session is expired from that local time on.
        if (ServerVersionHelper.isSsoLoginSupported(getUserData().getServerVersion())) {
            if (isCP3Enabled()) {
                long lastSsoLoginTime = _prefManager.getLastSsoLoginTime();

                long expirationTime = lastSsoLoginTime
                    + getCompanySettings().getEnhancedSecuritySessionTimeoutMin() * 60 * 1000;
                return lastSsoLoginTime > 0 && (CurrentTimeProvider.currentLocalTime() >= expirationTime);
            }
        }
        return false;
    }

    @Override
    public boolean isGreetingRequired() {
        // All five conditions must hold. The day comparison uses the default time zone, so a
        // timestamp of 0 set after a user change counts as a different day and the greeting is
        // required on the first visit.
        return isLoggedIn()
                && isCP3Enabled()
                && getUserData().isRequestCreationEnabled()
                && !DateTools.isSameDay(CurrentTimeProvider.currentLocalTime(), _lastActiveUiTimeStamp, TimeZone.getDefault())
                && _prefManager.hasOnlineWorkZones();
    }

    @Override
    public void setLastActiveUiTimestamp(long lastModificationTimeStamp) {
        this._lastActiveUiTimeStamp = lastModificationTimeStamp;
    }

    @Override
    public Context getAndroidContext() {
        return this;
    }

    @Override
    public UserData getUserData() {
        // Initialization is forced first because _httpClient is only created inside initContext.
        ensureInitialized();
        return _httpClient.getUserData();
    }

    @Override
    public CommonPersistenceHelper getDBHelper() {
        ensureInitialized();
        // The helper is created in initDatabaseHelpers during initContext. After resetDatabase,
        // callers get whatever helper the lifecycle helper currently holds.
        return _mainDbLifecycleHelper.getPersistenceHelperUnsafe();
    }

    @Override
    public BigStateStorage getBigStateStorage() {
        // Returns the field without forcing initialization, so it is null until initContext has
        // run.
        return _bigStateStorage;
    }

    @Override
    public boolean isCP3Enabled() {
        // Logged-out state is checked first because getUserData would otherwise be consulted for a
        // session that does not exist. A stored override, true or false, wins over the server's
        // flag, and null means no override is set.
        if (!isLoggedIn()) {
            return false;
        }
        Boolean cp3Override = _prefManager.isOverrideCP3Enabled();
        return cp3Override != null ? cp3Override : getUserData().isCp3Enabled();
    }

    @Override
    public void prolongEmulatedSession() {
        // Records the current time as the last user interaction, which resets the emulated-session
        // expiry check.
        _prefManager.setLastUserInteractionTime(CurrentTimeProvider.currentLocalTime());
    }

    @Override
    public BaseAlarmBackgroundService getAlertPollService()
    {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public BaseAlarmBackgroundService getGpsService()
    {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public Formatter getFormatter() {
        // The formatter is cached and rebuilt only when the format locale id stored in preferences
        // differs from the one it was built for. Changing the preference takes effect on the next
        // call.
        int formatLocaleId = _prefManager.getFormatLocaleId();

        if (_formatter == null || _formatter.getFormatLocaleId() != formatLocaleId) {
            _formatter = FormatterFactory.createFormatter(this, formatLocaleId);
        }

        return _formatter;
    }

    @Override
    public Locale getFormatLocale() {
        return getFormatter().getFormatLocale();
    }

    @Override
    public String getString(LS formatString) {
        // Resolves the localized string against this context, so resources reflect the locale
        // override that attachBaseContext and initContext apply.
        return formatString.toString(this);
    }

    @Override
    public String getStringFromResId(int resourceId, Serializable... params) {
        return getString(LS.fromResId(resourceId, params));
    }

    @Override
    public HttpClient getHttpClient() {
        ensureInitialized();
        return _httpClient;
    }

    @Override
    public UserSettingsManager getUserSettingsManager() {
        ensureInitialized();
        return _settingsManager;
    }

    @Override
    public FcmInstanceIdManager getInstanceIdManager() {
        ensureInitialized();
        return _instanceIdManager;
    }

    @Override
    public KeyManager getKeyManager() {
        return _keyManager;
    }

    @Override
    public StaticDataManager getStaticData() {
        ensureInitialized();
        return _staticDataManager;
    }

    @Override
    public StaticDataCache getStaticDataCache() {
        return _staticDataCache;
    }

    @Override
    public CompanySettings getCompanySettings() {
        // The field is read once into a local because clearStaticDataCache sets it to null at
        // logout. Reading it once keeps the null check and the use consistent. Null is returned
        // while logged out or before initApplication has run.
        StaticDataCache cache = _staticDataCache;
        return cache != null ? cache.getCompanySettings() : null;
    }

    @Override
    public ThemeSettings getThemeSettings() {
        StaticDataCache cache = _staticDataCache;
        return cache != null ? cache.getThemeSettings() : null;
    }

    @Override
    public PrefManager getPrefManager() {
        ensureInitialized();
        return _prefManager;
    }

    @Override
    public WoNotificationsManager getWoNotificationsManager() {
        ensureInitialized();
        return _woNotificationsManager;
    }

    @Override
    public WorkZoneSettingsManager getWorkZoneSettingsManager() {
        ensureInitialized();
        return _workZoneSettingsManager;
    }

    @Override
    public LastWorkZoneManager getLastWorkZoneManager() {
        ensureInitialized();
        return _lastWorkZoneManager;
    }

    @Override
    public UserPrefManager getUserPrefManager() {
        ensureInitialized();
        return _userPrefManager;
    }

    @Override
    public boolean isLoggedIn() {
        ensureInitialized();
        return _httpClient.isLoggedIn();
    }

    @Override
    public boolean isLoggingEnabled() {
        // Reads PrefManager directly rather than through getPrefManager, so this check does not
        // force lazy initialization. Logging is disabled whenever local enhanced security is on.
        return !PrefManager.getInstance(this).isLocalEnhancedSecurityEnabled();
    }

    @Override
    public boolean isSendLogAllowed() {
        return isLoggingEnabled();
    }

    private void initApplication(UserData session) {
        // Blocks until the Firebase installation id and messaging token are available, so it must
        // run off the main thread, where Tasks.await is not allowed.
        initAppInstanceId();
        WoNotificationsManager.createNotificationChannels(this);

        // Every call creates fresh manager instances and replaces the ones from any earlier
        // session. This includes a new StaticDataCache, which makes the cache usable again after a
        // logout cleared it.
        _settingsManager = new UserSettingsManager(this);
        _staticDataManager = new StaticDataManager(this);
        _woNotificationsManager = new WoNotificationsManager(this);
        _workZoneSettingsManager = new WorkZoneSettingsManager(this);
        _lastWorkZoneManager = new LastWorkZoneManager(this);
        _staticDataCache = new StaticDataCache(this);
    }

    @Override
    public void attachBaseContext(Context base)
    {
        // Wraps the base context so that resources resolve with the overridden locale from the
        // very first use of the application context.
        super.attachBaseContext(OverrideLocaleHelper.createConfigurationContextWithLocale(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The SQLCipher native libraries must be loaded before any encrypted database is opened in
        // initContext.
        SQLiteDatabase.loadLibs(this);

        _keyManager = KeyManager.create(this);

        Log.init(this);
        // The handler is given a Handler and the id of the current thread, which is the main
        // thread here, so it can tell UI-thread crashes apart. The thread is then renamed for log
        // readability.
        Thread.setDefaultUncaughtExceptionHandler(new MibetroExceptionHandler(this,
                new Handler(), Thread.currentThread().getId()));
        Thread.currentThread().setName("UI");

        // The global task queues are static, so they are emptied at process start to drop any
        // tasks left from a previous application instance in the same process.
        AsyncTasksQueue.getGlobalQueue().clearQueue();
        BackgroundTasksQueue.getGlobalQueue().clearQueue();

        FirebaseApp.initializeApp(this);

        _analytics = new AnalyticsImpl(this);
    }

    @Override
    public final void initContext() {
        // Double-checked init. This unlocked read of the volatile flag skips the lock once
        // initialization has finished. The second check inside the lock stops two threads that both saw
        // false from initializing twice.
        if (_isInitCompleted) {
            return;
        }

        Log.d(TAG, "Context is not initialized (outer)");

        // The inner check tests _isInitialized, not _isInitCompleted, so a reentrant call made by
        // this same thread partway through setup returns at once. Java monitors are reentrant, so
        // that call does not deadlock.
        synchronized (_initLock) {
            if (_isInitialized) {
                Log.d(TAG, "Context is already initialized (inner)");
                return;
            }
            Log.d(TAG, "initializing context");

            _prefManager = PrefManager.getInstance(this);
            _userPrefManager = new UserPrefManager(this);

            MibetroLocaleRegistry localeRegistry = MibetroLocaleRegistry.getInstance();
            PrefManager prefManager = _prefManager;

            // Stores the locale matching the system default only if no language or format locale
            // id is saved yet, so a user's earlier choice is kept.
            int defaultLocaleId = localeRegistry.getDefaultLanguageLocaleId(_systemDefaultLocale);
            prefManager.ensureLanguageLocaleIdDefined(defaultLocaleId);
            prefManager.ensureFormatLocaleIdDefined(defaultLocaleId);

            _instanceIdManager = new FcmInstanceIdManager();
            // Secure-URL enforcement is the inverse of the allow-insecure preference, which is
            // read once here. A later change to that preference does not affect this client.
            _httpClient = new HttpClient(this, !_prefManager.isAllowInsecureUrl());
            _isInitialized = true;

            OverrideLocaleHelper.overrideLocale(this);
            initDatabaseHelpers();

            _bigStateStorage = new DbBigStateStorage(_bigUiStateDbLifecycleHelper);

            _appStateManager = new ApplicationStateManager(this);
            // A saved logged-in state restores the session without a network login. The
            // per-session managers are rebuilt, the static data cache is refreshed and services
            // start in fast mode. A missing or logged-out state leaves the application logged out.
            ApplicationState applicationState = _appStateManager.getState();
            if (applicationState != null && applicationState.isLoggedIn()) {
                Log.d(TAG, "Restoring previous application state: " + applicationState);
                _httpClient.onRestoreState(applicationState);

                initApplication(_httpClient.getUserData());
                refreshStaticDataCache();
                startAllServices(true);
            }
            _isInitCompleted = true;
        }
    }

    @Override
    public void resetDatabase(boolean resetBigStateDatabase) {
        ensureInitialized();

        // Only the main database is always reset. postLoginInit passes false, so UI big-state data
        // survives a change of user.
        _mainDbLifecycleHelper.resetDatabase();
        if (resetBigStateDatabase) {
            _bigUiStateDbLifecycleHelper.resetDatabase();
        }

        Log.i(TAG, "Clearing user-specific prefs");
        SharedPreferencesHelper.clearUserSpecificPrefs(this);

        // Clear image thumbnails cache only if not called in UI thread.
        if (!Tools.isMainThread()) {
            Log.i(TAG, "Clearing thumbnail cache");
            Glide.get(this).clearDiskCache();
        } else {
            Log.i(TAG, "Skipped clearing thumbnail cache in UI thread");
        }
    }

    private void initDatabaseHelpers() {
        // The main database helper is given the auto-login preferences and the big-state helper
        // its own preferences. Both databases are opened or created eagerly during initContext.
        MainDbLifecycleHelper mainDbLifecycleHelper = new MainDbLifecycleHelper(this, SharedPreferencesHelper.getAutoLoginPrefs(this));
        _mainDbLifecycleHelper = mainDbLifecycleHelper;

        CommonPersistenceHelper persistenceHelper = mainDbLifecycleHelper.openOrCreateDb();

        _bigUiStateDbLifecycleHelper = new BigStateDbLifecycleHelper(this, SharedPreferencesHelper.getBigStateDbPrefs(this));
        _bigUiStateDbLifecycleHelper.openOrCreateDb();

        // After a database schema upgrade, stored error-report state and user-specific preferences
        // are cleared so they cannot refer to data from before the upgrade.
        if (persistenceHelper.isUpgraded()) {
            new ErrorReporter(this).clearState();
            SharedPreferencesHelper.clearUserSpecificPrefs(this);
        }
    }

    private void ensureInitialized() {
        // Takes the lock even when already initialized, so a caller blocks while another thread is
        // inside initContext and then sees the finished setup.
        synchronized (_initLock) {
            if (!_isInitialized) {
                Log.d(TAG, "Enforce context init. " + Tools.getCurrentStackTrace());
                initContext();
            }
        }
    }

    @Override
    public void loginWithCredentials(LoginContext loginContext) throws LoginException {
        ensureInitialized();
        clearLogOnLoginIfRequired();
        // The 0 and true arguments are passed unchanged to HttpClient, whose meaning is defined
        // there. postLoginInit is expected to run after a successful login.
        _httpClient.loginWithCredentials(loginContext, 0, true);
    }

    @Override
    public void reLogin() throws LoginException {
        ensureInitialized();
        _httpClient.reLogin();
    }

    @Override
    public void reLoginFromUi(LoginContext loginContext, long lastLoginDateTime) throws LoginException {
        ensureInitialized();
        _httpClient.reLoginFromUi(loginContext, lastLoginDateTime);
    }

    @Override
    public void loginWithTempToken(String tempToken, final LoginContext loginContext) throws LoginException {
        ensureInitialized();
        clearLogOnLoginIfRequired();
        _httpClient.loginWithTempToken(tempToken, loginContext, true);
    }

    @Override
    public void loginWithSso(LoginContext loginContext) throws LoginException {
        ensureInitialized();
        clearLogOnLoginIfRequired();
        _httpClient.loginWithSso(loginContext, true);
    }

    @Override
    public CompanyInfo getIntelCompanyInfo() throws ServerException {
        // Only valid before login. The lookup message is sent through the HTTP client, and null is
        // returned when the server reports that the company does not exist.
        if (isLoggedIn()) {
            throw new IllegalStateException("Attempt to send pre-login request in logged in state");
        }

        BaseCompanyLookupMessage msg = new IntelCompanyLookupMessage();
        getHttpClient().sendMessage(msg);

        CompanyInfo result = null;
        if (msg.companyExists()) {
            result = new CompanyInfo(msg);
        }
        return result;
    }

    @Override
    public LoginContext getLastLoginContext() {
        ensureInitialized();
        // Rebuilt from the auto-login shared preferences on each call, so changes made to the
        // returned object are kept only if passed to updateLastLoginContext.
        return AutoLoginPrefsHelper.getLoginContext(this, SharedPreferencesHelper.getAutoLoginPrefs(this));
    }

    @Override
    public void updateLastLoginContext(LoginContext loginContext) {
        ensureInitialized();
        SharedPreferences.Editor editor = SharedPreferencesHelper.getAutoLoginPrefs(this).edit();
        AutoLoginPrefsHelper.setLoginContext(editor, loginContext);
        // apply writes asynchronously, and the in-memory SharedPreferences reflect the change
        // right away for later getLastLoginContext calls.
        editor.apply();
    }

    @Override
    public LifeCycleActivitiesHelper getLifeCycleActivitiesHelper() {
        ensureInitialized();

        // The first activity class is the welcome screen until postLoginInit turns that flag off,
        // and the login step otherwise. The second class is the dashboard only for logged-in CP3
        // users.
        return new LifeCycleActivitiesHelper(
                _prefManager.isShowWelcomeScreen()? WelcomeActivity.class : LoginStep1Activity.class,
                isLoggedIn() && isCP3Enabled() ? DashboardActivity.class : HomeActivity.class
        );
    }

    @Override
    public final void logout() {
        logout(false);
    }

    @Override
    public void logout(boolean keepLastLoginContext) {
        ensureInitialized();
        Log.i(TAG, "logout started...");
        logoutImpl(keepLastLoginContext);
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions from the body escape without a throws clause.
     */
    @SneakyThrows
    @Override
    public void logoutFromUI() {
        ensureInitialized();
        Log.i(TAG, "logoutFromUI started...");
        boolean offline = false;
        // A rejected logout (LoginException) is logged and still followed by a local logout. An
        // OfflineException skips the local logout so the user stays logged in locally. Any other
        // exception also gets the local logout in finally before it propagates.
        try {
            getHttpClient().logout();

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
        } catch (LoginException e) {
            Log.i(TAG, "Logout request failed with LoginFailureException: " + e);
        } catch (OfflineException e) {
            // propagated without local logout
            offline = true;
            throw e;
        } finally {
            if (!offline) {
                logoutImpl(false);
            }
        }
    }

    @Override
    public void clearApplicationStateOnError() {
        // Clears the saved state so the next start does not restore the session, then clears the
        // error-related data in the stored login context.
        _appStateManager.clearApplicationState();

        clearLastLoginContextOnError();
    }

    private void clearLastLoginContextOnError() {
        LoginContext loginContext = getLastLoginContext();
        loginContext.clearOnError();
        updateLastLoginContext(loginContext);
    }

    /**
     * Order matters: notifications and the static data cache go first, services are stopped and
     * awaited before the HTTP client is marked logged out, and the saved state is cleared last so
     * a restart cannot restore the session.
     */
    private void logoutImpl(boolean keepLastLoginContext) {
        Log.i(TAG, "start logoutImpl");
        // The null checks cover a logout before any login, when initApplication has not yet
        // created the managers.
        if (_woNotificationsManager != null) {
            _woNotificationsManager.hideSystemNotifications(this);
        }

        clearStaticDataCache();

        stopAllServices();
        waitForAllServicesStop();

        if (getHttpClient() != null) {
            getHttpClient().markNotLoggedIn(keepLastLoginContext);
        }

        if (_appStateManager != null) {
            _appStateManager.clearApplicationState();
        }

        Log.i(TAG, "logout finished.");
    }

    private void clearStaticDataCache() {
        _staticDataCache = null;
    }

    private void refreshStaticDataCache() {
        // Requires a non-null cache, so it must follow initApplication after any
        // clearStaticDataCache.
        _staticDataCache.refresh();
    }

    @Override
    public void postLoginInit(UserData session, TaskProgressDisplay progressDisplay, boolean sameSession) {
        // Must be called after a successful login with the new session. It rebuilds the managers
        // through initApplication, hides the welcome screen from then on and, for a new session,
        // resets the main database when the user or database id differs from the last successful
        // one.
        if (session == null) {
            throw new IllegalArgumentException("session is null");
        }
        if (progressDisplay == null) {
            throw new IllegalArgumentException("progressDisplay is null");
        }

        Log.d(TAG, "postLoginInit started...");

        initApplication(session);

        PrefManager appPrefManager = _prefManager;
        appPrefManager.setShowWelcomeScreen(false);

        // For a session that is not the same as before, the last successful user data is stored
        // even when the user is unchanged, so the next comparison uses this session.
        if (!sameSession) {
            UserPrefManager userPrefManager = _userPrefManager;
            if (!userPrefManager.isSameUser(session.getUserId(), session.getDatabaseId())) {
                progressDisplay.setProgressMessage(LS.fromResId(R.string.Cmn_DlgTitle_DeletingOldDB));
                resetDatabase(false);

                setLastActiveUiTimestamp(0);
            }

            userPrefManager.setLastSuccessfulUserData(session);
        }

        // CP3 users get the static data, work-zone and notification lists fetched synchronously
        // here. hasOnlineWorkZones becomes true only when at least one zone is available, and
        // isGreetingRequired checks that flag.
        if (isCP3Enabled()) {
            List<JsonMessage> msgList = new ArrayList<JsonMessage>();
            msgList.addAll(StaticDataTypes.buildMessages(session));
            for (JsonMessage msg : msgList) {
                getHttpClient().sendMessage(msg);
            }

            _lastWorkZoneManager.clearLastWorkZone();

            WorkZoneListMessage workZoneListMessage = new WorkZoneListMessage(null, true);
            getHttpClient().sendMessage(workZoneListMessage);

            PrefManager prefManager = _prefManager;
            prefManager.setHasOnlineWorkZones(workZoneListMessage.getAvailableWorkZonesCount() > 0);

            NotificationsListMessage notificationsListMessage = new NotificationsListMessage();
            getHttpClient().sendMessage(notificationsListMessage);

            prolongEmulatedSession();
        }

        // Refreshed after the CP3 messages have been sent, so the cache reflects the company and
        // theme settings just received.
        refreshStaticDataCache();

        CleanupHelper cleanupHelper = new CleanupHelper();
        cleanupHelper.cleanUp(this);

        // Saves the merged session state before services start, so a restart during service
        // startup can still restore the login.
        _appStateManager.saveState(getCurrentState());

        progressDisplay.setProgressMessage(LS.fromResId(R.string.Cmn_DlgTitle_StartingServices));
        startAllServices(false);
        Log.d(TAG, "postLoginInit is finished.");
    }

    private void initAppInstanceId() {
        try {
            // Any failure, such as an interruption or a Firebase error, leaves the instance id
            // null and is only logged. Login continues without a push token.
            _firebaseInstanceId = Tasks.await(FirebaseInstallations.getInstance().getId());
            Tasks.await(FirebaseMessaging.getInstance().getToken());
            Log.i(TAG, "Got new instance id synchronously - push token received"
                    + "; instance id: " + _firebaseInstanceId);
        } catch (Exception e) {
            _firebaseInstanceId = null;
            Log.e(TAG, "Failed to get application instance id", e);
        }
    }

    private void startAllServices(boolean fastStart) {
        Log.d(TAG, "Starting background services");
        for (BackgroundService service : _allServices) {
            // fastStart is true only when a session is restored in initContext and false after an
            // interactive login.
            service.start(fastStart);
        }
    }

    private void stopAllServices() {
        Log.d(TAG, "Stopping all services");

        // stop in reverse order
        Collections.reverse(_allServices);

        for (BackgroundService service : _allServices) {
            service.stop();
        }
    }

    private void waitForAllServicesStop() {
        List serviceEvents = new ArrayList();
        for (BackgroundService service : _allServices) {
            if (service.getAliveState() != BackgroundService.ServiceState.NotWorking) {
                serviceEvents.add(service.getStopWaitEvent());
            }
        }

        // Explicit tasks queued through WakefulIntentService are always awaited along with the
        // stop events of services that are still running.
        serviceEvents.add(WakefulIntentService.getAllExplicitTasksWaitable());

        JoinedWaitable joinedWaitable = new JoinedWaitable(serviceEvents);
        try {
            // Waits up to 180000 ms, which is three minutes. On timeout the services that are
            // still alive are only logged, and logout continues anyway.
            boolean waitResult = joinedWaitable.await(180000L);
            Log.i(TAG, "Wait for services result = " + waitResult);
            if (!waitResult) {
                for (BackgroundService s : _allServices) {
                    if (s.getAliveState() != BackgroundService.ServiceState.NotWorking) {
                        Log.e(TAG, "Service " + s + " is still alive: " + s.getAliveState());
                    }
                }
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "Wait for services", e);
        }
    }

    @Override
    public Analytics getAnalytics() {
        return _analytics;
    }

    @Override
    public boolean isUIStateActive() {
        // Stays true for 2000 ms after a pause so that quick activity switches do not look like
        // the UI going inactive. Example: a pause at t=10,000 keeps the result true until t
        // reaches 12,000.
        return _isUIStateActive ||
                (_uiStateDeactivatedTime + 2000 > CurrentTimeProvider.currentLocalTime());
    }

    @Override
    public void onActivityResumed() {
        _isUIStateActive = true;
        // The broadcast is limited to this package and to receivers holding the UI_STATE
        // permission.
        Intent intent = new Intent("com.mibetro.com.mibetro.common.ui.active.broadcast");
        intent.setPackage(getPackageName());
        sendBroadcast(intent, "com.mibetro.customerportal.permission.UI_STATE");
    }

    @Override
    public void onActivityPaused() {
        _isUIStateActive = false;
        _uiStateDeactivatedTime = CurrentTimeProvider.currentLocalTime();

        Intent intent = new Intent("com.mibetro.com.mibetro.common.ui.inactive.broadcast");
        intent.setPackage(getPackageName());
        sendBroadcast(intent, "com.mibetro.customerportal.permission.UI_STATE");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ensureInitialized();
        Log.i(TAG, "Android.onConfigurationChanged " + newConfig);

        // Re-applies the locale override only when the new system configuration's locale differs
        // from the language chosen in preferences, for example after the user changes the system
        // language.
        String desiredLocaleTag = MibetroLocaleRegistry.getInstance()
                .getLanguageLocaleTagOrDefault(_prefManager.getLanguageLocaleId());
        if (!Tools.getLocaleTag(newConfig.locale).equals(desiredLocaleTag)) {
            OverrideLocaleHelper.overrideLocale(this);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.logMemory(TAG, "Android.onLowMemory");
    }

    @Override
    public void onTerminate() {
        Log.i(TAG, "Android.onTerminate");
        super.onTerminate();
    }

    private ApplicationState getCurrentState() {
        // Reuses the stored state when there is one so that fields HttpClient does not write are
        // kept, and HttpClient then writes the current session into it.
        ApplicationState state = _appStateManager.getState();
        if (state == null) {
            state = new ApplicationState();
        }

        _httpClient.onSaveState(state);

        return state;
    }

}
