/*
 * Keeps the company settings, theme settings and UI label map in memory, loading them through the
 * context's StaticDataManager. The getters return what the last refresh loaded and return null
 * before any refresh, so refresh() must run before first use and again after those tables change.
 * refresh(Class) reloads only the entry matching the given class and does nothing for any other
 * class.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.Log;
import com.mibetro.corrigonet.MibetroContext;

import java.util.HashMap;

/**
 * Intended to be a storage for intensively used static data, prevents
 * requesting data each time caller solicit one
 */
public final class StaticDataCache {

    private static final String TAG = "StaticDataCache";

    private CompanySettings _companySettings;
    private final MibetroContext _mibetroContext;

    private ThemeSettings _themeSettings;
    /**
     * Keyed by label key, and replaced by a newly built map on every refresh.
     */
    private HashMap<String, UiLabel> _uiLabels;

    public StaticDataCache(MibetroContext context) {
        _mibetroContext = context;
    }

    /**
     * Fetched from the context on each refresh rather than held in a field.
     */
    private StaticDataManager getStaticDataManager() {
        return _mibetroContext.getStaticData();
    }

    private void refreshCompanySettings() {
        _companySettings = getStaticDataManager().getCompanySettings();
    }

    private void refreshThemeSettings() {
        _themeSettings = getStaticDataManager().getThemeSettings();
    }

    private void refreshUiLabels(){
        _uiLabels = getStaticDataManager().getUiLabels();
    }

    public CompanySettings getCompanySettings() {
        return _companySettings;
    }

    public ThemeSettings getThemeSettings() {
        return _themeSettings;
    }

    public HashMap<String, UiLabel> getUiLabels(){
        return _uiLabels;
    }

    public void refresh() {
        Log.d(TAG, "Refreshing static data cache");
        refreshCompanySettings();
        refreshThemeSettings();
        refreshUiLabels();
    }

    /**
     * The class must be exactly CompanySettings, ThemeSettings or UiLabel. Subclasses and other
     * types change nothing.
     */
    public void refresh(Class<?> clazz) {
        if (clazz == CompanySettings.class) {
            refreshCompanySettings();
        } else if (clazz == ThemeSettings.class) {
            refreshThemeSettings();
        }else if (clazz == UiLabel.class) {
            refreshUiLabels();
        }
    }
}
