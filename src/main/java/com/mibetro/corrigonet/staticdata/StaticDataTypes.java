package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.jcservice.ServerVersion;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.customerportal.network.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of static data types supported by MobileClient (all classes extending {@link StaticData})
 * 
 */
public class StaticDataTypes {
	
	@SuppressWarnings("unused")
	private static final String TAG = "StaticDataTypes";
	
	/**
	 * Flags are separate bits and can be combined with |, e.g. 3 sets both.
	 */
	private static final int FLAG_SINGLE_ITEM = 1;
	private static final int FLAG_NO_SERVER_IDS = 2;
	
	/**
	 * Keyed by class, so registering a class again replaces its entry. HashMap iteration order is
	 * unspecified, so buildMessages returns messages in no fixed order.
	 */
	private static final Map<Class<? extends StaticData>, StaticDataTypeInfo> _classToStaticDataTypeInfo = 
		new HashMap<Class<? extends StaticData>, StaticDataTypeInfo>();
	
	static {
		// The request name also keys the stored StaticDataHash, so each type needs a distinct
		// name.
		registerStaticDataType(CompanySettings.class, "GetCompanySettings", FLAG_SINGLE_ITEM, ServerVersionHelper.SERVER_VERSION_93);
		registerStaticDataType(ThemeSettings.class, "GetThemeSettings", FLAG_SINGLE_ITEM, ServerVersionHelper.SERVER_VERSION_93);
		registerStaticDataType(ContactPreferences.class, "GetCurrentContactDetails", FLAG_SINGLE_ITEM, ServerVersionHelper.SERVER_VERSION_93);
		registerStaticDataType(Currency.class, "GetCurrencyList", ServerVersionHelper.SERVER_VERSION_93);
		
		registerStaticDataType(DocumentExtension.class, "GetAllowedFileExtensionsList", ServerVersionHelper.SERVER_VERSION_93);
		// UiLabel items arrive without ids and are numbered 1..n on each download.
		registerStaticDataType(UiLabel.class, "GetCurrentUiLabels", FLAG_NO_SERVER_IDS, ServerVersionHelper.SERVER_VERSION_93);
		
		registerStaticDataType(Priority.class, "GetPriorities", ServerVersionHelper.SERVER_VERSION_94_SU1);
		registerStaticDataType(EmergencyCategory.class, "GetEmergencyReasons", ServerVersionHelper.SERVER_VERSION_94_SU1);
		
	}
	
	/**
	 * Register static data type.
	 * Static data type is a class which is required to be downloaded from server, stored in structures in memory
	 * and ready to use from static data cache.
	 * 
	 * @param clazz a class extending {@link StaticData} for which request type is to be registered. Request type will be built from
	 *   supplied parameters. 
	 * @param requestName a server side request name for certain type 
	 * @param flags indicating whether it is a single item ({@link #FLAG_SINGLE_ITEM}) and whether items have no server ids ({@link #FLAG_NO_SERVER_IDS})
	 * @param minVersion for what minimal server version this static data should be loaded
	 */
	private static void registerStaticDataType(Class<? extends StaticData> clazz, String requestName, int flags, ServerVersion minVersion) {
		StaticDataTypeInfo requestTypeInfo = new StaticDataTypeInfo(
				clazz, 
				requestName, 
				((flags & FLAG_SINGLE_ITEM) != 0),
				((flags & FLAG_NO_SERVER_IDS) != 0),
				minVersion
		);
		_classToStaticDataTypeInfo.put(clazz, requestTypeInfo);
	}

	private static void registerStaticDataType(Class<? extends StaticData> clazz, String requestName, ServerVersion minVersion) {
		// No flags means a list of items that carry their own server ids and are replaced only
		// when the server hash changes.
		registerStaticDataType(clazz, requestName, 0, minVersion);
	}

	/**
	 * Builds and returns list of {@link StaticDataMessage} for any registered static data type.
	 */
	public static List<StaticDataMessage<? extends StaticData>> buildMessages(UserData userData) {
		List<StaticDataMessage<? extends StaticData>> result = new ArrayList<StaticDataMessage<? extends StaticData>>();
		for (Map.Entry<Class<? extends StaticData>, StaticDataTypeInfo> entry : _classToStaticDataTypeInfo.entrySet()) {
			StaticDataTypeInfo typeInfo = entry.getValue();
			// A null minimum version means the type is requested from any server. Otherwise the
			// server must be at least that version.
			if (typeInfo.getMinVersion() == null || ServerVersionHelper.isServerAtLeast9x(userData, typeInfo.getMinVersion())) {
				// The request name is passed as the web method name, so one string both names the
				// call and keys the hash.
				result.add(new StaticDataMessage(typeInfo.getRequestName(), typeInfo.getStaticDataClass()));
			}
		}
		return result;
	}
	
	/**
	 * Get specific request type information
	 */
	public static StaticDataTypeInfo getRequestTypeInfo(Class<? extends StaticData> clazz) {
		// Returns null for an unregistered class. Callers here use the result directly, so only
		// registered classes may be passed.
		return _classToStaticDataTypeInfo.get(clazz);
	}

	/**
	 * Returns static data message for specified static data type.
	 * @param staticDataClass static data class
	 */
	public static StaticDataMessage<? extends StaticData> getStaticDataMessage(Class<? extends StaticData> staticDataClass) {
		// The class must be registered, or requestTypeInfo is null and the next line throws
		// NullPointerException.
		StaticDataTypeInfo requestTypeInfo = getRequestTypeInfo(staticDataClass);
		return new StaticDataMessage(requestTypeInfo.getRequestName(), requestTypeInfo.getStaticDataClass());
	}
	
	/**
	 * Static data type info
	 */
	public static class StaticDataTypeInfo {
		private final Class<? extends StaticData> _staticDataClass;
		private final String _requestName;
		private final boolean _isSingleItem;
		private final boolean _hasNoServerIds;
		private final ServerVersion _minVersion;
		
		public StaticDataTypeInfo(Class<? extends StaticData> staticDataClass, String requestname, boolean isSingleItem, boolean hasNoServerIds, 
				ServerVersion minVersion) 
		{
			this._staticDataClass = staticDataClass;
			
			// request name, e.g. "GetCompanySettings", also keys the stored hash
			this._requestName = requestname;
			
			this._isSingleItem = isSingleItem;
			this._hasNoServerIds = hasNoServerIds;
			this._minVersion = minVersion;
		}

		/**
		 *  Returns minimal server version
		 */
		public ServerVersion getMinVersion() {
			return _minVersion;
		}
		
		/**
		 * Returns request name (used as StaticDataHash.requestName)
		 */
		public String getRequestName() {
			return _requestName;
		}
		
		/**
		 * Returns corresponding static data class
		 */
		public Class<? extends StaticData> getStaticDataClass() {
			return _staticDataClass;
		}

		/**
		 * Returns true if class present in this type info has no server ids 
		 */
		public boolean hasNoServerIds() {
			return _hasNoServerIds;
		}
		
		/**
		 * Returns true if result contains single item, not collection.
		 */
		public boolean isSingleItem() {
			return _isSingleItem;
		}

	}
}
