/*
 * Wraps the app's settings SharedPreferences in one lazily created instance whose typed getters
 * and setters read and write fixed keys. Construction first migrates stored data to the current
 * scheme version, so every accessor sees migrated values. Server selection ties three stored
 * values together. The server type and the custom URL list choose the candidate servers: the
 * built-in catalogue filtered by type, plus custom entries. The stored entry point URL is kept
 * only while it matches one of those candidates, and it is cleared when the type, custom URL or
 * insecure flag changes. Legal-agreement links are stored as a JSON string and post-login
 * navigation data as Base64.
 */
package com.mibetro.corrigonet.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.settings.SharedPreferencesHelper;
import com.mibetro.common.ui.controls.OverrideCP3Enabled;
import com.mibetro.common.ui.permissions.Permission;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.common.utils.tools.Predicate;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.jcservice.NocServer;
import com.mibetro.corrigonet.ui.settings.ServerType;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.legalagreement.LegalAgreementLink;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import static com.mibetro.common.Tools.isEmpty;
import static com.mibetro.common.Tools.nvl;

/**
 * Every write uses apply(), which updates the in-memory map at once and saves to disk in the
 * background, so a getter called right after a setter already sees the new value.
 */
@SuppressLint("ApplySharedPref")
public class PrefManager {
    static final String APPLICATION_FORMAT_LOCALE_ID_KEY = "applicationLocaleId";
    static final String APPLICATION_LANGUAGE_LOCALE_ID_KEY = "applicationLanguageId";

    private static final String TAG = PrefManager.class.getSimpleName();

    private static final String PRODUCTION_AMERICAS_ENTRY_POINT_URL = "https://assets.vendor.example";
    private static final String PRODUCTION_APAC_ENTRY_POINT_URL = "https://apac-assets.vendor.example";
    private static final String PRODUCTION_EMEA_ENTRY_POINT_URL = "https://emea-assets.vendor.example";
    private static final String QA_AMERICAS_ENTRY_POINT_URL = "https://am-assets.vendor-qa.example";
    private static final String QA_APAC_ENTRY_POINT_URL = "https://apac-assets.vendor-qa.example";
    private static final String QA_EMEA_ENTRY_POINT_URL = "https://emea-assets.vendor-qa.example";
    private static final String DEVELOPMENT_ENTRY_POINT_URL = "https://dev-assets.vendor-qa.example";

    /**
     * Stored under PREF_SCHEME_VERSION_KEY. Raising it needs a matching step in
     * migratePrefDataToCurrentScheme; otherwise existing stores are stamped with the new version
     * without being converted.
     */
    private static final int PREF_SCHEME_VERSION = 2;

    /**
     * Fixed catalogue grouped by server type. Within each type group only the first entry passes
     * true as the last constructor argument, the same position getAllNocServers fills with isFirst
     * for custom entries.
     */
    private static final List<NocServer> NOC_SERVERS = Arrays.asList(
        new NocServer(ServerType.PRODUCTION, LS.fromResId(R.string.Cmn_Value_RegionAmericas), PRODUCTION_AMERICAS_ENTRY_POINT_URL, true),
        new NocServer(ServerType.PRODUCTION, LS.fromResId(R.string.Cmn_Value_RegionAPAC), PRODUCTION_APAC_ENTRY_POINT_URL, false),
        new NocServer(ServerType.PRODUCTION, LS.fromResId(R.string.Cmn_Value_RegionEMEA), PRODUCTION_EMEA_ENTRY_POINT_URL, false),
        new NocServer(ServerType.QA, LS.fromResId(R.string.Cmn_Value_RegionAmericas), QA_AMERICAS_ENTRY_POINT_URL, true),
        new NocServer(ServerType.QA, LS.fromResId(R.string.Cmn_Value_RegionAPAC), QA_APAC_ENTRY_POINT_URL, false),
        new NocServer(ServerType.QA, LS.fromResId(R.string.Cmn_Value_RegionEMEA), QA_EMEA_ENTRY_POINT_URL, false),
        new NocServer(ServerType.DEVELOPMENT, DEVELOPMENT_ENTRY_POINT_URL, true)
    );

    private static final String DEBUG_MODE_ENABLED_KEY = "debugModeEnabled";

    private static final String CURRENT_ENTRY_POINT_URL_KEY = "currentEntryPointUrl";
    private static final String SERVER_TYPE_KEY = "serverType2";
    private static final String IS_SHOW_WELCOME_SCREEN_KEY = "isShowWelcomeScreen";
    private static final String LAST_USER_INTERACTION_TIME = "lastUserInteraction";
    /**
     * Used while EMULATED_SESSION_TIMEOUT is absent, including after
     * setEmulatedSessionTimeout(null). The product 1,800,000 is computed as an int and then
     * widened to long.
     */
    private static final long DEFAULT_EMULATED_SESSION_TIMEOUT = 30 * 60 * 1000; // 30 min
    private static final String EMULATED_SESSION_TIMEOUT = "emulatedSessionTimeout";
    private static final String SERVER_CUSTOM_URL_KEY = "serverCustomURL";
    private static final String ALLOW_INSECURE_URL_KEY = "allowInsecureURL";
    /**
     * Prefix only; getPermissionForeverDeniedKey appends a separate suffix for each permission.
     */
    private static final String PERMISSION_FOREVER_DENIED_KEY = "permissionForeverDenied";
    private static final String LOCAL_ENHANCED_SECURITY_ENABLED_KEY =
            "localEnhancedSecurityEnabled";
    private static final String LEGAL_AGREEMENT_LINKS_FIELD = "legalAgreementLinks";
    private static final String LEGAL_AGREEMENT_LINK_TEXT_FIELD = "text";
    private static final String LEGAL_AGREEMENT_LINK_URL_FIELD = "url";
    private static final String HAS_ONLINE_WORK_ZONES_KEY = "hasOnlineWorkZones";
    private static final String IS_LEGAL_AGREEMENT_ACCEPTANCE_PROCESS_ACTIVE_KEY =
        "isLegalAgreementAcceptanceProcessActive";
    private static final String IS_LEGAL_AGREEMENT_ACCEPTANCE_REQUIRED_KEY =
        "isLegalAgreementAcceptanceRequired";

    /**
     * The three legacy keys below are read only by the scheme migration, which removes them from
     * the store.
     */
    @Deprecated
    private static final String LEGACY_IS_LEGAL_DOCS_ACCEPTED_CHECKBOX_HIDDEN_KEY =
        "isLegalDocsAcceptedCheckboxHidden";
    @Deprecated
    private static final String LEGACY_IS_TOLERATE_LEGAL_DOCS_NOT_ACCEPTED_KEY =
        "isTolerateLegalDocsNotAccepted";
    @Deprecated
    private static final String LEGACY_LEGAL_DOCS_ACCEPTED_DATE_TIME_UTC_KEY =
        "legalDocsAcceptedDateTimeUtc";

    /**
     * Read only by migratePre92su5aPermanentToken, which copies the value elsewhere and then
     * deletes this key.
     */
    private static final String PRE_9_2_SU5A_PERMANENT_TOKEN_KEY = "permanentToken";

    private static final String SHORT_NAME_LEGAL_AGREEMENT_LINKS_KEY =
        "shortNameLegalAgreementLinks";

    private static final String OVERRIDE_CP3_ENABLED_KEY = "overrideCP3Enabled";

    private static final String REQUESTED_LOCATION_PERMISSION_FROM_BACKGROUND_KEY =
        "requestedLocationPermissionFromBackground";

    private static final String POST_LOGIN_NAV = "postLoginNav";

    private static final String LAST_SSO_LOGIN_TIME = "lastSsoLoginTime";

    private static final String SHOW_LOCALIZED_STRINGS_KEY = "showLocalizedStrings";

    private static final String PREF_SCHEME_VERSION_KEY = "prefSchemeVersion";

    /**
     * Created by the first getInstance call and reused after that, so every caller shares one
     * preferences handle.
     */
    private static PrefManager _instance = null;

    private final SharedPreferences _preferences;

    /**
     * Migration runs here, before getInstance returns, so no accessor reads data in an older
     * scheme.
     */
    private PrefManager(Context context) {
        _preferences = SharedPreferencesHelper.getSettingsPrefs(context);
        migratePrefDataToCurrentScheme();
    }

    /**
     * Skips the catalogue check done by setCurrentEntryPointUrl. A null argument removes the key,
     * because putString(key, null) acts as remove.
     */
    private void doSetCurrentEntryPointUrl(String currentEntryPointUrl) {
        _preferences.edit()
            .putString(CURRENT_ENTRY_POINT_URL_KEY, currentEntryPointUrl)
            .apply();
    }

    /**
     * Changing the type this way also resets the custom URL to empty and the insecure flag to
     * false.
     */
    private void doSetServerType(ServerType serverType) {
        doSetServerType(serverType, "", false);
    }

    private void doSetServerType(ServerType serverType, String serverNameOrCustomUrl, boolean allowInsecureUrl) {
        _preferences.edit()
            .putString(SERVER_TYPE_KEY, serverType.toString())
            .putString(SERVER_CUSTOM_URL_KEY, serverNameOrCustomUrl)
            .putBoolean(ALLOW_INSECURE_URL_KEY, allowInsecureUrl)
            .apply();
    }

    /**
     * Builds the catalogue plus one CUSTOM entry per non-empty, trimmed, ';'-separated piece of
     * the custom URL setting. For " a ; ;b" this gives "a" with isFirst true and "b" with false,
     * and the blank middle piece is skipped.
     */
    private List<NocServer> getAllNocServers() {
        List<NocServer> noc_servers = new ArrayList<>();
        noc_servers.addAll(NOC_SERVERS);
        String customUrl = getCustomUrl();
        String[] urls = customUrl.split(";");
        boolean isFirst = true;
        for (String url:urls) {
            url = url.trim();
            if (!isEmpty(url)) {
                noc_servers.add(new NocServer(ServerType.CUSTOM, LS.fromString(url), url, isFirst));
                isFirst = false;
            }
        }
        return noc_servers;
    }

    /**
     * The application context is preferred because the instance outlives any single component. If
     * it is null, the given context is used and a debug line is logged. After the first call the
     * context argument is ignored.
     */
    public static PrefManager getInstance(Context context) {
        if (_instance == null) {
            if (context.getApplicationContext() != null)
                context = context.getApplicationContext();
            else
                Log.d(TAG, "Context.getApplicationContext() returned null: " + Tools.getCurrentStackTrace());
            _instance = new PrefManager(context);
        }

        return _instance;
    }

    /**
     * Returns the service's URL
     */
    public String getCurrentEntryPointUrl() {
        String result = _preferences.getString(CURRENT_ENTRY_POINT_URL_KEY, null);
        Log.d(TAG, CURRENT_ENTRY_POINT_URL_KEY + " = " + result);

        // A missing key means no entry point has been chosen, so no check is needed.
        if (result == null) {
            return null;
        }

        // A stored URL that is not among the current type's servers is cleared. For example, the
        // type was switched to QA while a production URL was still saved.
        if (getNocServerByUrl(result) == null) {
            doSetCurrentEntryPointUrl(null);
            result = null;
        }
        return result;
    }

    public void ensureFormatLocaleIdDefined(int defaultLocaleId) {
        CachedLocaleId.Format.ensureDefined(_preferences, defaultLocaleId);
    }

    public void ensureLanguageLocaleIdDefined(int defaultLocaleId) {
        CachedLocaleId.Language.ensureDefined(_preferences, defaultLocaleId);
    }

    public String getCustomUrl() {
        return _preferences.getString(SERVER_CUSTOM_URL_KEY, "");
    }

    public boolean isAllowInsecureUrl() {
        return _preferences.getBoolean(ALLOW_INSECURE_URL_KEY, false);
    }

    public long getEmulatedSessionTimeout() {
        return _preferences.getLong(EMULATED_SESSION_TIMEOUT, DEFAULT_EMULATED_SESSION_TIMEOUT);
    }

    public int getFormatLocaleId() {
        return CachedLocaleId.Format.getLocaleId(_preferences);
    }

    /**
     * Scans only servers of the current type and returns the first whose isIntelDefaultServer() is
     * true. For CUSTOM this is the first non-empty custom URL; it returns null when nothing
     * matches.
     */
    public NocServer getIntelDefaultNocServer() {
        for (NocServer noc_server : getNocServers()) {
            if (noc_server.isIntelDefaultServer())
                return noc_server;
        }
        return null;
    }

    public int getLanguageLocaleId() {
        return CachedLocaleId.Language.getLocaleId(_preferences);
    }

    public long getLastSsoLoginTime() {
        return _preferences.getLong(LAST_SSO_LOGIN_TIME, 0);
    }

    private long getLastUserInteractionTime() {
        return _preferences.getLong(LAST_USER_INTERACTION_TIME, 0);
    }

    /**
     * Any ParseException is logged and yields 0, which isLegacyLegalDocsAccepted treats as not
     * accepted.
     */
    @Deprecated
    private long getLegacyLegalDocsAcceptedDateTimeUtc() {
        long result = 0;
        String internalDateTimeUtcString = null;
        try {
            internalDateTimeUtcString =
                _preferences.getString(LEGACY_LEGAL_DOCS_ACCEPTED_DATE_TIME_UTC_KEY, null);
            result = DateTools.parseInternalDateTimeUtc(internalDateTimeUtcString);
        } catch (ParseException parseException) {
            Log.e(TAG, String.format(
                Locale.ROOT,
                "getLegacyLegalDocsAcceptedDateTimeUtc: The setting contains an incorrect value. Value: \"%1$s\". ParseException: [ %2$s ].",
                internalDateTimeUtcString, parseException.getMessage()));
        }
        return result;
    }

    /**
     * Exact, case-sensitive match, searched only among servers of the current server type.
     */
    public NocServer getNocServerByUrl(String url) {
        for (NocServer noc_server : getNocServers()) {
            if (noc_server.getUrl().equals(url)) {
                return noc_server;
            }
        }
        return null;
    }

    /**
     * The type is read once before filtering, so the predicate does not re-read preferences for
     * each server. Custom URLs show up only when the type is CUSTOM.
     */
    public List<NocServer> getNocServers() {
        final ServerType serverType = getServerType();
        return Tools.filter(getAllNocServers(), new Predicate<NocServer>() {
            @Override
            public boolean matches(NocServer o) {
                return o.getType() == serverType;
            }
        });
    }

    /**
     * For a permission whose getPreferencesKey() is "x", the key is "permissionForeverDenied_x".
     */
    private String getPermissionForeverDeniedKey(Permission permission) {
        return PERMISSION_FOREVER_DENIED_KEY + "_" + permission.getPreferencesKey();
    }

    /**
     * Returns saved navigation data or {@code null} in case it was deleted by {@link
     * #setPostLoginNavData(byte[])}.
     */
    public byte[] getPostLoginNavData() {
        final String postLoginNavStr = _preferences.getString(PrefManager.POST_LOGIN_NAV, null);
        if (postLoginNavStr == null) {
            return null;
        }
        // NO_WRAP matches the encoding used by setPostLoginNavData, so the original bytes
        // round-trip exactly.
        return Base64.decode(postLoginNavStr, Base64.NO_WRAP);
    }

    public ServerType getServerType() {
        // A missing key defaults to PRODUCTION without being written back.
        String serverTypeString = _preferences.getString(SERVER_TYPE_KEY, ServerType.PRODUCTION.toString());
        ServerType serverType;
        try {
            serverType = ServerType.valueOf(serverTypeString);
        } catch (Exception e) {
            Log.e(TAG, "Unknown server type " + serverTypeString);
            doSetCurrentEntryPointUrl(null);
            doSetServerType(ServerType.PRODUCTION);
            serverType = ServerType.PRODUCTION;
        }
        return serverType;
    }

    /**
     * Returns null when nothing is stored, which callers can tell apart from an empty stored list.
     */
    public List<LegalAgreementLink> getShortNameLegalAgreementLinks() {
        String shortNameLegalAgreementLinksJsonString =
            _preferences.getString(SHORT_NAME_LEGAL_AGREEMENT_LINKS_KEY, null);
        return (shortNameLegalAgreementLinksJsonString != null)
            ? parseLegalAgreementLinksString(shortNameLegalAgreementLinksJsonString) : null;
    }

    public boolean hasOnlineWorkZones() {
        return _preferences.getBoolean(HAS_ONLINE_WORK_ZONES_KEY, false);
    }

    public boolean isDebugModeEnabled() {
        return _preferences.getBoolean(DEBUG_MODE_ENABLED_KEY, false);
    }

    /**
     * Expired only when logging is requested, an interaction time has been recorded (a value above
     * 0), and the current time has reached last interaction plus timeout. Example: last 1,000,000
     * with the default timeout gives a threshold of 2,800,000, so a current time of 2,800,000
     * counts as expired.
     */
    public boolean isEmulatedSessionExpired(boolean logEnabled) {
        long timeoutThreshold = getLastUserInteractionTime() + getEmulatedSessionTimeout();
        return logEnabled && getLastUserInteractionTime() > 0 && CurrentTimeProvider.currentLocalTime() >= timeoutThreshold;
    }

    public boolean isLegalAgreementAcceptanceProcessActive() {
        return _preferences.getBoolean(IS_LEGAL_AGREEMENT_ACCEPTANCE_PROCESS_ACTIVE_KEY, false);
    }

    public boolean isLegalAgreementAcceptanceRequired() {
        // Defaults to true, so acceptance is required until something explicitly records
        // otherwise.
        return _preferences.getBoolean(IS_LEGAL_AGREEMENT_ACCEPTANCE_REQUIRED_KEY, true);
    }

    @Deprecated
    private boolean isLegacyLegalDocsAccepted() {
        return getLegacyLegalDocsAcceptedDateTimeUtc() != 0L;
    }
    public boolean isLocalEnhancedSecurityEnabled() {
        return _preferences.getBoolean(LOCAL_ENHANCED_SECURITY_ENABLED_KEY, true);
    }

    /**
     * Tri-state result: null when the setting is unset or holds a name that is not an
     * OverrideCP3Enabled constant, otherwise the constant's toBoolean().
     */
    public Boolean isOverrideCP3Enabled() {
        String settingValueRaw = _preferences.getString(OVERRIDE_CP3_ENABLED_KEY, null);
        if (settingValueRaw == null) {
            return null;
        }

        try {
            return OverrideCP3Enabled.valueOf(settingValueRaw).toBoolean();
        } catch (Exception exception) {
            return null;
        }
    }

    public boolean isPermissionForeverDenied(Permission permission) {
        return _preferences.getBoolean(getPermissionForeverDeniedKey(permission), false);
    }

    public boolean isRequestedLocationPermissionFromBackground() {
        return _preferences.getBoolean(REQUESTED_LOCATION_PERMISSION_FROM_BACKGROUND_KEY, false);
    }

    public boolean isShowLocalizedStrings() {
        return _preferences.getBoolean(SHOW_LOCALIZED_STRINGS_KEY, false);
    }
    public boolean isShowWelcomeScreen() {
        return _preferences.getBoolean(IS_SHOW_WELCOME_SCREEN_KEY, true);
    }

    /**
     * The token goes into the caller's editor, so it is saved only when the caller applies or
     * commits that editor. The old key is removed from the regular store right away, even when its
     * value is empty and nothing was copied.
     */
    public void migratePre92su5aPermanentToken(Editor preferencesEditor) {
        if (!_preferences.contains(PRE_9_2_SU5A_PERMANENT_TOKEN_KEY)) {
            return;
        }

        String permanentToken = _preferences.getString(PRE_9_2_SU5A_PERMANENT_TOKEN_KEY, null);

        if (!Tools.isEmpty(permanentToken)) {
            AutoLoginPrefsHelper.setPermanentToken(preferencesEditor, permanentToken);
        }

        // The token is no longer kept in the regular storage.
        _preferences.edit()
            .remove(PRE_9_2_SU5A_PERMANENT_TOKEN_KEY)
            .apply();
    }

    /**
     * Returns at once when the stored version equals PREF_SCHEME_VERSION. Otherwise it handles a
     * fresh store, resets an unknown version, or runs the upgrade steps in one editor.
     */
    private void migratePrefDataToCurrentScheme() {
        int prefSchemeVersion = _preferences.getInt(PREF_SCHEME_VERSION_KEY, 0);
        if (prefSchemeVersion == PREF_SCHEME_VERSION) {
            // The preferences are already in the current scheme.
            return;
        }

        final Editor preferencesEditor = _preferences.edit();

        // Version 0 with no keys at all means nothing was ever saved, so the current defaults are
        // written directly instead of running upgrade steps.
        if ((prefSchemeVersion == 0) && _preferences.getAll().isEmpty()) {
            preferencesEditor
                .clear()
                .putBoolean(IS_LEGAL_AGREEMENT_ACCEPTANCE_REQUIRED_KEY, true)
                .putInt(PREF_SCHEME_VERSION_KEY, PREF_SCHEME_VERSION)
                .apply();

            return;
        }

        // A version above the current one or below zero cannot be converted, so the store is wiped
        // and reinitialised like a fresh one.
        if ((prefSchemeVersion > PREF_SCHEME_VERSION) ||
            (prefSchemeVersion < 0)) {
            // Unknown scheme version: reset the preferences.
            preferencesEditor
                .clear()
                .putBoolean(IS_LEGAL_AGREEMENT_ACCEPTANCE_REQUIRED_KEY, true)
                .putInt(PREF_SCHEME_VERSION_KEY, PREF_SCHEME_VERSION)
                .apply();

            return;
        }

        // Steps add up: a version-0 store runs every step from 1 onward, and a version-1 store
        // runs only the step for 2.
        if (prefSchemeVersion < 1) {
            preferencesEditor.putBoolean(LEGACY_IS_TOLERATE_LEGAL_DOCS_NOT_ACCEPTED_KEY, true);
        }

        // isLegacyLegalDocsAccepted reads _preferences, which still holds the legacy values
        // because this editor is not applied yet.
        if (prefSchemeVersion < 2) {
            // Derive the acceptance requirement from the legacy accepted date and drop the legacy keys.
            preferencesEditor
                .putBoolean(IS_LEGAL_AGREEMENT_ACCEPTANCE_REQUIRED_KEY, !isLegacyLegalDocsAccepted())
                .remove(LEGACY_LEGAL_DOCS_ACCEPTED_DATE_TIME_UTC_KEY)
                .remove(LEGACY_IS_LEGAL_DOCS_ACCEPTED_CHECKBOX_HIDDEN_KEY)
                .remove(LEGACY_IS_TOLERATE_LEGAL_DOCS_NOT_ACCEPTED_KEY);
        }

        // The version is stamped in the same editor, so the steps and the new version are applied
        // together.
        preferencesEditor.putInt(PREF_SCHEME_VERSION_KEY, PREF_SCHEME_VERSION);
        preferencesEditor.apply();
    }

    /**
     * Expects an object whose "legalAgreementLinks" field holds an array of objects with "text"
     * and "url" fields, the shape toLegalAgreementLinksString writes.
     */
    private List<LegalAgreementLink> parseLegalAgreementLinksString(String legalAgreementLinksJsonString) {
        return new JsonNodeParser(legalAgreementLinksJsonString).parseList(
            LEGAL_AGREEMENT_LINKS_FIELD,
            legalAgreementLinkJsonNode -> {
                JsonNodeParser legalAgreementLinkJsonNodeParser =
                    new JsonNodeParser(legalAgreementLinkJsonNode);

                return new LegalAgreementLink(
                    legalAgreementLinkJsonNodeParser.getString(LEGAL_AGREEMENT_LINK_TEXT_FIELD),
                    legalAgreementLinkJsonNodeParser.getString(LEGAL_AGREEMENT_LINK_URL_FIELD));
            });
    }

    /**
     * Null or empty clears the selection. Any other URL must belong to the current type's servers,
     * so the server type must be set before the entry point.
     */
    public void setCurrentEntryPointUrl(String currentEntryPointUrl) {
        if (!isEmpty(currentEntryPointUrl) && getNocServerByUrl(currentEntryPointUrl) == null) {
            throw new IllegalArgumentException(
                "entryPointUrl: No entry point with the specified URL is found in the current region.");
        } else {
            doSetCurrentEntryPointUrl(currentEntryPointUrl);
        }
    }

    public void setDebugModeEnabled(boolean value) {
        _preferences.edit()
            .putBoolean(DEBUG_MODE_ENABLED_KEY, value)
            .apply();
    }

    /**
     * Null removes the stored value, so getEmulatedSessionTimeout falls back to the default.
     */
    public void setEmulatedSessionTimeout(Long value) {
        Editor settingsEditor = _preferences.edit();

        if (value == null) {
            settingsEditor.remove(EMULATED_SESSION_TIMEOUT);
        } else {
            settingsEditor.putLong(EMULATED_SESSION_TIMEOUT, value);
        }

        settingsEditor.apply();
    }

    public void setFormatLocaleId(int localeId) {
        CachedLocaleId.Format.setLocaleId(_preferences, localeId);
    }

    public void setHasOnlineWorkZones(boolean value) {
        _preferences.edit()
            .putBoolean(HAS_ONLINE_WORK_ZONES_KEY, value)
            .apply();
    }

    public void setLanguageLocaleId(int localeId) {
        CachedLocaleId.Language.setLocaleId(_preferences, localeId);
    }

    public void setLastSsoLoginTime(long time) {
        _preferences.edit().putLong(LAST_SSO_LOGIN_TIME, time).apply();
    }

    public void setLastUserInteractionTime(long timeInMillis) {
        _preferences.edit().putLong(LAST_USER_INTERACTION_TIME, timeInMillis).apply();
    }

    public void setLegalAgreementAcceptanceProcessActive(boolean value) {
        _preferences.edit()
            .putBoolean(IS_LEGAL_AGREEMENT_ACCEPTANCE_PROCESS_ACTIVE_KEY, value)
            .apply();
    }

    public void setLegalAgreementAcceptanceRequired(boolean value) {
        _preferences.edit()
            .putBoolean(IS_LEGAL_AGREEMENT_ACCEPTANCE_REQUIRED_KEY, value)
            .apply();
    }

    public void setLocalEnhancedSecurityEnabled(MibetroContext mibetroContext, boolean value) {
        _preferences.edit()
            .putBoolean(LOCAL_ENHANCED_SECURITY_ENABLED_KEY, value)
            .apply();

        // Called after the write so the logging check sees the new flag, because apply() has
        // already updated the in-memory values.
        Log.updateIsLoggingEnabled(mibetroContext);
    }

    /**
     * Stores the enum name so isOverrideCP3Enabled can rebuild the constant with valueOf.
     */
    public void setOverrideCP3Enabled(OverrideCP3Enabled value) {
        _preferences.edit()
            .putString(OVERRIDE_CP3_ENABLED_KEY, value.name())
            .apply();
    }

    public void setPermissionForeverDenied(Permission permission, boolean value) {
        _preferences.edit()
            .putBoolean(getPermissionForeverDeniedKey(permission), value)
            .apply();
    }

    /**
     * If {@code data} is null, all navigation data is removed and
     * {@link #getPostLoginNavData()} returns null.
     */
    public void setPostLoginNavData(byte[] data) {
        // A null argument stores null, which removes the key, so getPostLoginNavData returns null.
        final String encodedData = data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
        _preferences.edit()
            .putString(POST_LOGIN_NAV, encodedData)
            .apply();
    }

    public void setRequestedLocationPermissionFromBackground(boolean value) {
        _preferences.edit()
            .putBoolean(REQUESTED_LOCATION_PERMISSION_FROM_BACKGROUND_KEY, value)
            .apply();
    }

    public void setServerType(ServerType serverType) {
        setServerType(serverType, "", false);
    }

    public void setServerType(ServerType serverType, String serverNameOrCustomUrl,
                              boolean allowInsecureUrl) {
        // Any difference in type, custom URL (compared after nvl) or insecure flag makes the saved
        // entry point stale, so it is cleared before the new values are written.
        if ((serverType != getServerType()) ||
            !nvl(serverNameOrCustomUrl).equals(getCustomUrl()) ||
            (allowInsecureUrl != isAllowInsecureUrl())) {
            // The server configuration changed, so the selected entry point is no longer valid.
            doSetCurrentEntryPointUrl(null);
        }

        doSetServerType(serverType, serverNameOrCustomUrl, allowInsecureUrl);
    }

    /**
     * A null list removes the key, so getShortNameLegalAgreementLinks returns null instead of an
     * empty list.
     */
    public void setShortNameLegalAgreementLinks(List<LegalAgreementLink> shortNameLegalAgreementLinks) {
        Editor preferencesEditor = (shortNameLegalAgreementLinks != null)
            ? _preferences.edit()
                .putString(
                    SHORT_NAME_LEGAL_AGREEMENT_LINKS_KEY,
                    toLegalAgreementLinksString(shortNameLegalAgreementLinks))
            : _preferences.edit().remove(SHORT_NAME_LEGAL_AGREEMENT_LINKS_KEY);

        preferencesEditor.apply();
    }

    public void setShowLocalizedStrings(boolean value) {
        _preferences.edit().putBoolean(SHOW_LOCALIZED_STRINGS_KEY, value).apply();
    }

    public void setShowWelcomeScreen(boolean value) {
        _preferences.edit().putBoolean(IS_SHOW_WELCOME_SCREEN_KEY, value).apply();
    }

    /**
     * Writes each link as an object with "text" and "url" under the "legalAgreementLinks" array,
     * matching what parseLegalAgreementLinksString reads.
     */
    private String toLegalAgreementLinksString(List<LegalAgreementLink> legalAgreementLinks) {
        JsonNodeWriter legalAgreementLinkRootWriter = new JsonNodeWriter();

        legalAgreementLinkRootWriter.putNodes(
            LEGAL_AGREEMENT_LINKS_FIELD,
            legalAgreementLinks.stream()
                .map(legalAgreementLink -> {
                    JsonNodeWriter legalAgreementLinkWriter = new JsonNodeWriter();

                    legalAgreementLinkWriter.put(
                        LEGAL_AGREEMENT_LINK_TEXT_FIELD, legalAgreementLink.getText());

                    legalAgreementLinkWriter.put(
                        LEGAL_AGREEMENT_LINK_URL_FIELD, legalAgreementLink.getUrl());

                    return legalAgreementLinkWriter.getData();
                })
                .collect(Collectors.toList()));

        return legalAgreementLinkRootWriter.toJson().toString();
    }

    /**
     * Clears the active flag only when it is set and acceptance is no longer required; in every
     * other case the stored flag stays as it is.
     */
    public void updateIsLegalAgreementAcceptanceProcessActive() {
        boolean isLegalAgreementAcceptanceProcessActive =
            isLegalAgreementAcceptanceProcessActive();

        if (!isLegalAgreementAcceptanceRequired() && isLegalAgreementAcceptanceProcessActive) {
            setLegalAgreementAcceptanceProcessActive(false);
        }
    }
}
