package com.mibetro.common.core;

import android.content.Context;

import com.mibetro.common.localization.LS;
import com.mibetro.common.persistence.CommonPersistenceHelper;
import com.mibetro.common.settings.UserSettingsManager;
import com.mibetro.corrigonet.locale.Formatter;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.corrigonet.staticdata.CompanySettings;
import com.mibetro.corrigonet.staticdata.StaticDataManager;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.network.HttpClient;
import com.mibetro.customerportal.network.UserData;
import com.mibetro.customerportal.notifications.WoNotificationsManager;
import com.mibetro.customerportal.ui.createwo.LastWorkZoneManager;
import com.mibetro.customerportal.workzone.WorkZoneSettingsManager;

import java.io.Serializable;

/**
 * Common access to application core.
 */
public interface BaseContext {

    /**
     * Translate literal to corresponding string resource.
     *
     * @param s literal
     *
     * @return string
     */
    String getString(LS s);

    /**
     * Returns string resource based on R.string identifier, with format arguments.
     *
     * @param resId id of string resource
     * @param formatArgs optional arguments
     *
     * @return string
     */
    String getStringFromResId(int resId, Serializable ... formatArgs);

    /**
     * Underlying Android context, for platform APIs that need a real Context rather than this
     * interface.
     */
    Context getAndroidContext();

    PrefManager getPrefManager();

    /**
     * Returns static data.
     *
     * @return static data manager
     */
    StaticDataManager getStaticData();

    CompanySettings getCompanySettings();

    ThemeSettings getThemeSettings();

    /**
     *
     * @return {@code true} if CP3 functionality is enabled for user
     */
    boolean   isCP3Enabled ();

    WoNotificationsManager getWoNotificationsManager();

    WorkZoneSettingsManager getWorkZoneSettingsManager();

    UserSettingsManager getUserSettingsManager();

    /**
     * Login state. Callers that cannot assume a session should check it before using the per-user
     * accessors such as getUserData.
     */
    boolean isLoggedIn();

    UserData getUserData();

    HttpClient getHttpClient();

    CommonPersistenceHelper getDBHelper();

    Formatter getFormatter();

    LastWorkZoneManager getLastWorkZoneManager ();
}
