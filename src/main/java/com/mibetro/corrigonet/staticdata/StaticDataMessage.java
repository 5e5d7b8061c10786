package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.Tools;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Message class for handling static data requests and responses.
 * Each message can be of any {@link com.mibetro.corrigonet.staticdata.StaticData} type. 
 *
 */
public class StaticDataMessage<T extends StaticData> extends BaseJsonMessage {

	private final String _methodName;
	private final Class<T> _clazz;
	
	/**
	 *  
	 * @param methodName web method name of the request
	 * @param clazz static data object class
	 */
	public StaticDataMessage(String methodName, Class<T> clazz) {
		this._methodName = methodName;
		this._clazz = clazz;
	}
	
	/**
	 * Checks that the items agree with the type info and assigns
	 * server ids if items have no server ids 
	 */
	private void checkAndAssignServerIds(StaticDataTypes.StaticDataTypeInfo requestTypeInfo, List<T> dataList) {
		for (T staticData : dataList) {
			// Integer.MIN_VALUE marks an item without a server id. Every item must agree with the
			// type's FLAG_NO_SERVER_IDS setting, so a list mixing items with and without ids fails
			// with AssertionError.
			boolean itemHasNoServerId = (staticData.getServerId() == Integer.MIN_VALUE);
			if (itemHasNoServerId != requestTypeInfo.hasNoServerIds()) {
				throw new AssertionError("StaticDataMessage.checkAndAssignServerIds: " +
						"(itemHasNoServerId != staticDataTypeInfo.hasNoServerIds()) must be false.");
				
			}
		}
		if (requestTypeInfo.hasNoServerIds()) {
			// Ids are numbered from 1 in list order on every download, e.g. three labels get 1, 2
			// and 3.
			int id = 1;
			for (T staticData : dataList) {
				staticData.setServerId(id++);
			}
		}
	}

	/**
	 * Gets static data hash for passed request from local db.
	 * If there is no such hash, then returns empty static data hash.
	 */
	private StaticDataHash getOrCreateLocalStaticDataHash(StaticDataDbHelper dataDbHelper, String rquestMethodName) {
		StaticDataHash localStaticDataHash = dataDbHelper.getStaticDataHash(rquestMethodName);
		if (localStaticDataHash == null) {
			localStaticDataHash = new StaticDataHash();
			localStaticDataHash.setRequestMethodName(rquestMethodName);
		}		
		return localStaticDataHash;
	}

	/**
	 * Fills jsonWriter with 'mobileClientHash' parameter.
	 */
	@Override
	public void fillRequest(JsonNodeWriter jsonWriter) {
		// With no stored hash, the request goes out without 'mobileClientHash'.
		StaticDataHash localHash = getContext().getStaticData().getStaticDataHash(_methodName);
		if (localHash != null) {
			jsonWriter.put("mobileClientHash", localHash.getHash());
		}
		
	}

	@Override
	public String getWebMethodName() {
		return _methodName;
	}

	/**
	 * Handles response from server with static data (if needed)
	 */
	@Override
	public void handleResponse(JsonNodeParser jsonParser) {
		super.handleResponse(jsonParser);
		
		StaticDataDbHelper dataDbHelper = new StaticDataDbHelper(getContext());		
		StaticDataTypes.StaticDataTypeInfo requestTypeInfo = StaticDataTypes.getRequestTypeInfo(_clazz);

		List<T> newItemsToSave = new ArrayList<T>();
		List<StaticDataHash> hashesToSetOnCommit = new ArrayList<StaticDataHash>();

		boolean needToRefreshCache = true;
		// Single-item types skip the hash check. They are replaced and the cache refreshed on
		// every response, always under server id 1.
		if (requestTypeInfo.isSingleItem()) {
			dataDbHelper.deleteAllFromDB(_clazz);
			T staticData = Tools.newInstance(_clazz);
			staticData.updateFromJson(jsonParser);
			staticData.setServerId(1);
			newItemsToSave.add(staticData);
		}
		else {
			StaticDataHash localHash = getOrCreateLocalStaticDataHash(dataDbHelper, requestTypeInfo.getRequestName());
			String serverHash = jsonParser.getString("serverHash");
			
			boolean hashesAreEqual = Tools.isEqualSafe(localHash.getHash(), serverHash);
			// Only a changed hash replaces stored items. With equal hashes both lists stay empty
			// and the cache refresh is skipped.
			if (!hashesAreEqual) {
				List<T> remoteItems = jsonParser.parseList("items", _clazz);
				
				dataDbHelper.deleteAllFromDB(_clazz);
	
				checkAndAssignServerIds(requestTypeInfo, remoteItems);
				newItemsToSave.addAll(remoteItems);
	
				localHash.setHash(serverHash);
				
				hashesToSetOnCommit.add(localHash);
			}
			else {
				needToRefreshCache = false;
			}
		}
		dataDbHelper.bulkSaveToDB(newItemsToSave, _clazz);
		// The hash is saved after the items, so if saving items throws, the old hash stays and the
		// next request does not match it.
		dataDbHelper.saveServerHashes(hashesToSetOnCommit);
		if (needToRefreshCache) {
			getContext().getStaticDataCache().refresh(_clazz);
		}
	}
	
}
