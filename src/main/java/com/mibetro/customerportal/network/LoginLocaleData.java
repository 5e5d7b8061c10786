/*
 * Serializable holder for the locale settings tied to a login: user, theme, instance and
 * server-default language locales; theme and instance format locales; and the app language locale
 * with a flag saying whether it is in use. It has no logic; each getter returns what its setter
 * wrote, so unset ints read 0 and unset names read null.
 */
package com.mibetro.customerportal.network;

import java.io.Serializable;

public class LoginLocaleData implements Serializable {

	/**
	 * Format locale ids, unlike the language locale ids below, have field names that differ from
	 * their accessors. This field is read and written through get/setInstanceFormatLocaleId.
	 */
	private int _instanceLocaleId;
	/**
	 * Read and written through get/setThemeFormatLocaleId.
	 */
	private int _themeLocaleId;

	/**
	 * Each language locale is an int id plus a String name with separate setters; nothing checks
	 * that the two agree, so both must be updated together.
	 */
	private int _userLanguageLocaleId;
	private String _userLanguageLocaleName;

	private int _themeLanguageLocaleId;
	private String _themeLanguageLocaleName;

	private int _instanceLanguageLocaleId;
	private String _instanceLanguageLocaleName;

	private int _serverDefaultLanguageLocaleId;
	private String _serverDefaultLanguageLocaleName;
	/**
	 * The in-use flag and the app locale name are set independently; setting the name does not
	 * turn the flag on.
	 */
	private boolean _isAppLanguageLocaleInUse;
	private String _appLanguageLocaleName;

	public String getAppLanguageLocaleName() {
		return _appLanguageLocaleName;
	}

	public int getInstanceFormatLocaleId() {
		return _instanceLocaleId;
	}

	public int getInstanceLanguageLocaleId() {
		return _instanceLanguageLocaleId;
	}

	public String getInstanceLanguageLocaleName() {
		return _instanceLanguageLocaleName;
	}

	public int getServerDefaultLanguageLocaleId() {
		return _serverDefaultLanguageLocaleId;
	}

	public String getServerDefaultLanguageLocaleName() {
		return _serverDefaultLanguageLocaleName;
	}

	public int getThemeFormatLocaleId() {
		return _themeLocaleId;
	}

	public int getThemeLanguageLocaleId() {
		return _themeLanguageLocaleId;
	}

	public String getThemeLanguageLocaleName() {
		return _themeLanguageLocaleName;
	}

	public int getUserLanguageLocaleId() {
		return _userLanguageLocaleId;
	}

	public String getUserLanguageLocaleName() {
		return _userLanguageLocaleName;
	}

	public boolean isAppLanguageLocaleInUse() {
		return _isAppLanguageLocaleInUse;
	}

	public void setAppLanguageLocaleInUse(boolean appLanguageLocaleInUse) {
		_isAppLanguageLocaleInUse = appLanguageLocaleInUse;
	}

	public void setAppLanguageLocaleName(String appLanguageLocaleName) {
		_appLanguageLocaleName = appLanguageLocaleName;
	}

	/**
	 * Writes _instanceLocaleId, the field behind getInstanceFormatLocaleId.
	 */
	public void setInstanceFormatLocaleId(int instanceFormatLocaleId) {
		_instanceLocaleId = instanceFormatLocaleId;
	}

	public void setInstanceLanguageLocaleId(int instanceLanguageLocaleId) {
		_instanceLanguageLocaleId = instanceLanguageLocaleId;
	}

	public void setInstanceLanguageLocaleName(String instanceLanguageLocaleName) {
		_instanceLanguageLocaleName = instanceLanguageLocaleName;
	}

	public void setServerDefaultLanguageLocaleId(int serverDefaultLanguageLocaleId) {
		_serverDefaultLanguageLocaleId = serverDefaultLanguageLocaleId;
	}

	public void setServerDefaultLanguageLocaleName(String serverDefaultLanguageLocaleName) {
		_serverDefaultLanguageLocaleName = serverDefaultLanguageLocaleName;
	}

	/**
	 * Writes _themeLocaleId, the field behind getThemeFormatLocaleId.
	 */
	public void setThemeFormatLocaleId(int themeFormatLocaleId) {
		_themeLocaleId = themeFormatLocaleId;
	}

	public void setThemeLanguageLocaleId(int themeLanguageLocaleId) {
		_themeLanguageLocaleId = themeLanguageLocaleId;
	}
	public void setThemeLanguageLocaleName(String themeLanguageLocaleName) {
		_themeLanguageLocaleName = themeLanguageLocaleName;
	}

	public void setUserLanguageLocaleId(int userLanguageLocaleId) {
		_userLanguageLocaleId = userLanguageLocaleId;
	}

	public void setUserLanguageLocaleName(String userLanguageLocaleName) {
		_userLanguageLocaleName = userLanguageLocaleName;
	}
}
